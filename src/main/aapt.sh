#!/bin/bash
# Unzips the AARs, puts their classes on the class path and makes R with Debian's aapt.
# Arguments: aar dir, classes dir, R source dir, framework-res.apk, resource package out,
# test aar dir, test classes dir (the tests' AARs give classes only).
set -e
AAR=$1; CLASSES=$2; RDIR=$3; FRAMEWORK=$4; OUT=$5; TAAR=$6; TCLASSES=$7
mkdir -p "$TCLASSES"
for f in "$TAAR"/*.aar; do
  [ -f "$f" ] || continue
  [ -f "$AAR/$(basename "$f")" ] && continue
  unzip -q -o -p "$f" classes.jar > "$TCLASSES/.tmp.jar" && unzip -q -o "$TCLASSES/.tmp.jar" -d "$TCLASSES"
done
rm -f "$TCLASSES/.tmp.jar"
S=""; P=""
for f in "$AAR"/*.aar; do
  d="${f%.aar}"
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$CLASSES"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$CLASSES"; done
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && P="$P:$p"
done
aapt package -f -m --auto-add-overlay -J "$RDIR" -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I "$FRAMEWORK" --extra-packages "${P#:}" -F "$OUT"
