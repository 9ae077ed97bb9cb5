#!/usr/bin/env bash
# Compiles the whole tree (main and test sources), one build at a time.
cd "$(dirname "$0")/.."
exec flock /tmp/kingbooki-build.lock mvn -q -o test-compile "$@"
