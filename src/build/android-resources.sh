#!/bin/bash
# Called by pom.xml (generate-sources): unpacks the AARs that copy-dependencies put in target/,
# puts their classes on the class path, and runs Debian's aapt for R and target/resources.ap_.
set -e
T=${1:-target}
rm -rf $T/aar $T/assets
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets
res=(-S src/main/res)
pkgs=()
for f in $T/aar-files/*.aar $T/aar-files-test/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    out=$T/classes
    case $f in *aar-files-test*) out=$T/test-classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/MANIFEST.MF' -d $out || [ $? = 11 ]; fi  # 11: a jar with nothing but its manifest
    done
    case $f in *aar-files-test*) continue ;; esac
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -d "$d/assets" ]; then cp -r "$d/assets/." $T/assets/; fi
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi
mkdir -p $T/classes/assets && cp -r $T/assets/. $T/classes/assets/  # found by the class loader, as in an APK
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A $T/assets \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.tellaro\n' \
    "$PWD/src/main/AndroidManifest.xml" "$(cd $T && pwd)/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
