#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build dir>/aar-files (Maven puts no AAR on a class path):
# their classes go to the class output folders. Then packs the app's res/ with the res/ of every AAR, generates R for the app package and
# for each AAR package that has resources, and writes the test_config.properties through which
# Robolectric finds the packed resources, manifest and assets.
# Usage: aapt.sh <project dir> <build dir>
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
work=$out/aar-res
rm -rf "$work" "$out/aars" "$out/generated-sources/r"
mkdir -p "$work" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"

unpack() {  # <aar> <folder for its classes>
  local dir=$out/aars/$(basename "$1" .aar)
  python3 -m zipfile -e "$1" "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then python3 -m zipfile -e "$jar" "$2"; fi
  done
}
for aar in "$out"/aar-files/main/*.aar; do unpack "$aar" "$out/classes"; done
for aar in "$out"/aar-files/test/*.aar; do unpack "$aar" "$out/test-classes"; done
test_aars=$(for aar in "$out"/aar-files/test/*.aar; do basename "$aar" .aar; done)

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$out"/aars/*/; do
  name=$(basename "$aar")
  grep -qx "$name" <<< "$test_aars" && continue
  [ -d "$aar/res" ] && [ -f "$aar/AndroidManifest.xml" ] || continue
  [ -n "$(ls -A "$aar/res")" ] || continue
  cp -r "$aar/res" "$work/$name"
  # aapt knows the framework of API 29: resource folders for API 30 and later are left out.
  find "$work/$name" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  # aapt reads ids declared in values only as <item type="id" .../>.
  find "$work/$name" -path '*/values*' -name '*.xml' -exec \
    sed -i -E 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g' {} +
  # android:lStar (API 31) is unknown to that framework: the declaration is left out here and
  # its R index is given the app-namespace lStar's below.
  find "$work/$name" -path '*/values*' -name '*.xml' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
  res_args+=(-S "$work/$name")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/resources.ap_"

for r in $(grep -rl 'int ColorStateListItem_lStar' "$out/generated-sources/r"); do
  sed -i -E 's/^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar = \3;/' "$r"
done

app_r=$out/generated-sources/r/com/drasano/marsproxy/R
python3 "$base/build/r_to_kotlin.py" "$app_r.java" "$app_r.kt"
rm "$app_r.java"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.drasano.marsproxy
PROPS
