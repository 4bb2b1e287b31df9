#!/usr/bin/env bash
# Called by Maven (generate-sources) after the AARs are copied into <target>/aars: unpacks
# them, puts each one's classes where javac and the tests see them, links the app's and the AARs'
# resources with Debian's aapt into R sources and a resource package, and points Robolectric at it.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/robolectric/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}
  mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  [ -f "$aar/classes.jar" ] && (cd "$target/classes" && jar xf "$aar/classes.jar")
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/app.ap_"

cat > "$target/robolectric/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/app.ap_
android_custom_package=com.mellarel.patternlauncher
EOF
