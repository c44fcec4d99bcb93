#!/usr/bin/env bash
# Installs each AAR's classes.jar as local.aar:<name>; links the manifest for Robolectric.
set -e
cd "$(dirname "$0")"
mkdir -p target/aar
cd target/aar
for a in com.facebook.react:react-native:0.57.8 com.facebook.soloader:soloader:0.5.1 com.google.android.gms:play-services-base:18.5.0 \
    com.google.android.gms:play-services-basement:18.5.0 com.google.android.gms:play-services-tasks:18.2.0 androidx.core:core:1.2.0 androidx.test:monitor:1.8.0; do
  IFS=: read -r g n v <<< "$a"
  [ -f ~/.m2/repository/local/aar/$n/$v/$n-$v.jar ] && continue
  if [ $n = react-native ]; then
    npm pack -q react-native@$v
    tar xzf react-native-$v.tgz --strip-components=7 package/android/com/facebook/react/react-native/$v/$n-$v.aar
  else
    mvn -q dependency:copy -Dartifact="$a:aar" -DoutputDirectory=.
  fi
  unzip -qo "$n-$v.aar" classes.jar -d "$n"
  mvn -q install:install-file -Dfile="$n/classes.jar" -DgroupId=local.aar -DartifactId="$n" -Dversion="$v" -Dpackaging=jar
done
aapt package -f -M ../../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F ../app.ap_
