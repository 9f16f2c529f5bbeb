# Unpacks every AAR's classes into target/classes and has aapt write R.java for the app and each
# library package, plus the resource APK that Robolectric loads.
set -e
cd target
S= P=
for f in dependency/*.aar; do
  a=${f%.aar}; rm -rf $a; unzip -q $f -d $a
  for j in $a/classes.jar $a/libs/*.jar; do [ -f $j ] && unzip -qo $j -d classes; done
  [ -d $a/res ] && S="$S -S $a/res"
  P="$P:$(grep -o 'package="[^"]*"' $a/AndroidManifest.xml | head -1 | cut -d'"' -f2)"
done
mkdir -p r
aapt package -f -m --auto-add-overlay --extra-packages ${P#:} -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J r -F app.ap_
