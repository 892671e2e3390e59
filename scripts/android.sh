#!/usr/bin/env bash
# What an Android build does that Maven can't: unpacks the AARs that Maven copied to target/aars,
# puts their classes beside the app's (androidx.test's beside the tests'), and has aapt merge their
# res/ with the app's into R classes (the app's and each library's package) and the resource APK
# that Robolectric loads. Usage: scripts/android.sh FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"

res=(-S src/main/res)
packages=()
for aar in "$out"/aars/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    classes="$out/classes"
    case "$(basename "$dir")" in androidx.test.*) classes="$out/test-classes" ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$1" \
    -J "$out/generated-sources/r" --custom-package com.zalnobex.apps.android.appanalytics \
    --extra-packages "$extra" -F "$out/resources.ap_"
