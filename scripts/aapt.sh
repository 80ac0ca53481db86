#!/usr/bin/env bash
# Build step (called by pom.xml): puts the support library AARs' classes on the class path (androidx.test's
# kept apart for the tests), packages the resources with Debian's aapt (ids pinned to R.java by
# res/values/public.xml) and tells Robolectric where the manifest and the packaged resources are.
set -euo pipefail
out=$1 frameworkRes=$2
mkdir -p "$out/classes" "$out/test-libs" "$out/test-classes/com/android/tools" "$out/aapt-gen" \
  "$out/generated-sources/aapt/android/support/compat"
for a in "$out"/aars/*.aar; do
  n=$(basename "$a" .aar)
  rm -rf "$out/aar/$n"; mkdir -p "$out/aar/$n"
  unzip -qo "$a" -d "$out/aar/$n"
  case $n in androidx.test*) dest=test-libs ;; *) dest=classes ;; esac
  if [ -f "$out/aar/$n/classes.jar" ]; then unzip -qo "$out/aar/$n/classes.jar" -d "$out/$dest" -x 'META-INF/*'; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S "$out/aar/com.android.support.support-compat/res" -I "$frameworkRes" \
  --extra-packages android.support.compat -J "$out/aapt-gen" -F "$out/resources.ap_"
# only the support library's R is compiled: the app's R is the committed R.java
cp "$out/aapt-gen/android/support/compat/R.java" "$out/generated-sources/aapt/android/support/compat/"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.rallemex.weight\n' \
  "$PWD/src/main/AndroidManifest.xml" "$out/resources.ap_" > "$out/test-classes/com/android/tools/test_config.properties"
