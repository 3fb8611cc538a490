#!/bin/bash
# app-sources.sh <out> [<test-out>]: copies src/main/java into <out> (and src/test/java into
# <test-out>), leaving out the paths (globs relative to the source root) in build/excluded.txt
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
lists="$root/build/excluded.txt"
copy() {
  rm -rf "$2"; mkdir -p "$2"; [ -d "$1" ] && cp -r "$1/." "$2/"
  ( cd "$2"
    for l in $lists; do
      [ -f "$l" ] || continue
      grep -vE '^\s*(#|$)' "$l" | while read -r p; do rm -rf $p; done
    done )
}
copy "$root/src/main/java" "$1"
[ -n "$2" ] && copy "$root/src/test/java" "$2"
true
