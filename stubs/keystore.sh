#!/bin/sh
# Build step for the stub service (stubs/): makes the self-signed TLS key for https://localhost:8443
# once; the stub serves it, and the test and start JVMs trust it through javax.net.ssl.trustStore.
set -e
[ -f "$1" ] && exit 0
mkdir -p "$(dirname "$1")"
keytool -genkeypair -keystore "$1" -storepass changeit -keypass changeit -alias stub \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
  -ext "SAN=dns:localhost,ip:127.0.0.1" -storetype JKS -noprompt >/dev/null 2>&1
