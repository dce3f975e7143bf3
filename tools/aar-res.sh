#!/bin/sh
# Unpacks the .aar dependencies (copied by maven-dependency-plugin into target/aar-files):
# their classes go into target/classes, their resources are compiled with the app's by aapt,
# which writes R for the app and for each library package, and target/resources.ap_ for Robolectric.
set -e
TOP=$(pwd)
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES_DIRS=""
PACKAGES=""
for f in $T/aar-files/*.aar; do
    name=$(basename "$f" .aar)
    dir=$T/aar/$name
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$TOP/$f")
    if [ -f "$dir/classes.jar" ]; then
        (cd $T/classes && jar xf "$TOP/$dir/classes.jar")
        rm -rf $T/classes/META-INF
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        RES_DIRS="$RES_DIRS -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PACKAGES="$PACKAGES${PACKAGES:+:}$pkg"
    fi
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES_DIRS \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PACKAGES"
