#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project root, after
# maven-dependency-plugin has copied every AAR dependency to target/aar/. It
#  1. unpacks each AAR and puts its classes.jar (and libs/*.jar) into target/classes,
#     where javac and surefire see them (Maven puts no AAR on a class path);
#  2. compiles app + AAR resources with aapt: R.java for the app and for every AAR's
#     package into target/generated-sources/r, and the resource apk target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where they are.
set -euo pipefail
MANIFEST=src/main/AndroidManifest.xml
RES=src/main/res
ASSETS=src/main/assets
T=target

res=(-S "$RES")
pkgs=()
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
pkgs+=(com.mivibex.extendedrecyclerview)  # the project's own recycler library reads the app's resources
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
assets=()
if [ -d "$ASSETS" ]; then assets=(-A "$ASSETS"); fi  # Robolectric reads assets from the apk

rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
{ set +x; } 2>/dev/null

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$MANIFEST
android_merged_assets=$PWD/$ASSETS
android_resource_apk=$PWD/$T/resources.ap_
PROPS
