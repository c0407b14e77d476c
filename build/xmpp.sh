#!/usr/bin/env bash
# Starts the XMPP server that the app talks to, Debian's prosody, on port 5222 of the address that build/hosts
# gives im.chatservice.example (127.0.0.1)
# and its group chat component muc.im.chatservice.example (build/hosts points the names here), with its files in
# target/xmpp, and writes the trust store that the test JVM is given; the same certificate serves the back-end
# stand-in's https addresses (target/xmpp/server.p12). Tests register their own accounts
# (in-band registration is on). Run by Maven before the tests; a server still running is kept.
set -euo pipefail
dir="$(pwd)/target/xmpp"
ip=$(awk '/ im\.chatservice\.example/ {print $1; exit}' build/hosts)
mkdir -p "$dir/data"
if [ ! -f "$dir/server.p12" ]; then
  # a new certificate: a server still running here with an older one is stopped, to start again with this one
  if [ -f "$dir/prosody.pid" ]; then kill "$(cat "$dir/prosody.pid")" 2>/dev/null && sleep 1 || true; fi
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=im.chatservice.example" \
    -addext "subjectAltName=DNS:im.chatservice.example,DNS:muc.im.chatservice.example,DNS:school.example,DNS:web.portal.example" \
    -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
  rm -f "$dir/truststore.p12"
  # the same certificate serves the back-end stand-in's https addresses (-Dbackend.keystore)
  openssl pkcs12 -export -in "$dir/cert.pem" -inkey "$dir/key.pem" -out "$dir/server.p12" -passout pass:changeit
fi
[ -f "$dir/truststore.p12" ] || keytool -importcert -noprompt -alias xmpp -file "$dir/cert.pem" \
  -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
if (echo > "/dev/tcp/$ip/5222") 2>/dev/null; then
  exit 0  # a server is running already
fi
cat > "$dir/prosody.cfg.lua" <<CFG
run_as_root = true
pidfile = "$dir/prosody.pid"
data_path = "$dir/data"
log = { info = "$dir/prosody.log" }
interfaces = { "$ip" }
c2s_ports = { 5222 }
c2s_require_encryption = true
modules_disabled = { "s2s" }
authentication = "internal_hashed"
storage = "internal"
allow_registration = true
min_seconds_between_registrations = 0
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "posix"; "smacks"; "carbons"; "ping"; "offline"; "private"; "vcard_legacy"; "register" }
VirtualHost "im.chatservice.example"
  ssl = { certificate = "$dir/cert.pem"; key = "$dir/key.pem" }
Component "muc.im.chatservice.example" "muc"
  ssl = { certificate = "$dir/cert.pem"; key = "$dir/key.pem" }
  muc_room_locking = false
  restrict_room_creation = false
CFG
nohup prosody --config "$dir/prosody.cfg.lua" -F > "$dir/prosody.out" 2>&1 &
for _ in $(seq 50); do
  (echo > "/dev/tcp/$ip/5222") 2>/dev/null && exit 0
  sleep 0.1
done
echo "prosody did not start: see $dir/prosody.log" >&2
exit 1
