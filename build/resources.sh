#!/usr/bin/env bash
# Unpacks the support library's AARs (their classes.jar onto the class path) and makes R and the
# resource APK with aapt from src/main/res and every AAR's res. Run by Maven in generate-sources.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/tmp"
res=(-S src/main/res)
packages=()
for aar in "$t"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  out="$t/test-classes"
  [ -f "$t/aars/main/$name.aar" ] && out="$t/classes"
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
  if [ ! -f "$out/.unpacked-$name" ]; then
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; rm -rf "$out/META-INF"; fi
    done
    touch "$out/.unpacked-$name"
  fi
  # only the AARs that reach the app get their resources linked
  if [ "$out" = "$t/classes" ] && [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# PullToRefresh comes as an apklib: its src is a source root (pom.xml), its res goes to aapt
for apklib in "$t"/aars/main/*.apklib; do
  dir="$t/apklib/pulltorefresh"
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$apklib" -d "$dir"; }
  res+=(-S "$dir/res")
  packages+=(com.handmark.pulltorefresh.library)
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$t/generated-sources/r" -F "$t/resources.ap_"
base=$(pwd)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.fenvolio.wxapp
PROPS
