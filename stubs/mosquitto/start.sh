#!/usr/bin/env bash
# Starts the panel's local MQTT broker (Debian's mosquitto) on 127.0.0.1:1884 in the background.
# Idempotent: does nothing when the broker it started is still running. Runtime files go to
# $MOSQUITTO_RUN_DIR (default /tmp/panel-mosquitto).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
run="${MOSQUITTO_RUN_DIR:-/tmp/panel-mosquitto}"
mkdir -p "$run"
if [ -s "$run/mosquitto.pid" ] && kill -0 "$(cat "$run/mosquitto.pid")" 2>/dev/null; then
  exit 0
fi
if (exec 3<>/dev/tcp/127.0.0.1/1884) 2>/dev/null; then
  echo "127.0.0.1:1884 is already served by another process" >&2
  exit 0
fi
{
  cat "$here/mosquitto.conf"
  echo "pid_file $run/mosquitto.pid"
  echo "log_dest file $run/mosquitto.log"
  echo "user $(id -un)"
} > "$run/mosquitto.conf"
rm -f "$run/mosquitto.pid"
/usr/sbin/mosquitto -d -c "$run/mosquitto.conf"
for _ in $(seq 50); do
  [ -s "$run/mosquitto.pid" ] && exit 0
  sleep 0.1
done
echo "mosquitto did not start, see $run/mosquitto.log" >&2
exit 1
