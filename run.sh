#!/bin/bash
# Starts the stand-in central server on this machine, then the client logged in to it.
#   ./run.sh [user [password]]      default: admin admin (the seed's administrator)
# Build first: mvn -B verify (or mvn -B install -DskipTests). The port is ISXC_PORT (default 18080).
# ISXC_CONFIGURATION is another configuration folder to start with (the clip player example's).
# With ISXC_SSL=1 both sides talk https: the server on its self-signed key, the client with -ssl.
# A restart of the client (exit code 23) starts it, and its login, again.
set -uo pipefail
cd "$(dirname "$0")"
PORT=${ISXC_PORT:-18080}
USERNAME=${1:-admin}
PASSWORD=${2:-$USERNAME}
java -cp "stubs/server/target/classes:stubs/server/target/lib/*" com.obmenix.isxc.stubs.server.CentralServer "$PORT" ${ISXC_SSL:+--ssl} &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for _ in $(seq 1 100); do
  (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
  sleep 0.1
done
LAUNCHER=$(ls 026_client/target/plugins/org.eclipse.equinox.launcher-*.jar | head -n1)
while :; do
  java -jar "$LAUNCHER" -configuration "${ISXC_CONFIGURATION:-$PWD/026_client/target/configuration}" -data "$PWD/026_client/target/workspace" \
    -consoleLog -nosplash -clearPersistedState -server 127.0.0.1 -port "$PORT" -username "$USERNAME" -userpassword "$PASSWORD" ${ISXC_SSL:+-ssl}
  RC=$?
  [ $RC -eq 23 ] || break
done
exit $RC
