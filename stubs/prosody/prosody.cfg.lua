-- The XMPP server for the app's chat (tests and the start command): Debian's prosody on 127.0.0.1:7099,
-- VirtualHost "localhost", in-band registration on, no encryption required.
-- Started as: prosody --config stubs/prosody/prosody.cfg.lua (from the project folder; data under target/).
run_as_root = true
pidfile = "target/prosody/prosody.pid"
data_path = "target/prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 7099 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }
allow_registration = true
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
modules_enabled = { "roster", "saslauth", "disco", "register", "ping", "offline", "presence" }
modules_disabled = { "s2s", "tls", "posix" }
log = { warn = "target/prosody/prosody.log" }
VirtualHost "localhost"
