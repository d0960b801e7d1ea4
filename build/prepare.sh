#!/usr/bin/env bash
# Does the Android build's part before compiling: unpacks the AARs, makes R.java and the
# resources .ap_ with aapt, generates the view binding classes and writes Robolectric's config.
set -euo pipefail
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/viewbinding"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/r"
res=(-S src/main/res)
pkgs=()
unpack() { # aar, classes folder
  local d="$T/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$2"
  done
  [ -d "$d/res" ] || return 0
  find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  return 0
}
for a in "$T"/aars/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/r" \
  -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
find "$T/r" -name R.java -exec javac -nowarn -d "$T/classes" {} +
java build/ViewBinding.java src/main/res/layout "$T/generated-sources/viewbinding"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.lantetia.temperature
PROPS
