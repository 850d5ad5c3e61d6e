#!/usr/bin/env bash
# Unpacks each AAR of target/aar-files: aars/<name>/ keeps its res and manifest for aapt,
# its classes.jar (and libs/*.jar) go into target/classes, so that this module's jar
# carries them onto the other modules' compile and test classpaths.
# aars/packages.txt lists the AARs' packages that have res (aapt --extra-packages).
set -eu
target=$1
rm -rf "$target/aars"; mkdir -p "$target/aars" "$target/classes"
: > "$target/aars/packages.txt"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 'module-info.class'
    # Kotlin finds a library's top-level functions through its META-INF/*.kotlin_module
    [ -f "$jar" ] && { unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1 >> "$target/aars/packages.txt"
  fi
done
