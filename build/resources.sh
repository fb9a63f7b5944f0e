#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (their classes for javac and Robolectric),
# then links their res/ with src/main/res by Debian's aapt: R classes and the resource apk.
# Usage: resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
x="$target/aar/x"
mkdir -p "$x" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # <aar dir> <classes dir>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$x/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    echo "$dir"
  done
}
dirs=$(unpack "$target/aar/main" "$target/classes")
unpack "$target/aar/test" "$target/test-classes" > /dev/null

res_args=(-S "$base/src/main/res")
packages=com.ixrorel.basic:com.ixrorel.basic.video:com.ixrorel.promise.library:com.zhihu.matisse:com.mobile.auth
for dir in $dirs; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done

asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  -I "$framework" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
