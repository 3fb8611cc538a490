#!/bin/bash
# aapt.sh <target>: Debian's aapt2 compiles the AARs' res (patched by build/aars/prep-res.sh), the stubs'
# res and src/main/res (each overlaying the one before) and links them against Android's framework-res
# into <target>/resources.ap_, with the R classes of the app, its own libraries (build/r-packages.txt),
# the stubs (stubs/res-packages.txt) and the AARs in <target>/generated-sources/r. The given R classes
# (com.elrelio.common.res, ru.noties.jlatexmath.android, com.elrelio.logic.photosearch) are not
# generated: res/values/public.xml pins their ids (aapt 1 can't: it needs attr as the first type).
# Writes Robolectric's test_config.properties into <target>/test-config.
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
t=$1; aars=$root/build/aars/target
gen=$t/generated-sources/r; assets=$t/merged-assets; flat=$t/flat
rm -rf "$gen" "$assets" "$flat"; mkdir -p "$gen" "$assets" "$flat" "$t/test-config/com/android/tools"
[ -d "$aars/aar-assets" ] && cp -r "$aars/aar-assets/." "$assets/"
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$assets/"
# lowest priority first: AARs, then stubs, then the app's res (aapt 1's -S order reversed)
dirs=("$aars"/aar-res/*/); [ -d "$root/stubs/res" ] && dirs+=("$root/stubs/res"); dirs+=("$root/src/main/res")
n=0; inputs=()
for d in "${dirs[@]}"; do
  n=$((n+1)); z=$flat/$n.zip
  aapt2 compile --dir "$d" -o "$z" &
  if [ $n -eq 1 ]; then inputs+=("$z"); else inputs+=(-R "$z"); fi
done
wait
pkgs=$(cat "$root/build/r-packages.txt" "$root/stubs/res-packages.txt" "$aars/aar-packages.txt" 2>/dev/null \
  | grep -vE '^\s*(#|$)' | grep -vxE 'com\.elrelio\.logic|ru\.noties\.jlatexmath\.android' | sort -u | paste -sd: -)
aapt2 link --auto-add-overlay --no-version-vectors --warn-manifest-validation --manifest "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -A "$assets" --java "$gen" \
  --extra-packages "$pkgs" -o "$t/resources.ap_" "${inputs[@]}"
# androidx.core's ColorStateListInflaterCompat reads ColorStateListItem_android_lStar, whose attr
# the framework of API 29 lacks (it was dropped from the AAR res): point it at the index of lStar
core=$gen/androidx/core/R.java
if [ -f "$core" ] && ! grep -q ColorStateListItem_android_lStar "$core"; then
  idx=$(sed -n 's/.*int ColorStateListItem_lStar *= *\([0-9]*\);.*/\1/p' "$core")
  sed -i "s/\(public static final int ColorStateListItem_lStar *= *[0-9]*;\)/\1\n        public static final int ColorStateListItem_android_lStar = $idx;/" "$core"
fi
cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.elrelio.logic
PROPS
