#!/bin/bash
set -e
cd "$(dirname "$0")"
T=target
RES=""; PKGS=""
mkdir -p $T/classes $T/aar
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename $f .aar); rm -rf $d; mkdir -p $d; unzip -qo $f -d $d
  unzip -qo $d/classes.jar -d $T/classes
  if [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.prinetec.androidanimator\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
