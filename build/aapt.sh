#!/usr/bin/env bash
# Packs the app's res/ with the res/ of every unpacked AAR, generates R for the app package and
# for each AAR package that has resources, and writes the test_config.properties through which
# Robolectric finds the packed resources, manifest and assets.
# Usage: aapt.sh <project dir> <build dir>
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
work=$out/aar-res
rm -rf "$work" "$out/generated-sources/r"
mkdir -p "$work" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$out"/aars/*/; do
  name=$(basename "$aar")
  [ -d "$aar/res" ] && [ -f "$aar/AndroidManifest.xml" ] || continue
  [ -n "$(ls -A "$aar/res")" ] || continue
  cp -r "$aar/res" "$work/$name"
  # aapt knows the framework of API 29: resource folders for API 30 and later are left out.
  find "$work/$name" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  # aapt reads ids declared in values only as <item type="id" .../>.
  find "$work/$name" -path '*/values*' -name '*.xml' -exec \
    sed -i -E 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g' {} +
  res_args+=(-S "$work/$name")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.drasano.marsproxy
PROPS
