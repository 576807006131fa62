#!/usr/bin/env bash
# Build step run by Maven at generate-sources: puts the classes of the AARs that Maven
# copied to $1/aar on the class path ($1/classes, test ones in $1/test-classes), then runs
# Debian's aapt on the app's and the AARs' resources to make R (with the libraries' R
# classes, by --extra-packages) and the resource APK that Robolectric reads.
set -euo pipefail
dir=$1
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$dir/classes" "$dir/test-classes" "$dir/generated-sources/r" "$dir/aar-x"
res=() pkgs=()
for aar in "$dir"/aar/*.aar "$dir"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar) x="$dir/aar-x/$name"
  out="$dir/classes"; case "$aar" in */aar-test/*) out="$dir/test-classes";; esac
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
  fi
  if [ "$out" = "$dir/classes" ] && [ -d "$x/res/values" ]; then
    res+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$dir/generated-sources/r" \
  -F "$dir/resources.ap_" "${assets[@]}" ${extra:+--extra-packages "$extra"}
