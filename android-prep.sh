#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# written the resolved AAR paths, in Maven's class path order, to target/aar/{main,test}.path.
#  1. unpacks every AAR; classes.jar (and libs/*.jar) go into target/classes (main AARs)
#     or target/test-classes (test-only AARs, e.g. androidx.test:monitor), which are already
#     on the compile and test class paths;
#  2. compiles src/main/res + all AAR res/ with Debian's aapt against framework-res.apk into
#     target/aapt/resources.ap_ (with src/main/assets or $2), and writes R.java for the app and for
#     every library package (--extra-packages) into target/generated-sources/r;
#  3. writes com/android/tools/test_config.properties so Robolectric uses that APK;
#  4. builds the engine's native libraries' stand-in (stubs/native/engine.c) with gcc into
#     target/native as libc++_shared.so and libkonyjsvm.so, which a protected build loads.
set -euo pipefail

BASE=$(cd "$(dirname "$0")" && pwd)
T=${1:-$BASE/target}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml

command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "android-prep: needs Debian's aapt and framework-res.apk: apt-get install -y aapt android-framework-res" >&2
  exit 1
}
command -v gcc >/dev/null || { echo "android-prep: needs gcc: apt-get install -y gcc" >&2; exit 1; }

pkg_of() { sed -n -E 's/(^|.*[[:space:]])package="([^"]*)".*/\2/p' "$1" | head -n 1; }
APP_PKG=$(pkg_of "$MANIFEST")

rm -rf "$T/aar/x" "$T/generated-sources/r" "$T/aapt"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/aapt" "$T/classes" "$T/test-classes/com/android/tools"

RES_ARGS=(-S "$BASE/src/main/res")
EXTRA_PKGS=()

unpack() { # $1: file with ':'-separated AAR paths, $2: where their classes go
  [ -s "$1" ] || return 0
  local aar d pkg j
  IFS=':' read -r -a aars < "$1" || true   # the file has no final newline
  for aar in "${aars[@]}"; do
    d="$T/aar/x/$(basename "$aar" .aar)"
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # exit code 11 = nothing left to extract (a jar with only a manifest)
      if [ -f "$j" ]; then unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' -d "$2" || [ $? -eq 11 ]; fi
    done
    if [ -d "$d/res" ]; then
      # aapt2-only shorthand that aapt 1 rejects ("Found tag id where item is expected")
      { grep -rlZ '<id ' "$d/res" || true; } | xargs -0 -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
      RES_ARGS+=(-S "$d/res")
    fi
    # the library's code reads its own R class: generate one for each AAR that has symbols
    pkg=$(pkg_of "$d/AndroidManifest.xml")
    if [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then EXTRA_PKGS+=("$pkg"); fi
  done
}

unpack "$T/aar/main.path" "$T/classes"
unpack "$T/aar/test.path" "$T/test-classes"

# $2 (mvn -Dapp.assets=DIR): the app's assets folder, in place of src/main/assets; the tests'
# own scripts (src/test/assets) are packed beside it
ASSETS=${2:-$BASE/src/main/assets}
ASSET_ARGS=()
if [ -d "$ASSETS" ]; then ASSET_ARGS=(-A "$ASSETS"); fi
if [ -d "$BASE/src/test/assets" ]; then ASSET_ARGS+=(-A "$BASE/src/test/assets"); fi
EXTRA=$(printf '%s\n' "${EXTRA_PKGS[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/aapt/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=$APP_PKG
EOF
mkdir -p "$T/native"
for lib in c++_shared konyjsvm; do
  gcc -shared -fPIC -o "$T/native/lib$lib.so" "$BASE/stubs/native/engine.c"
done
echo "android-prep: $(( ${#RES_ARGS[@]} / 2 )) res dirs; R classes for $APP_PKG:$EXTRA"
