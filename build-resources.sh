#!/usr/bin/env bash
# Makes R and the resources apk with aapt from the app's res/ and the support AARs' res/, and puts the
# AARs' classes on the class path (Maven puts no AAR there). Run by Maven at generate-sources.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p $out/aar $out/gen $out/classes $out/test-classes/com/android/tools
res=() packages=()
for aar in $out/dependency/*.aar; do
  dir=$out/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out/classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/gen -F $out/resources.ap_
find $out/gen -name R.java > $out/r-sources.txt
javac -nowarn -d $out/classes @$out/r-sources.txt
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
