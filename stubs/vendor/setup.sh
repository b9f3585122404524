#!/usr/bin/env bash
# Part of the stand-in server (see VendorServer.java): makes its certificate for apps.vendor.example
# and play.google.com, a trust store holding the JDK's own authorities and that certificate (given
# to the app's JVM), and a fresh copy of the default data folder for this run.
set -euo pipefail
target=$1
here=$(cd "$(dirname "$0")" && pwd)
out=$target/vendor
mkdir -p "$out"
if [ ! -f "$out/trust.p12" ]; then
  rm -f "$out/server.p12"
  keytool -genkeypair -alias vendor -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=apps.vendor.example -ext SAN=dns:apps.vendor.example,dns:play.google.com \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit
  keytool -exportcert -alias vendor -keystore "$out/server.p12" -storepass changeit -file "$out/server.cer"
  java_home=$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")
  keytool -importkeystore -srckeystore "$java_home/lib/security/cacerts" -srcstorepass changeit \
    -destkeystore "$out/trust.p12" -deststoretype PKCS12 -deststorepass changeit -noprompt >/dev/null 2>&1
  keytool -importcert -alias vendor -file "$out/server.cer" -keystore "$out/trust.p12" \
    -storepass changeit -noprompt
fi
rm -rf "$out/data"
cp -r "$here/../vendor-data" "$out/data"
