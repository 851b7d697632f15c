#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their
# resources beside the app's into aapt, which writes R to target/r and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/target"
res=() packages=()
for aar in aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    if [ -d "$dir/res" ]; then
        # Debian's aapt rejects <id name=...> and knows no android:lStar (API 31).
        find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e 's/android:lStar/android_lStar/g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# core declares android:lStar; the renamed local attribute keeps its float format.
values=aar/lstar/res/values
mkdir -p "$values"
echo '<resources><attr name="android_lStar" format="float"/></resources>' > "$values/attrs.xml"
mkdir -p r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
    "${res[@]}" -S aar/lstar/res -I /usr/share/android-framework-res/framework-res.apk \
    -J r -F resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
mkdir -p classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/../src/main/AndroidManifest.xml" "$PWD/resources.ap_" > classes/com/android/tools/test_config.properties
