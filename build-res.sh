#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes into target/classes
# and makes R and target/resources.ap_ with Debian's aapt (see pom.xml, phase generate-sources).
set -e
cd "$(dirname "$0")/target"
mkdir -p classes generated-sources/r
pkgs=''; res=''
for f in aar/*.aar; do
  n=aar/$(basename "$f" .aar)
  if [ ! -d "$n" ]; then
    mkdir -p "$n"; (cd "$n" && jar xf "../$(basename "$f")")
    if [ -d "$n/res" ]; then find "$n/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +; fi
    if [ -f "$n/classes.jar" ]; then (cd classes && jar xf "../$n/classes.jar"); fi
  fi
  if [ -d "$n/res" ]; then
    res="$res -S $n/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)
    case $p in androidx.cardview|androidx.lifecycle.runtime) ;; *) pkgs="$pkgs:$p" ;; esac
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages "${pkgs#:}"
# The update package that the server stand-in serves at /apk/<name>.apk: a real APK of this app with a higher versionCode
vc=$(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' ../src/main/AndroidManifest.xml)
mkdir -p update
printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.QuavaNo.spcardiac"\n    android:versionCode="%s" android:versionName="update"><application/></manifest>\n' $((vc + 1)) > update/AndroidManifest.xml
aapt package -f -M update/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F update/update.apk
