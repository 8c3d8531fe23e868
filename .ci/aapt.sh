#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, test ones into
# target/test-classes), then makes the R classes and the resources apk with Debian's aapt.
set -e
rm -rf target/aars
mkdir -p target/generated-sources/r
res=""
pkgs=""
for aar in target/aar/*/*.aar; do
    d=target/aars/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    out=target/classes
    [ "$(basename "$(dirname "$aar")")" = test ] && out=target/test-classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
    if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)" */>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
        res="$res -S $d/res"
    fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
    -J target/generated-sources/r -F target/resources.ap_
