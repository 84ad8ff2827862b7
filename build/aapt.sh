#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar-files: its classes go into the class output
# (Maven puts no AAR on a class path), its res/ is linked by aapt beside src/main/res against the
# framework. Writes R.java for the app and for each library package, and the .ap_ that
# Robolectric reads. Arguments: project dir, build dir, framework-res.apk, class output dir.
set -euo pipefail
base=$1; target=$2; framework=$3; classes=$4
res_args=(-S "$base/src/main/res")
packages=()
mkdir -p "$classes"
for aar in "$target"/aar-files/*.aar; do
    dir="$target/aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        if [ -f "$dir/classes.jar" ]; then (cd "$classes" && jar xf "$dir/classes.jar"); fi
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" "${res_args[@]}" -I "$framework" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# src/main/java holds the app's Manifest class (its JPUSH_MESSAGE permission): aapt's copy goes.
rm -f "$target/generated-sources/r/com/melvodor/client/android/Manifest.java"
