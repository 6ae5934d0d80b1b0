#!/usr/bin/env bash
# The start command (README, "Running the program"): builds the program and the host, then runs the program under
# Robolectric with the stand-in server and the MQTT broker on 127.0.0.1, reading typed commands on standard input.
#   stubs/host/start.sh [--port=N] [--mqtt-port=N] [--seed=FILE|none]
#   BUILD_DIR=/tmp/x stubs/host/start.sh   builds in a folder of its own (default: target)
set -eu
cd "$(dirname "$0")/../.."
dir=${BUILD_DIR:-$PWD/target}
mvn -q -B -Dbuild.dir="$dir" test-compile dependency:build-classpath \
    -Dmdep.includeScope=test -Dmdep.outputFile="$dir/host.classpath" >&2
exec java -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote --add-opens java.base/java.io=ALL-UNNAMED \
    -Xmx3g -cp "$dir/test-classes:$dir/classes:$(cat "$dir/host.classpath")" com.pelvara.host.StartCommand "$@"
