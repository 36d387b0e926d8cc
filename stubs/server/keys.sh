#!/bin/bash
# Stand-in API server (stubs/server), build step: makes its self-signed certificate with keytool and the
# hosts file that points the Appbox API host names at this machine. $1: output folder.
# Tests and the start command run the JVM with -Djdk.net.hosts.file=$1/hosts and
# -Djavax.net.ssl.trustStore=$1/truststore.p12 (see pom.xml).
set -euo pipefail
OUT=$1; DOMAIN=appbox.test; PASS=changeit
mkdir -p "$OUT"
if [ ! -f "$OUT/keystore.p12" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=*.$DOMAIN" \
    -ext "SAN=dns:*.$DOMAIN,dns:$DOMAIN" -storetype PKCS12 -keystore "$OUT/keystore.p12" -storepass $PASS -keypass $PASS
  keytool -exportcert -rfc -alias stub -keystore "$OUT/keystore.p12" -storepass $PASS -file "$OUT/stub.cer"
  keytool -importcert -noprompt -alias stub -file "$OUT/stub.cer" -storetype PKCS12 -keystore "$OUT/truststore.p12" -storepass $PASS
fi
# every sub-domain that the SDK calls (https://<sub>.{appbox-api-domain}/...)
: > "$OUT/hosts"
# a loopback address of its own per build folder, so that test runs of several build folders can serve at once
IP=127.0.$(( $(printf '%s' "$(cd "$OUT" && pwd)" | cksum | cut -d' ' -f1) % 250 + 1 )).1
for sub in $(grep -v '^#' "$(dirname "$0")/subdomains.txt"); do echo "$IP $sub.$DOMAIN" >> "$OUT/hosts"; done
echo "$IP $DOMAIN" >> "$OUT/hosts"
echo "127.0.0.1 localhost" >> "$OUT/hosts"
