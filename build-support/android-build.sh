#!/usr/bin/env bash
# Run by maven-antrun in generate-sources, after maven-dependency-plugin:build-classpath has written
# target/aars/main.txt (main-scope AAR files) and target/aars/all.txt (all AAR files), ':'-separated.
#  0) unpack each AAR once into target/aars/<name>/
#  1) AAR classes.jar (+ libs/*.jar) -> target/classes (main scope) or target/test-classes (test only)
#  2) aapt: app res + every AAR's res -> one resource table; R.java for the app and every library
#     package; resource APK target/resources.ap_
#  3) javac the libraries' R.java -> target/classes
#  4) target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
: "${BASEDIR:?}" "${BUILD_DIR:?}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
AARS="$BUILD_DIR/aars"
CLASSES="$BUILD_DIR/classes"
TEST_CLASSES="$BUILD_DIR/test-classes"
GEN="$BUILD_DIR/generated-sources/r"
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APK="$BUILD_DIR/resources.ap_"
mkdir -p "$CLASSES" "$TEST_CLASSES" "$GEN"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

# 0) + 1)
declare -A is_main=()
IFS=: read -r -a main_aars <<< "$(cat "$AARS/main.txt")"
IFS=: read -r -a all_aars <<< "$(cat "$AARS/all.txt")"
for f in "${main_aars[@]}"; do [ -n "$f" ] && is_main[$(basename "$f" .aar)]=1; done
unpacked=()
for f in "${all_aars[@]}"; do
  [ -n "$f" ] || continue
  name=$(basename "$f" .aar)
  dir="$AARS/$name"
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$f" -d "$dir"
    touch "$dir/.unpacked"
  fi
  if [ -n "${is_main[$name]:-}" ]; then dest="$CLASSES"; else dest="$TEST_CLASSES"; fi
  stamp="$dest/.aar-classes/$name"          # lives inside the destination: survives/dies with it
  if [ ! -f "$stamp" ]; then
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$dest"
    done
    rm -f "$dest/module-info.class" "$dest"/META-INF/versions/*/module-info.class "$dest/META-INF/MANIFEST.MF"
    mkdir -p "$dest/.aar-classes"; touch "$stamp"
  fi
  unpacked+=("$dir")
done

# 2a) make AAPT2-era library resources digestible for Debian's aapt (AAPT1, API 29 framework):
#   - <id name="x"/>              -> <item type="id" name="x"/>   (AAPT1 has no <id> tag)
#   - <attr name="android:NEW"/>  -> <attr name="android_NEW" format="..."/> for attrs that the API 29
#     framework-res.apk lacks (android:lStar): same R field name (Styleable_android_NEW), app-local id.
FW_ATTRS="$AARS/framework-attrs.txt"
[ -s "$FW_ATTRS" ] || aapt dump resources "$FRAMEWORK_RES" | grep -oE 'android:attr/[A-Za-z0-9_]+' \
  | sed 's#android:attr/##' | sort -u > "$FW_ATTRS"
values_files=()
for dir in "${unpacked[@]}"; do
  for v in "$dir"/res/values*/*.xml; do [ -f "$v" ] && values_files+=("$v"); done
done
if [ ${#values_files[@]} -gt 0 ]; then
  sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "${values_files[@]}"
  for a in $(grep -ohE '<attr name="android:[A-Za-z0-9_]+"' "${values_files[@]}" | sed -E 's#.*android:([A-Za-z0-9_]+)"#\1#' | sort -u \
             | comm -23 - "$FW_ATTRS"); do
    echo "aapt fix-up: android:$a is newer than the framework-res.apk -> app attr android_$a"
    sed -i -E "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>#g" "${values_files[@]}"
  done
fi

# 2b) aapt. The resource APK is only Robolectric's: its manifest is the app's plus the empty activity
#     that ui-test-manifest declares for Compose tests (as Gradle merges it into test builds).
APP_PACKAGE=$(manifest_package "$MANIFEST")
TEST_MANIFEST="$BUILD_DIR/test-manifest/AndroidManifest.xml"
mkdir -p "$(dirname "$TEST_MANIFEST")"
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  "$MANIFEST" > "$TEST_MANIFEST"
res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
for dir in "${unpacked[@]}"; do
  has_res=""; [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && has_res=1
  [ -n "$has_res" ] && res_args+=(-S "$dir/res")
  if [ -n "$has_res" ] || [ -s "$dir/R.txt" ]; then   # library has (or sees) resources: it gets an R class
    p=$(manifest_package "$dir/AndroidManifest.xml")
    if [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
changed=""
if [ -f "$APK" ]; then
  changed=$(find "$BASEDIR/src/main/res" "$AARS/all.txt" "$MANIFEST" "$0" $( [ -d "$BASEDIR/src/main/assets" ] && echo "$BASEDIR/src/main/assets") \
    -newer "$APK" -print -quit)
fi
APP_R="$CLASSES/${APP_PACKAGE//.//}/R.class"
if [ ! -f "$APK" ] || [ ! -f "$APP_R" ] || [ -n "$changed" ]; then
  echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; extra packages: $extra"
  rm -rf "$GEN"; mkdir -p "$GEN"
  asset_args=(); [ -d "$BASEDIR/src/main/assets" ] && asset_args=(-A "$BASEDIR/src/main/assets")
  aapt package -f -m --auto-add-overlay \
    -M "$TEST_MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
    --extra-packages "$extra" -J "$GEN" -F "$APK.tmp"
  # 3) R classes (app + every library package)
  # the app's own R.java lives in src/main/java (its ids pinned by res/values/public.xml): only the libraries' here
  find "$GEN" -name R.java ! -path "$GEN/${APP_PACKAGE//.//}/R.java" > "$BUILD_DIR/r-sources.txt"
  javac -nowarn -encoding UTF-8 --release 17 -d "$CLASSES" @"$BUILD_DIR/r-sources.txt"
  mv "$APK.tmp" "$APK"
else
  echo "aapt: resources up to date"
fi

# 4) Robolectric: load the app's resources from the aapt APK (binary resources mode)
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$TEST_MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
PROPS
