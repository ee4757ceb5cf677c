-- Stands in for the XMPP server of the messaging SDK: Debian's Prosody, local tests only.
-- Loopback only, c2s on 127.0.0.1:5222, no TLS, plain auth allowed, no s2s, no HTTP.
-- start.sh copies this file into the run folder and puts that folder in place of @RUNDIR@.

data_path = "@RUNDIR@/data"
pidfile = "@RUNDIR@/prosody.pid"
log = { info = "@RUNDIR@/prosody.log"; error = "@RUNDIR@/prosody.err" }
run_as_root = true

interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

authentication = "internal_plain"
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false

modules_enabled = {
    "roster";       -- contact lists
    "saslauth";     -- login
    "disco";        -- service discovery (the blocking feature is found here)
    "blocklist";    -- XEP-0191
    "offline";      -- messages kept for users who are offline
    "carbons";
    "ping";
    "posix";
}
modules_disabled = { "s2s"; "tls" }

VirtualHost "localhost"
