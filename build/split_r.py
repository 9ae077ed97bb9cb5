"""Replaces aapt's R.java of the given packages with top-level R$<type> classes.

Usage: split_r.py GENERATED_DIR SOURCE_DIR PACKAGE...
For each package, every nested type of the generated R.java that SOURCE_DIR does not already hold
as R$<type>.java is written as its own top-level class R$<type>; the R.java is then removed.
"""
import os
import re
import sys

generated, sources, packages = sys.argv[1], sys.argv[2], sys.argv[3:]
nested = re.compile(r'public static final class (\w+) \{(.*?)\n    \}', re.S)
for package in packages:
    path = os.path.join(generated, *package.split('.'))
    r_java = os.path.join(path, 'R.java')
    text = open(r_java).read()
    for name, body in nested.findall(text):
        committed = os.path.join(sources, *package.split('.'), 'R$%s.java' % name)
        if os.path.exists(committed):
            continue
        with open(os.path.join(path, 'R$%s.java' % name), 'w') as out:
            out.write('package %s;\n\npublic final class R$%s {%s\n}\n' % (package, name, body))
    os.remove(r_java)
