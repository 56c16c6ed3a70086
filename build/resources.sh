#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path (target/classes,
# and target/test-aar-classes for the test AARs that Robolectric brings),
# and runs Debian's aapt over the app's and the AARs' resources: R.java for every
# package, and the resource apk that Robolectric reads (com/android/tools/test_config.properties).
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
rm -rf $t/aar $t/generated-sources/r $t/merged-assets
mkdir -p $t/aar $t/generated-sources/r $t/merged-assets $t/classes $t/test-aar-classes $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
unpack() { # aar, class output folder
    local dir=$t/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." $t/merged-assets/
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
}
for aar in $t/aars/main/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" $t/test-aar-classes; done
[ -d src/main/assets ] && cp -r src/main/assets/. $t/merged-assets/
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
    -J $t/generated-sources/r -A $t/merged-assets -F $t/resources.ap_ --extra-packages "$extra"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/merged-assets
android_custom_package=com.melmelio.team.app.it
PROPS
