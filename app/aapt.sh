#!/usr/bin/env bash
# Makes com.veltaFen.R (and the AARs' R classes) with Debian's aapt, and the binary resources
# (app.ap_) that Robolectric reads through test_config.properties.
# Usage: aapt.sh <build dir of module app> <build dir of module android-libs> <android-all jar>
set -eu
here=$(cd "$(dirname "$0")" && pwd)
main=$(cd "$here/../src/main" && pwd)
out=$(mkdir -p "$1" && cd "$1" && pwd)
aars=$2/aars
if [ ! -d "$aars" ]; then
  echo "aapt.sh: $aars is missing: module android-libs unpacks the AARs in its process-resources phase" >&2
  exit 1
fi
mkdir -p "$out/generated-sources/r" "$out/generated-resources/robolectric/com/android/tools"
args=(package -f -m --auto-add-overlay --no-version-vectors
  -M "$main/AndroidManifest.xml" -S "$main/res"
  -I /usr/share/android-framework-res/framework-res.apk
  -J "$out/generated-sources/r" -F "$out/app.ap_")
# Each AAR's res goes to aapt as a copy written in the forms Debian's aapt (aapt1) reads: <id name>
# becomes <item type="id" name>, an android: attr in a declare-styleable loses the format that
# only aapt2 allows there (the attr itself stays, so every R field stays), and a layout's reference
# to an id that the same file declares further down (@id/x) is written @+id/x.
rm -rf "$out/aar-res"
for res in "$aars"/*/res; do
  [ -d "$res" ] && [ -n "$(ls -A "$res")" ] || continue
  copy=$out/aar-res/$(basename "$(dirname "$res")")
  mkdir -p "$copy" && cp -r "$res" "$copy/"
  find "$copy/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
  find "$copy/res" -path '*/layout*/*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
  args+=(-S "$copy/res")
done
# aapt1 gives type id 0x01 to the first type unless a public entry places each type: it must be
# attr (or nothing), yet the given R has attr at 0x04. So every type that no given id places gets
# one public entry here, at a type id the given R leaves free, and 0x01 stays empty.
# The android: attrs that the AARs name and API 29's framework-res lacks (android:lStar ...) come to
# aapt from a small framework extension at their platform ids (framework-attrs.py).
mkdir -p "$out/framework-ext/res/values"
python3 "$here/framework-attrs.py" "$3" "$out/framework-ext/res/values/attrs.xml" "$main/res" "$out"/aar-res/*/res
echo '<manifest package="android"/>' > "$out/framework-ext/AndroidManifest.xml"
aapt package -f -x -M "$out/framework-ext/AndroidManifest.xml" -S "$out/framework-ext/res" -F "$out/framework-ext.apk"
args+=(-I "$out/framework-ext.apk")
mkdir -p "$out/type-pins/res/values"
python3 "$here/type-pins.py" "$main/res/values/public.xml" "$out/type-pins/res/values/public.xml" \
  "$main/res" "$out"/aar-res/*/res
args+=(-S "$out/type-pins/res")
if [ -s "$aars/packages.txt" ]; then
  args+=(--extra-packages "$(sort -u "$aars/packages.txt" | paste -sd: -)")
fi
[ -d "$main/assets" ] && args+=(-A "$main/assets")
aapt "${args[@]}"
cat > "$out/generated-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_custom_package=com.veltaFen
PROPS
