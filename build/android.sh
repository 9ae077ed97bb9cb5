#!/usr/bin/env bash
# Does what Gradle's Android plugin would do for this app, for a Maven build hosted by Robolectric:
# the libraries' classes, the R classes and the resources .ap_ made by Debian's aapt, the native
# `keys` stand-in, the stand-in server's certificate, and Robolectric's test_config.properties.
# Run by Maven in generate-sources, after the AARs are copied to target/aars.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -x "$(command -v aapt)" ] && [ -f "$FRAMEWORK" ] || { echo "aapt and framework-res are missing: run build/install.sh" >&2; exit 1; }

# The app's classes inline the R constants, so they are compiled anew with each new R.
rm -rf $T/aar $T/aar-res $T/generated-sources/r $T/classes/com/selvelio
mkdir -p $T/aar $T/aar-res $T/classes $T/generated-sources/r $T/native $T/test-classes/com/android/tools

# 1. AARs: classes.jar and libs/*.jar go to target/classes; res is rewritten for aapt v1.
packages=()
res_args=()
asset_args=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
  done
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$T/aar-res/$name"
    # aapt v1 reads neither aapt2's <id> shorthand nor a format on a redeclared android: attribute.
    find "$T/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    # aapt v1 rejects forward references to ids that no file has declared yet.
    find "$T/aar-res/$name" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#="@id/#="@+id/#g' {} +
    res_args+=(-S "$T/aar-res/$name")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# 2. R classes and the resources .ap_ (the app's res first, so it wins over the libraries').
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

# The first commit's src/main/java/androidx/**/R$*.java stand in for four libraries' R classes:
# those packages get no R.java, only each nested type that the committed files lack, as its own
# top-level R$<type>.
python3 build/split_r.py $T/generated-sources/r src/main/java \
  androidx.browser androidx.drawerlayout androidx.lifecycle.runtime androidx.recyclerview

# 3. The native keys library (stubs/keys) for this machine's architecture.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o $T/native/libkeys.so stubs/keys/keys.c

# 4. A certificate for every host in stubs/server/hosts, and a trust store holding it.
if [ ! -f $T/stub-tls/trust.p12 ]; then
  mkdir -p $T/stub-tls
  san=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' stubs/server/hosts)ip:127.0.0.1
  keytool -genkeypair -keystore $T/stub-tls/server.p12 -storetype PKCS12 -storepass changeit \
    -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$san"
  keytool -exportcert -keystore $T/stub-tls/server.p12 -storepass changeit -alias server -file $T/stub-tls/server.crt
  keytool -importcert -noprompt -keystore $T/stub-tls/trust.p12 -storetype PKCS12 -storepass changeit \
    -alias server -file $T/stub-tls/server.crt
fi

# 5. Where Robolectric finds the manifest and the resources.
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.selvelio.kingbooki
EOF
