#!/bin/bash
# Turns src/main/res and the resources of the unpacked AARs into R classes and a resource package
# with Debian's aapt2, linked against the framework resources of the android-framework-res package.
set -e
T=target
AARS=$T/aars
OUT=$T/aapt
GEN=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$OUT" "$GEN"
mkdir -p "$OUT" "$GEN" "$T/test-classes/com/android/tools"
inputs=()
packages=()
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar)
  d="$AARS/$name"
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "../$name.aar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$OUT/$name.zip"
    inputs+=("$OUT/$name.zip")
  fi
  # The AAR's classes go where javac, kotlinc and the tests find them: the output folder
  # (androidx.test's monitor only for the tests).
  dest=classes; [ "$name" = monitor ] && dest=test-classes
  (mkdir -p "$T/$dest" && cd "$T/$dest" && jar xf "../aars/$name/classes.jar")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt2 compile --dir src/main/res -o "$OUT/app.zip"
# R classes of other packages that the code imports come from the same link.
packages+=(com.lorsatia.appsupport)
aapt2 link -o "$T/resources.ap_" -I "$FW" --manifest src/main/AndroidManifest.xml --java "$GEN" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" --auto-add-overlay "${inputs[@]}" "$OUT/app.zip"
# Robolectric reads the linked resources through this file on the test class path.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.bramerel.filebrowser.filemanagers
PROPS
