#!/bin/bash
# Runs in generate-sources (exec-maven-plugin); $1 is the build directory (target). Input: target/aar-files/*.aar (maven-dependency-plugin copy-dependencies).
# 1) aapt: app res + every AAR's res -> R.java (app + library packages) and a resource apk for Robolectric
# 2) every AAR's classes.jar (+ libs/*.jar) exploded into target/classes so javac/kotlinc/surefire see them
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}; A=$T/aars; GEN=$T/generated-sources/aapt
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN" "$T/aapt" "$A"; mkdir -p "$GEN" "$T/aapt" "$T/classes" "$A"
for f in "$T"/aar-files/*.aar; do n=$(basename "$f" .aar); unzip -qo "$f" -d "$A/$n"; done
# aapt v1 (API 29) fixes: <id name=".."/> shorthand -> <item type="id">; no format= on android: attrs
sed -i -E 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  "$A"/*/res/values*/*.xml 2>/dev/null || true
# aapt v1 cannot forward-reference ids inside one file: make every @id/ a @+id/
sed -i 's#"@id/#"@+id/#g' "$A"/*/res/layout*/*.xml "$A"/*/res/xml*/*.xml 2>/dev/null || true
RES=(); PKGS=()
for d in "$A"/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
# API-29 framework lacks android:attr/lStar (API 31, used by androidx.core >= 1.7): add it through a
# tiny extra "android" include package carrying the real SDK 35 id (android.R.attr.lStar = 0x01010647)
S=$T/aapt/shim; mkdir -p $S/res/values
echo '<manifest package="android"/>' > $S/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $S/res/values/attrs.xml
aapt package -f -x -M $S/AndroidManifest.xml -S $S/res -F $S/shim.apk 2>&1 | { grep -v 'ResourceType W' || true; }
# the SDK modules' R classes (their hand-made R.java files stay out of the build: see README)
for m in catalog content coupon favorite membercard nocodetracking startup store telretor marketing.sdk; do
  PKGS+=("jp.quavalor.appbox.$m")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets -I "$FW" -I $S/shim.apk \
  -J "$GEN" --extra-packages "$EXTRA" -F "$T/aapt/resources.apk" 2>&1 | { grep -v 'ResourceType W' || true; }
for j in "$A"/*/classes.jar "$A"/*/libs/*.jar; do
  [ -f "$j" ] && { unzip -qqo "$j" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 2>&1 | { grep -v 'caution: excluded' || true; }; }
done
echo "aapt: ${#RES[@]} res args, $(echo "$EXTRA" | tr ':' '\n' | wc -l) extra packages"
