#!/bin/bash
# Starts the stand-in XMPP server (Debian's Prosody) on 127.0.0.1:5222 for the messaging SDK
# and makes the test users 1001 and 1002 at localhost (password "secret").
# usage: start.sh [run-folder]   (default /tmp/sb-prosody); stop: kill $(cat RUNFOLDER/prosody.pid)
set -e
here=$(cd "$(dirname "$0")" && pwd)
run=${1:-/tmp/sb-prosody}
mkdir -p "$run/data" "$run/certs"
sed "s#@RUNDIR@#$run#g" "$here/prosody.cfg.lua" > "$run/prosody.cfg.lua"
if [ -f "$run/prosody.pid" ] && kill -0 "$(cat "$run/prosody.pid")" 2>/dev/null; then
    echo "prosody already running (pid $(cat "$run/prosody.pid"))"
else
    nohup prosody --config "$run/prosody.cfg.lua" > "$run/stdout.log" 2>&1 < /dev/null &
fi
for u in 1001 1002; do
    prosodyctl --config "$run/prosody.cfg.lua" register "$u" localhost secret
done
for i in $(seq 1 50); do
    if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "prosody listening on 127.0.0.1:5222"; exit 0; fi
    sleep 0.2
done
echo "prosody did not start; see $run/prosody.err and $run/stdout.log" >&2
exit 1
