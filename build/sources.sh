#!/bin/bash
# Runs in generate-sources (exec-maven-plugin); $2 is the build directory (target). Links every source file under src/main/java into
# target/java-src, which kotlinc and javac compile, except:
#  - the hand-made R.java files: aapt generates those classes from src/main/res (public.xml keeps their ids);
#  - the files listed in build/excluded.txt (they do not compile yet), unless the first argument is "true"
#    (mvn -Dall=true ...), which compiles every file to show what is left.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=${2:-target}/java-src
rm -rf "$OUT"; mkdir -p "$OUT"
EXCLUDED=$(mktemp)
[ "${1:-false}" = true ] || { grep -v '^#' build/excluded.txt || true; } | sed '/^$/d' > "$EXCLUDED"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) ! -name R.java | sed 's#^\./##' | sort) |
  grep -vxFf "$EXCLUDED" | while read -r f; do
    mkdir -p "$OUT/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$OUT/$f"
  done
echo "sources: $(find "$OUT" -type l | wc -l) files linked, $(wc -l < "$EXCLUDED") excluded"
rm -f "$EXCLUDED"
