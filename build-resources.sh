#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that maven-dependency-plugin copied to
# target/aars (their classes into target/classes, where javac and surefire see them), then runs
# Debian's aapt over the app's res and each AAR's res, giving R for the app and every library
# (target/generated-sources/r) and the resources apk that Robolectric loads (target/cabmaster.apk).
set -euo pipefail
cd "$(dirname "$0")"

rm -rf target/aars-unpacked target/generated-sources/r
mkdir -p target/aars-unpacked target/classes target/generated-sources/r
res=()
packages=()
for aar in target/aars/*.aar; do
    dir=target/aars-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d target/classes
        fi
    done
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r \
    -F target/cabmaster.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
