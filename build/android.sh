#!/bin/bash
# Does for this Maven build what Android's Gradle plugin would: unpacks each AAR that
# target/aars holds (classes into target/classes, res for aapt), makes com.quanorel.sdk.R and
# the AARs' R classes in target/gen, the resource package target/resources.ap_ that Robolectric
# loads, and target/assets from src/main/assets and the OM SDK JS stand-in in stubs/.
set -euo pipefail
framework_res=$1
target=target
rm -rf "$target/aar" "$target/gen" "$target/assets"
mkdir -p "$target/aar" "$target/gen" "$target/classes" "$target/assets"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$target/aar/$name"
  if [ -f "$target/aar/$name/classes.jar" ]; then
    unzip -q -o "$target/aar/$name/classes.jar" -x 'META-INF/*' -d "$target/classes"
  fi
  if [ -d "$target/aar/$name/res" ] && [ -n "$(ls -A "$target/aar/$name/res")" ]; then
    res_args+=(-S "$target/aar/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/aar/$name/AndroidManifest.xml" | head -1)")
  fi
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$target/assets/"; fi
cp stubs/omsdk-v1.js "$target/assets/"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/gen" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" ${extra:+--extra-packages "$extra"} \
  -A "$target/assets" -I "$framework_res" -F "$target/resources.ap_"
