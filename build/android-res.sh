#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after the
# maven-dependency-plugin wrote the lists of AAR files (build-classpath).
#
#  1. explodes every AAR (main scope + test scope) under target/android/aars/NNN-artifact-version/
#  2. main-scope AARs: classes.jar + libs/*.jar are unzipped into target/classes
#     (so javac and surefire see them); test-only AARs go to target/test-classes
#  3. one aapt run over src/main/res + every AAR's res/ generates
#       - R.java for the app package and (--extra-packages) every library package
#       - target/android/resources.ap_ (binary resources + manifest + assets) for Robolectric
#  4. writes BuildConfig.java and com/android/tools/test_config.properties
#
# usage: android-res.sh BASEDIR BUILDDIR APP_PACKAGE FRAMEWORK_RES_APK [OWN_PACKAGES a:b:c]
set -euo pipefail

BASE=$1 OUT=$2 PKG=$3 FRAMEWORK=$4 OWN=${5:-}
AAPT=${AAPT:-aapt}
W=$OUT/android
MANIFEST=$BASE/src/main/AndroidManifest.xml

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$W/aars" "$W/gen" "$W/resources.ap_"
mkdir -p "$W/aars" "$W/gen" "$OUT/classes" "$OUT/test-classes/com/android/tools"

# build-classpath writes one line, entries separated by ':' (may be empty / missing)
list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN_AARS < <(list "$W/aars-main.txt")
mapfile -t ALL_AARS  < <(list "$W/aars-test.txt")

RES_ARGS=() ASSET_ARGS=() PKGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")

n=0
explode() {   # $1 aar file -> sets $DIR
  n=$((n + 1))
  local f=$1 v a
  v=$(basename "$(dirname "$f")"); a=$(basename "$(dirname "$(dirname "$f")")")
  DIR=$W/aars/$(printf '%03d' $n)-$a-$v        # index: android.arch.core:runtime vs android.arch.lifecycle:runtime
  mkdir -p "$DIR"
  unzip -q -o "$f" -d "$DIR"
}
unjar() {     # $1 exploded aar dir, $2 destination class dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  return 0
}

declare -A IS_MAIN=()
for f in "${MAIN_AARS[@]}"; do
  IS_MAIN[$f]=1
  explode "$f"
  unjar "$DIR" "$OUT/classes"
  if [ -d "$DIR/res" ] && [ -n "$(ls -A "$DIR/res")" ]; then RES_ARGS+=(-S "$DIR/res"); fi
  [ -d "$DIR/assets" ] && ASSET_ARGS+=(-A "$DIR/assets")
  p=$(tr '\n' ' ' < "$DIR/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
done
for f in "${ALL_AARS[@]}"; do            # test-only AARs (androidx.test:monitor, ...): classes only
  [ -n "${IS_MAIN[$f]:-}" ] && continue
  explode "$f"
  unjar "$DIR" "$OUT/test-classes"
done

[ -n "$OWN" ] && PKGS+=(${OWN//:/ })
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$W/gen" \
  --extra-packages "$EXTRA" \
  -F "$W/resources.ap_"

# BuildConfig (what the Android Gradle plugin would generate for a debug build)
vc=$(tr '\n' ' ' < "$MANIFEST" | sed -n 's/.*android:versionCode="\([^"]*\)".*/\1/p'); vc=${vc:-1}
vn=$(tr '\n' ' ' < "$MANIFEST" | sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p'); vn=${vn:-1.0}
mkdir -p "$W/gen/${PKG//.//}"
cat > "$W/gen/${PKG//.//}/BuildConfig.java" <<EOF
package $PKG;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$PKG";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = $vc;
  public static final String VERSION_NAME = "$vn";
}
EOF

# Robolectric's "build system API": binary resources from the APK aapt just made
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$W/resources.ap_
android_custom_package=$PKG
EOF

echo "android-res: ${#MAIN_AARS[@]} main AARs, $(( ${#ALL_AARS[@]} - ${#MAIN_AARS[@]} )) test-only AARs, R for $PKG + $(printf '%s\n' "${PKGS[@]}" | sort -u | wc -l) library packages"
