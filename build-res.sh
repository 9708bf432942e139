#!/usr/bin/env bash
# Unpacks the AARs, compiles the resources with Debian's aapt (writing R for the app and its
# libraries) and builds the stand-in native library "cherry" (stubs/native) with gcc.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/native
S=""; PK="com.linklib:androidx.databinding.library"
for a in $T/aar/*.aar; do d=$T/aar/$(basename $a .aar); rm -rf $d; mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes
  if [ -d $d/res ]; then
    find $d/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    S="$S -S $d/res"
  fi
  PK="$PK:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  --auto-add-overlay --extra-packages $PK -I /usr/share/android-framework-res/framework-res.apk -F $T/app.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.android.hellotv.mobile\n' \
  "$PWD/$T/app.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o $T/native/libcherry.so stubs/native/cherry.c
