#!/usr/bin/env bash
# Unpacks the Android libraries that Maven copied (AARs, the viewpagerindicator apklib) and
# generates R with Debian's aapt. Called by Maven in generate-sources; argument: framework-res.apk.
set -euo pipefail
framework=$1
libs=target/android-libs
out=target/unpacked
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r target/generated-sources/viewpagerindicator
res_args=()
packages=()
for lib in "$libs"/*.aar "$libs"/*.apklib; do
    name=$(basename "$lib")
    dir="$out/${name%.*}"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../../../$lib")
    # androidx.test:monitor belongs to the tests only
    classes=target/classes
    case "$name" in androidx.test.*) classes=target/test-classes ;; esac
    if [ -f "$dir/classes.jar" ]; then
        (cd "$classes" && jar xf "../../$dir/classes.jar")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$classes" = target/classes ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    case "$name" in *.apklib)
        cp "$dir"/src/com/viewpagerindicator/{LinePageIndicator,PageIndicator}.java \
            target/generated-sources/viewpagerindicator/ ;;
    esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$framework" -J target/generated-sources/r \
    ${extra:+--extra-packages "$extra"} -F target/resources.ap_
