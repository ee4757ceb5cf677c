#!/bin/bash
# Stand-in for the project's SIP server: starts Debian's Kamailio as registrar and proxy with
# digest auth on 127.0.0.1:5060 (UDP), with the configuration kamailio.cfg next to this script.
# Users are written in plain form to the run directory's users.cfg, from SIP_USERS
# ("ext:password ..."; default 1001, 1002 and 1003 with password "secret", and their secure legs
# J1001, J1002 and J1003 that a ZRTP account registers beside them).
# Usage: start.sh [run-dir]   (default /tmp/sb-kamailio); stop: kill "$(cat <run-dir>/kamailio.pid)"
set -e
HERE="$(cd "$(dirname "$0")" && pwd)"
RUN="${1:-/tmp/sb-kamailio}"
USERS="${SIP_USERS:-1001:secret 1002:secret 1003:secret J1001:secret J1002:secret J1003:secret}"
KAMAILIO="${KAMAILIO:-/usr/sbin/kamailio}"

mkdir -p "$RUN"
if [ -f "$RUN/kamailio.pid" ] && kill -0 "$(cat "$RUN/kamailio.pid")" 2>/dev/null; then
    echo "kamailio already running (pid $(cat "$RUN/kamailio.pid"))"
    exit 0
fi
cp "$HERE/kamailio.cfg" "$RUN/kamailio.cfg"
{
    echo 'event_route[htable:mod-init] {'
    for u in $USERS; do
        echo "    \$sht(users=>${u%%:*}) = \"${u#*:}\";"
    done
    echo '}'
} > "$RUN/users.cfg"

"$KAMAILIO" -c -f "$RUN/kamailio.cfg" > "$RUN/check.log" 2>&1 || { cat "$RUN/check.log"; exit 1; }
"$KAMAILIO" -DD -E -f "$RUN/kamailio.cfg" -Y "$RUN" -w "$RUN" -m 32 -M 8 > "$RUN/kamailio.log" 2>&1 &
echo $! > "$RUN/kamailio.pid"
# wait until it listens on 5060
for i in $(seq 1 50); do
    if grep -q "127.0.0.1:5060" <(ss -lun 2>/dev/null); then
        echo "kamailio started (pid $(cat "$RUN/kamailio.pid")), log $RUN/kamailio.log"
        exit 0
    fi
    sleep 0.1
done
echo "kamailio did not start:"; cat "$RUN/kamailio.log"; exit 1
