#!/usr/bin/env bash
# Unpacks the AARs Maven copied, puts their classes on the class output and runs Debian's aapt
# over the app's resources and theirs: R for the app, pl.zennevik, pl.zennevik.util and every AAR,
# and the resources file Robolectric reads.
# Usage: aapt.sh AAR_DIR CLASSES_DIR R_DIR AP_FILE FRAMEWORK_RES
set -euo pipefail
aars=$1 classes=$2 rdir=$3 ap=$4 framework=$5
mkdir -p "$classes" "$rdir"
res=(-S src/main/res)
packages=pl.zennevik:pl.zennevik.util
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" -J "$rdir" -F "$ap" --extra-packages "$packages"
