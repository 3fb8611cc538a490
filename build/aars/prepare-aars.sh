#!/bin/bash
# prepare-aars.sh <target>: unpacks each AAR of target/aar-files: classes.jar and libs/*.jar into
# target/classes; res/ patched for aapt 1 (prep-res.sh) into target/aar-res/<name>; assets into
# target/aar-assets (Robolectric's test AARs into target/test-aar-classes); the package of each AAR with resources into target/aar-packages.txt
set -e
t=$1; here=$(cd "$(dirname "$0")" && pwd)
rm -rf "$t/aar" "$t/aar-res" "$t/aar-assets" "$t/test-aar-classes"; mkdir -p "$t/aar" "$t/aar-res" "$t/aar-assets" "$t/classes" "$t/test-aar-classes"
: > "$t/aar-packages.txt"
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar); d="$t/aar/$n"; mkdir -p "$d"; unzip -qq -o "$f" -d "$d"
  case "$n" in monitor-*|espresso-*) unzip -qq -o "$d/classes.jar" -d "$t/test-aar-classes"; continue;; esac
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$t/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$t/classes"; done
  case "$n" in support-*) continue;; esac   # classes only
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$t/aar-assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    bash "$here/prep-res.sh" "$d" "$t/aar-res/$n" 2>/dev/null
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 >> "$t/aar-packages.txt"
  fi
done
sort -u -o "$t/aar-packages.txt" "$t/aar-packages.txt"
