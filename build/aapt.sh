#!/bin/bash
# aapt.sh <target>: Debian's aapt 1 compiles src/main/res, the stubs' res and the AARs' res against
# Android's framework-res into <target>/resources.ap_, with the R classes of the app, its own
# libraries (build/r-packages.txt), the stubs (stubs/res-packages.txt) and the AARs in
# <target>/generated-sources/r. The given R classes (com.elrelio.common.res, ru.noties.jlatexmath.android,
# com.elrelio.logic.photosearch) are not generated: res/values/public.xml pins their ids.
# Writes Robolectric's test_config.properties into <target>/test-config.
set -e
root=$(cd "$(dirname "$0")/.." && pwd); t=$1; aars=$root/build/aars/target
gen=$t/generated-sources/r; assets=$t/merged-assets
rm -rf "$gen" "$assets"; mkdir -p "$gen" "$assets" "$t/test-config/com/android/tools"
[ -d "$aars/aar-assets" ] && cp -r "$aars/aar-assets/." "$assets/"
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$assets/"
res=(-S "$root/src/main/res")
[ -d "$root/stubs/res" ] && res+=(-S "$root/stubs/res")
for d in "$aars"/aar-res/*/; do res+=(-S "$d"); done
pkgs=$(cat "$root/build/r-packages.txt" "$root/stubs/res-packages.txt" "$aars/aar-packages.txt" 2>/dev/null \
  | grep -vE '^\s*(#|$)' | grep -vxE 'com\.elrelio\.logic|ru\.noties\.jlatexmath\.android' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A "$assets" -J "$gen" \
  --extra-packages "$pkgs" -F "$t/resources.ap_"
# androidx.core's ColorStateListInflaterCompat reads ColorStateListItem_android_lStar, whose attr
# aapt 1 can't declare (it was dropped from the AAR res): point it at the index of the app's lStar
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
