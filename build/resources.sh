#!/usr/bin/env bash
# Unpacks the androidx AARs (classes onto target/classes) and compiles the app's and the
# libraries' resources with aapt into R.java and target/resources.ap_.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
out=target
rm -rf "$out/aar-unpacked" "$out/generated-sources/r"
mkdir -p "$out/aar-unpacked" "$out/classes" "$out/generated-sources/r"
res_args=() packages=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar-unpacked/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
# Robolectric needs the classes of androidx.test:monitor, which Maven leaves off the class path.
mkdir -p "$out/test-libs"
for aar in "$out"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  unzip -qo -j "$aar" classes.jar -d "$out/aar-unpacked/test"
  unzip -qo "$out/aar-unpacked/test/classes.jar" -d "$out/test-libs" -x 'META-INF/*'
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -I "$framework" -F "$out/resources.ap_"
