#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the .aar libraries that the dependency
# plugin copied under target/aar, puts their classes on the class path, and runs Debian's aapt
# over the app's and the libraries' resources and assets, which makes R for every package and
# the resource apk that Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."

res_args=()
asset_dirs=(src/main/assets)
packages=()

# $1: main or test; the classes go to target/classes or target/test-classes.
unpack() {
    local classes=target/classes
    [ "$1" = test ] && classes=target/test-classes
    mkdir -p "$classes"
    for aar in target/aar/"$1"/*.aar; do
        [ -e "$aar" ] || continue
        local dir="${aar%.aar}"
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
        if [ "$1" = main ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            [ -d "$dir/assets" ] && asset_dirs+=("$dir/assets")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}

unpack main
unpack test

# aapt takes one asset folder, so the app's and the libraries' assets are merged into one.
rm -rf target/assets
mkdir -p target/assets target/generated-sources/r
for dir in "${asset_dirs[@]}"; do
    [ -d "$dir" ] && cp -r "$dir"/. target/assets/
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A target/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
