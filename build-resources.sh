#!/usr/bin/env bash
# Unpacks the AARs (classes into target/classes, res for aapt), runs aapt for the R classes and the
# resource apk, and writes the test_config.properties that Robolectric reads. Argument: framework-res.apk
set -e
T=target; rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
pkgs=com.braveren.coloringlib; res=()
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename $f .aar); unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $T/classes; fi; done
  if [ -n "$(ls $d/res 2>/dev/null)" ]; then
    res+=(-S $d/res); pkgs=$pkgs:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -d'"' -f2)
    find $d/res -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name=("[^"]*") */>#<item type="id" name=\1/>#g; s#(name="android:[^"]*") format="[^"]*"#\1#g; s#format="[^"]*" (name="android:[^"]*")#\1#g' {} +
    find $d/res -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets -I "$1" --extra-packages $pkgs -F $T/resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.dalrelio.coloringcats\n' $PWD/src/main/AndroidManifest.xml $PWD/$T/resources.apk $PWD/src/main/assets > $T/test-classes/com/android/tools/test_config.properties
