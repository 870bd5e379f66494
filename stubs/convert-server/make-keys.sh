#!/bin/sh
# Makes the stand-in conversion server's TLS key pair (server.p12) and a trust store holding only its
# certificate (truststore.p12), both PKCS12 with password "changeit". Run once; nothing here is committed.
set -eu
cd "$(dirname "$0")"
[ ! -e server.p12 ] && [ ! -e truststore.p12 ] || { echo "server.p12/truststore.p12 already exist" >&2; exit 1; }
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 \
  -dname "CN=www2.convert-server.example" \
  -ext SAN=dns:www2.convert-server.example,dns:www1.convert-server.example \
  -validity 36500 -storetype PKCS12 -keystore server.p12 -storepass changeit -keypass changeit
crt=$(mktemp)
trap 'rm -f "$crt"' EXIT
keytool -exportcert -rfc -alias server -keystore server.p12 -storepass changeit -file "$crt"
keytool -importcert -noprompt -alias server -file "$crt" \
  -storetype PKCS12 -keystore truststore.p12 -storepass changeit
printf '127.0.0.1 localhost www1.convert-server.example www2.convert-server.example\n' > hosts
