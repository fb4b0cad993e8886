#!/usr/bin/env bash
# Links the app's and the AARs' resources with Debian's aapt2, writes R.java for every package,
# puts each AAR's classes where compile and tests see them, and makes the stand-in backend's
# hosts file and TLS certificate. Run by Maven in generate-sources (after copy-dependencies).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/res-zips $T/generated-sources/r
mkdir -p $T/aar $T/res-zips $T/generated-sources/r $T/classes
libs=() pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o $T/res-zips/$n.zip
    libs+=(-R $T/res-zips/$n.zip)
  fi
done
aapt2 compile --dir src/main/res -o $T/res-zips/app.zip
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml -o $T/resources.apk \
  --java $T/generated-sources/r --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${libs[@]}" $T/res-zips/app.zip

# The code's host names all point at this machine, where the stand-in backend listens.
hosts=$(grep -rhoE 'https?://[a-z0-9.-]+\.example' src/main/java | sed -E 's#https?://##' | sort -u)
printf '127.0.0.1 %s\n' $hosts localhost > $T/hosts
if [ ! -f $T/stub-trust.jks ]; then
  san=$(printf 'dns:%s,' $hosts localhost); san=${san%,}
  rm -f $T/stub-server.jks $T/stub.crt
  keytool -genkeypair -keystore $T/stub-server.jks -storepass changeit -keypass changeit -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-backend -ext "san=$san" >/dev/null 2>&1
  keytool -exportcert -keystore $T/stub-server.jks -storepass changeit -alias stub -file $T/stub.crt >/dev/null 2>&1
  keytool -importcert -noprompt -keystore $T/stub-trust.jks -storepass changeit -alias stub -file $T/stub.crt >/dev/null 2>&1
fi
