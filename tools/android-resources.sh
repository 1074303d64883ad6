#!/usr/bin/env bash
# Unpacks the resolved AARs (classes onto the class paths) and runs Debian's aapt to make the
# R classes of the app and of every library package, and the resource apk that Robolectric loads.
# $1: the Maven build directory (target)
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
android=$target/android
mkdir -p "$android/aars" "$android/r" "$android/assets" "$target/classes" "$target/test-classes"

unpack() { # $1: list file of AAR paths, $2: folder that takes their classes, $3: first folder number
  local list=$1 classes=$2 n=$3 aars
  IFS=: read -r -a aars < "$list" || true
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    local dir=$android/aars/$n
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    echo "$dir"
    n=$((n + 1))
  done
}

unpack "$android/main-aars.txt" "$target/classes" 0 > "$android/main-dirs.txt"
unpack "$android/test-aars.txt" "$target/test-classes" 1000 > /dev/null

args=() packages=()
while read -r dir; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < "$android/main-dirs.txt"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$android/assets/"

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${args[@]}" \
  -A "$android/assets" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$android/r" -F "$android/resources.ap_"
