#!/usr/bin/env bash
# Android part of the Maven build (called by pom.xml through exec-maven-plugin).
#   main: unpacks the main AARs' classes into target/classes and links the app's manifest,
#         res/ and assets/ with the AARs' res/ folders through Debian's aapt v1 into
#         target/resources.ap_, with R classes in target/generated-sources/r.
#   test: unpacks the test-only AARs' classes into target/test-classes and tells Robolectric
#         where the linked manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=$1
target=target
framework=/usr/share/android-framework-res/framework-res.apk
app_package=com.calvotor.persona5.the.phantomx.en

unpack() { # $1: folder of .aar files, $2: classes output
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar/unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] || continue
            unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ] # 11: nothing in META-INF
        done
    done
}

if [ "$mode" = test ]; then
    unpack $target/aar/test $target/test-classes
    mkdir -p $target/test-classes/com/android/tools
    cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
EOF
    exit 0
fi

unpack $target/aar/main $target/classes

res_args=(-S src/main/res)
packages=()
for aar in $target/aar/main/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know some newer value XML: <id name=..>, format on android: attrs
        # inside styleables, and the API 31 android:lStar.
        find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
            -e '/android:lStar/d'
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I "$framework" -F $target/resources.ap_ -J "$gen" "${extra[@]}"
# The app's R class is the hand-written one in src/main/java.
rm -f "$gen/${app_package//.//}/R.java"
