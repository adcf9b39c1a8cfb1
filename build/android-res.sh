#!/usr/bin/env bash
# Unpacks the AAR dependencies, compiles resources with aapt and generates R for the app and each AAR package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
EXCLUDED=${EXCLUDED:-build/excluded-sources.txt}
FW=/usr/share/android-framework-res/framework-res.apk
# Sources that do not compile yet stay out of the build: build/excluded-sources.txt lists them.
rm -rf $T/staged-src && mkdir -p $T/staged-src
cp -r src/main/java/. $T/staged-src/
{ grep -v '^#' "$EXCLUDED" || true; } | while read -r f; do if [ -n "$f" ]; then rm -f "$T/staged-src/$f"; fi; done
mkdir -p $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
S_ARGS=(-S src/main/res)
PKGS=(com.lormedor.common app.base base)  # packages whose code imports the app R besides the manifest package
for a in $T/aar/*.aar; do d=${a%.aar}; [ -d "$d" ] && continue; unzip -qo "$a" -d "$d"
  # aapt2 writes <id name=".."/> in library values; aapt reads only the long form
  [ -d "$d/res" ] && find "$d/res" -name "*.xml" -path "*values*" -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
  [ -d "$d/res" ] && find "$d/res" -name "*.xml" -path "*values*" -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
  # aapt rejects a format on a framework attribute inside a declare-styleable
  [ -d "$d/res" ] && find "$d/res" -name "*.xml" -path "*values*" -exec sed -i 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  # aapt reads a forward @id/ reference in a layout only in the @+id/ form
  [ -d "$d/res" ] && find "$d/res" -name "*.xml" -path "*layout*" -exec sed -i 's#"@id/#"@+id/#g' {} +
done
for d in $T/aar/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && S_ARGS+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
done
EXTRA=$(IFS=:; echo "${PKGS[*]:-}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S_ARGS[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ ${EXTRA:+--extra-packages $EXTRA}
python3 build/fix-r.py $T/generated-sources/r
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.roqbot.client
P
