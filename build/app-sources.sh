#!/bin/bash
# app-sources.sh <ci|full> <out>: copies src/main/java into <out>, leaving out the paths (globs
# relative to src/main/java) in build/excluded.txt, and in "ci" mode also those in build/ci-pending.txt
set -e
root=$(cd "$(dirname "$0")/.." && pwd); out=$2
rm -rf "$out"; mkdir -p "$out"; cp -r "$root/src/main/java/." "$out/"
lists="$root/build/excluded.txt"; [ "$1" = ci ] && lists="$lists $root/build/ci-pending.txt"
cd "$out"
for l in $lists; do
  [ -f "$l" ] || continue
  grep -vE '^\s*(#|$)' "$l" | while read -r p; do rm -rf $p; done
done
