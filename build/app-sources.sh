#!/bin/bash
# app-sources.sh <ci|full> <out> [<test-out>]: copies src/main/java into <out> (and src/test/java into
# <test-out>), leaving out the paths (globs relative to the source root) in build/excluded.txt, and in
# "ci" mode also those in build/ci-pending.txt
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
lists="$root/build/excluded.txt"; [ "$1" = ci ] && lists="$lists $root/build/ci-pending.txt"
copy() {
  rm -rf "$2"; mkdir -p "$2"; [ -d "$1" ] && cp -r "$1/." "$2/"
  ( cd "$2"
    for l in $lists; do
      [ -f "$l" ] || continue
      grep -vE '^\s*(#|$)' "$l" | while read -r p; do rm -rf $p; done
    done )
}
copy "$root/src/main/java" "$2"
[ -n "$3" ] && copy "$root/src/test/java" "$3"
true
