#!/bin/bash
# Unpacks each AAR copied to target/aars, puts its classes on target/classes, and runs Debian aapt
# once to make R for the app and every library (see README, "Build").
T=target
x() { unzip -qo "$@"; local r=$?; [ $r -eq 0 ] || [ $r -eq 11 ]; }
mkdir -p $T/classes/META-INF
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar-x/$n; mkdir -p "$d"
  x "$f" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*.jar' -d "$d" || exit 1
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    x "$j" -x 'META-INF/*' -d $T/classes || exit 1
    rm -rf "$d/km"; x "$j" 'META-INF/*.kotlin_module' -d "$d/km" || exit 1
    for k in "$d"/km/META-INF/*.kotlin_module; do [ -f "$k" ] && cp "$k" "$T/classes/META-INF/$n-$(basename "$j" .jar)-$(basename "$k")"; done
  done
done
echo "unpacked $(ls $T/aars/*.aar | wc -l) AARs"
# Library resources: Amplify core's dev-menu layouts don't link and no job uses them; attributes the
# linked framework lacks are dropped.
S=(); P=()
for d in $T/aar-x/*; do
  [ -d "$d/res" ] || continue
  case "$(basename "$d")" in core-2.*) rm -rf "$d/res";; esac
  [ -d "$d/res" ] || continue
  rm -rf "$d/res/navigation"
  find "$d/res" -name '*.xml' | xargs -r sed -i -e '/android:lStar/d' -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g'
  S+=(-S "$d/res")
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}" | tr ' ' ':')" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ || exit 1
mkdir -p $T/test-classes/com/android/tools
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
echo "android_custom_package=com.quavotia.parkingapp" >> $T/test-classes/com/android/tools/test_config.properties
