#!/usr/bin/env bash
# Build step run by pom.xml (generate-sources): unpacks the AARs that Maven fetched into
# target/aars, puts their classes on the class paths, and runs Debian's aapt over the app's
# resources and theirs. aapt writes R.java (constant ids) for the app and for every library
# package, and the resource APK that Robolectric reads.
set -euo pipefail
base=$1
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar, folder for its classes
  local aar=$1 into=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  [ -f "$dir/.done" ] && return 0
  mkdir -p "$dir" "$into"
  (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$into" && jar xf "$jar")
  done
  rm -rf "$into/META-INF"
  touch "$dir/.done"
}

for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do unpack "$aar" "$target/test-classes"; done

args=(-S "$base/src/main/res")
packages=com.belnevik.danjuan.core:com.duanqu.qupainilui
for dir in "$target"/aar/*; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  case "$dir" in *monitor*|*espresso*) continue;; esac
  args+=(-S "$dir/res")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${args[@]}" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/app-res.apk"
