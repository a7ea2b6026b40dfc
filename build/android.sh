#!/usr/bin/env bash
# Android part of the Maven build (called by maven-antrun-plugin in generate-sources):
# unpacks each AAR that dependency:copy-dependencies put in target/aars, puts its classes.jar
# and libs/*.jar into target/classes, and runs Debian's aapt on the app's and the AARs' resources to write
# every package's R.java and the resource apk that Robolectric loads (test_config.properties).
set -euo pipefail
base=$1
t=$2
src=$t/app-src
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
pkgs=org.cocos2dx
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    (cd "$d" && jar xf "$a")
    [ ! -d "$d/res" ] || find "$d/res" -name 'values*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ ! -f "$j" ] || (cd "$t/classes" && jar xf "$j")
  done
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
rm -rf "$t/classes/META-INF/versions"
aapt package -f -m --auto-add-overlay -J "$src" -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  --extra-packages "$pkgs" -I "$framework" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.tornetra.animal_elimination
PROPS
