#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class paths and makes R with aapt.
set -e
target=$1
cd "$target"
for scope in main test; do
  classes=classes; [ $scope = test ] && classes=test-classes
  mkdir -p "$classes"
  for aar in aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=aar/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
  done
  rm -rf "$classes/META-INF"
done
mkdir -p generated-sources/r generated-resources
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S ../src/main/res -S aar/design/res -S aar/appcompat-v7/res -S aar/recyclerview-v7/res \
  -S aar/transition/res -S aar/cardview-v7/res \
  --extra-packages android.support.design:android.support.v7.appcompat:android.support.v7.recyclerview:android.support.transition:android.support.v7.cardview \
  -J generated-sources/r -F generated-resources/resources.ap_
