#!/bin/bash
# Compiles the app's resources with aapt (Maven runs it in generate-sources).
# Usage: android-res.sh BASEDIR BUILD_DIR EXTRA_PACKAGES(colon-separated)
# Unpacks every AAR copied by maven-dependency-plugin (res/ for aapt, classes onto the class path), then writes
# R.java for the app, every AAR package and EXTRA_PACKAGES under BUILD_DIR/generated-sources/r, and the packaged
# resources BUILD_DIR/resources.ap_ that Robolectric loads.
set -euo pipefail
base=$1; out=$2; extra=$3
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] ||
    { echo "android-res.sh: needs aapt and $framework (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }

# unzip that treats "nothing to extract" (exit 11, e.g. an empty classes.jar) as success
unz() { unzip -qo "$@" 2>/dev/null || [ $? -eq 11 ]; }

res_dirs=(-S "$base/src/main/res")
packages=$extra
aars=()   # "AAR_DIR CLASSES_DIR"
seen=" "
for aar in "$out"/aar-files/*.aar "$out"/test-aar-files/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    case "$seen" in *" $name "*) continue;; esac   # the test copy also holds the main AARs
    seen="$seen$name "
    dir=$out/aars/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unz "$aar" 'classes.jar' 'libs/*' 'res/*' 'assets/*' AndroidManifest.xml R.txt -d "$dir"
        touch "$dir/.done"
    fi
    case "$aar" in
        */test-aar-files/*) aars+=("$dir $out/test-classes"); continue;;
        *) aars+=("$dir $out/classes");;
    esac
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$out/aapt-r"; mkdir -p "$out/aapt-r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_dirs[@]}" "${assets[@]}" \
    --extra-packages "$packages" -J "$out/aapt-r" -F "$out/resources.ap_"
# R ids are inlined into every class (and into the generated bindings), which javac's up-to-date check misses:
# when R changes, all classes are dropped so that both compiler runs rebuild everything.
if diff -rq "$out/aapt-r" "$out/generated-sources/r" >/dev/null 2>&1; then
    rm -rf "$out/aapt-r"
else
    rm -rf "$out/generated-sources/r" "$out/classes" "$out/test-classes" "$out/maven-status"
    mkdir -p "$out/generated-sources"; mv "$out/aapt-r" "$out/generated-sources/r"
fi

# AAR classes (and their libs/*.jar) go into the class folders, which are on the compile and test class paths
for entry in "${aars[@]}"; do
    dir=${entry% *}; classes=${entry#* }
    [ "$classes/.aar-$(basename "$dir")" -nt "$dir/.done" ] && continue
    mkdir -p "$classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unz "$jar" -x 'META-INF/*' -d "$classes"
    done
    touch "$classes/.aar-$(basename "$dir")"
done
exit 0
