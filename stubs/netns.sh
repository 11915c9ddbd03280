#!/usr/bin/env bash
# The project's own test hosts, not a stand-in: runs a command inside a network namespace of its
# own ("the app's side", 192.168.77.1/24), joined by a veth pair to a second namespace ("the
# gateway's side", 192.168.77.10 and .11) where two gateway stand-ins run (stubs/gateway,
# MACs ACCF2300000A at .10 and ACCF2300000B at .11; only the first answers discovery and pairing).
# No other interface, no route out. Everything it made is removed when the command ends.
# Usage: stubs/netns.sh COMMAND [ARGS...]   (as root; needs iproute2)
set -u
here=$(cd "$(dirname "$0")" && pwd)
java=${REAL_JAVA:-java}
n=$$
app=ymt-app-$n gw=ymt-gw-$n va=ymta$n vg=ymtg$n
log=${GATEWAY_LOG:-/tmp/ymt-gateway-$n.log}
[ -n "${GATEWAY_LOG:-}" ] || made_log=$log
pids=()
cleanup() {
	for p in "${pids[@]}"; do kill -CONT "$p" 2>/dev/null; kill "$p" 2>/dev/null; done
	ip netns del "$app" 2>/dev/null
	ip netns del "$gw" 2>/dev/null
	[ -z "${made_log:-}" ] || rm -f "$made_log"
}
trap cleanup EXIT
trap 'exit 143' INT TERM
mkdir -p /sdcard
ip netns add "$app" && ip netns add "$gw" || exit 1
ip link add "$va" type veth peer name "$vg" || exit 1
ip link set "$va" netns "$app" && ip link set "$vg" netns "$gw" || exit 1
ip -n "$app" addr add 192.168.77.1/24 dev "$va"
ip -n "$gw" addr add 192.168.77.10/24 dev "$vg"
ip -n "$gw" addr add 192.168.77.11/24 dev "$vg"
for ns in "$app" "$gw"; do ip -n "$ns" link set lo up; done
ip -n "$app" link set "$va" up && ip -n "$gw" link set "$vg" up
# Without a route the broadcast to 255.255.255.255 fails with "Network is unreachable".
ip -n "$app" route add default dev "$va"
for g in ACCF2300000A:192.168.77.10 ACCF2300000B:192.168.77.11; do
	ip netns exec "$gw" "$java" "$here/gateway/Gateway.java" "${g%%:*}" "${g#*:}" </dev/null >>"$log" 2>&1 &
	pids+=($!)
	for _ in $(seq 300); do grep -q "ready ${g#*:}" "$log" 2>/dev/null && break; sleep 0.1; done
done
# Tests pause the gateways (kill -STOP) to see the app cope with devices that do not answer.
export YMT_GATEWAY_PIDS="${pids[*]}"
ip netns exec "$app" "$@"
