#!/bin/sh
# Build step (run by the pom's antrun): unpacks each AAR and lets Debian's aapt make
# in.cdac.eUpkaran.R and target/resources.ap_ from src/main/res and every AAR's res.
set -e
aars="$1"; target="$2"
res=""; pkgs=""
for f in "$aars"/*.aar; do
  d="${f%.aar}"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$f" -d "$d"; }
  [ -d "$d/res" ] && res="$res -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "${pkgs#:}"
