#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-test-resources); see pom.xml and README.md.
#
# Points the fixed https names in the app's code at this machine, for the test JVM only:
#  - DIR/hosts: the names -> 127.0.0.1 (given to the JVM as -Djdk.net.hosts.file)
#  - DIR/server.p12: a self-signed key for the stand-in servers, valid for every name
#  - DIR/truststore.p12: its certificate, trusted by the test JVM (-Djavax.net.ssl.trustStore)
#
# usage: tls.sh DIR [KEYTOOL]
set -euo pipefail

dir=$1
KEYTOOL=${2:-keytool}
names="service.oahost.example service.oa-vendor.example service.oa-portal.example update.example www.oahost.example www.oa-vendor.example www.oa-portal.example"

mkdir -p "$dir"
{
  echo "127.0.0.1 localhost $names"
  echo "127.0.0.1 $(hostname)"
} > "$dir/hosts"

[ -f "$dir/truststore.p12" ] && exit 0
san=$(printf 'dns:%s,' $names)dns:localhost,ip:127.0.0.1
"$KEYTOOL" -genkeypair -alias oa-server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=service.oahost.example -ext "SAN=$san" -storetype PKCS12 \
  -keystore "$dir/server.p12" -storepass changeit -keypass changeit
"$KEYTOOL" -exportcert -rfc -alias oa-server -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt"
"$KEYTOOL" -importcert -noprompt -alias oa-server -file "$dir/server.crt" -storetype PKCS12 \
  -keystore "$dir/truststore.p12" -storepass changeit
