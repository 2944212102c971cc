#!/bin/sh
# Starts CALDEBEX: builds it, starts the score-server stand-in on loopback, then the MIDlet in
# MicroEmulator's window (under Xvfb when there is no display). The JAD points Score-URL at the
# stand-in. SCORE_PORT picks its port (8090).
set -e
cd "$(dirname "$0")"
PORT=${SCORE_PORT:-8090}
mvn -q -DskipTests package dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
printf 'MIDlet-Name: CALDEBEX\nScore-URL: http://127.0.0.1:%s/\n' "$PORT" > target/caldebex.jad
java -cp target/classes scoreserver.ScoreServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
RUN="java -cp target/classes:$(cat target/classpath.txt) org.microemu.app.Main --appclassloader system --resizableDevice 128 128 caldeBex.CaldeBex --propertiesjad target/caldebex.jad"
if [ -z "$DISPLAY" ]; then
    command -v xvfb-run >/dev/null || { apt-get update && apt-get install -y xvfb; }
    RUN="xvfb-run -a -s '-screen 0 640x480x24' $RUN"
fi
eval "$RUN"
