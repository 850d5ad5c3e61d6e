#!/usr/bin/env bash
# rn's own resource build: app/aapt.sh over the app's AARs (android-libs) plus the React Native host's (rn-host),
# so that react-android's R (com.facebook.react.R, read by BaseViewManager) exists and every R class that rn's
# tests load matches the binary resources (rn-res/app.ap_) that Robolectric loads. The R classes are compiled
# into rn's output folder, ahead of the app's on the classpath.
# Usage: aapt-rn.sh <rn build dir> <android-libs build dir> <android-all jar>
set -eu
out=$1/rn-res; libs=$out/libs/aars
rm -rf "$out/libs"; mkdir -p "$libs"
for d in "$2"/aars/*/ "$1"/rn-host/aars/*/; do ln -s "$(cd "$d" && pwd)" "$libs/$(basename "$d")"; done
cat "$2/aars/packages.txt" "$1/rn-host/aars/packages.txt" > "$libs/packages.txt"
bash "$(dirname "$0")/../app/aapt.sh" "$out" "$out/libs" "$3"
javac -J-Xmx3g --release 17 -nowarn -d "$1/classes" $(find "$out/generated-sources/r" -name R.java)
