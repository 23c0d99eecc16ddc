#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, resources to aapt), then packs the app's
# resources with Debian's aapt and writes R into the app's package and each R package the code names.
set -euo pipefail
t=target
own=com.valvotro.ncaa.common:com.valvotro.ncaa.adslib:com.valvotro.ncaa.news:com.valvotro.ncaa.watch:com.brilanex.app_sdk:com.brilanex.sdk
rm -rf $t/aar $t/generated-sources/r && mkdir -p $t/aar $t/classes $t/generated-sources/r
res=() pkgs=()
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar/$n
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt reads ids only in the <item type="id"> form
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "$own:${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_custom_package=com.valvotro.ncaa\n' "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
