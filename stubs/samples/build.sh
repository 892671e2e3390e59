#!/usr/bin/env bash
# Builds the stand-in device's sample apps into real, signed APK files under target/samples:
# javac and dx make each sample's classes.dex, aapt packs its binary manifest, and jarsigner signs
# it with a key made here. Usage: stubs/samples/build.sh FRAMEWORK_RES_APK DX_JAR
set -euo pipefail
cd "$(dirname "$0")"
out=../../target/samples
mkdir -p "$out"
keystore="$out/samples.keystore"
[ -f "$keystore" ] || keytool -genkeypair -keystore "$keystore" -storepass samples -keypass samples \
    -alias samples -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Sample Developer, O=Samples, C=US" >/dev/null 2>&1
for sample in rich plain; do
    work="$out/$sample"
    rm -rf "$work" && mkdir -p "$work/classes"
    javac --release 8 -nowarn -d "$work/classes" $(find "$sample/src" -name '*.java')
    java -cp "$2" com.android.dx.command.Main --dex --output="$work/classes.dex" "$work/classes"
    aapt package -f -M "$sample/AndroidManifest.xml" -I "$1" -F "$out/$sample.apk"
    (cd "$work" && aapt add -f "../$sample.apk" classes.dex >/dev/null)
    jarsigner -keystore "$keystore" -storepass samples "$out/$sample.apk" samples >/dev/null
done
