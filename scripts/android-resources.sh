#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: the classes of the unpacked AARs go where
# javac and the tests see them, Debian's aapt compiles the manifest and the resources (the app's
# and each AAR's) into R classes and resources.ap_, and Robolectric is told where those are.
# Usage: android-resources.sh <project dir> <framework-res.apk>
set -euo pipefail
base=$1
framework=$2
target=$base/target
aars=$target/aars
classes=$target/classes
gen=$target/generated-sources/r

mkdir -p "$classes" "$gen" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # The app keeps the barcode scanner's R under its own name, with ids pinned in res/values/public.xml.
  [ -n "$pkg" ] && [ "$pkg" != "me.dm7.barcodescanner.zxing" ] && packages+=("$pkg")
  # AndroidX's resources repeat the support library's under the same names (some attributes
  # in another format); the support library's stand for both.
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ "$pkg" != androidx.* ]]; then
    res_args+=(-S "$dir/res")
  fi
done

rm -rf "$classes/META-INF"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -J "$gen" \
  -F "$target/resources.ap_" \
  --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.elmelio.app
PROPS
