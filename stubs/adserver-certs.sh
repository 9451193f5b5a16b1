#!/bin/bash
# Makes what the stand-in ad server (stubs/java/com/quanorel/stub/AdServer.java) and its clients
# need, in target/adserver: a key pair for the ad server's host, a trust store with its certificate
# and a hosts file that resolves that host to this machine.
set -euo pipefail
dir=target/adserver
host=t.adkit.example
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias adserver -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$host" \
  -ext "SAN=dns:$host" -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias adserver -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
keytool -importcert -noprompt -alias adserver -file "$dir/server.cer" -keystore "$dir/trust.p12" \
  -storetype PKCS12 -storepass changeit
printf '127.0.0.1 localhost %s\n::1 localhost\n' "$host" > "$dir/hosts"
