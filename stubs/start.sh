#!/bin/bash
# Starts the local stand-ins for the program's outside servers (not the vendor's servers):
#  - FTP  (update server): stubs/FtpStandIn.java serving stubs/ftp-root on 127.0.0.1:21
#  - HTTP (the vendor's web server, reached through the program's proxy setting 127.0.0.1:8080):
#    stubs/HttpStandIn.java serving stubs/ftp-root/public_html on 127.0.0.1:8080
#  - mail (SMTP): GreenMail standalone (com.icegreen:greenmail-standalone, from Maven Central),
#    SMTP on 127.0.0.1:25, IMAP 127.0.0.1:3143 and POP3 127.0.0.1:3110 to read what arrived,
#    its API on http://127.0.0.1:8025/api/
#  - registration server (SSL, object streams): stubs/RegisterStandIn.java on 127.0.0.1:26674, answering
#    the company check from the local estimatordb (needs MySQL Connector/J) and refusing every
#    registration; it writes the trust store the program reads
#    into the run folder $RUN_FOLDER (default: the README's run/)
# Ports 21 and 25 are the ones the program's code uses; binding them needs root.
# Idempotent: a stand-in already listening is left running. Logs and pids in $STATE.
set -u
HERE="$(cd "$(dirname "$0")" && pwd)"
STATE="${STUBS_STATE:-/tmp/estimator-stubs}"
GM_VERSION=1.6.15
GM_JAR="$HOME/.m2/repository/com/icegreen/greenmail-standalone/$GM_VERSION/greenmail-standalone-$GM_VERSION.jar"
CJ_JAR="$HOME/.m2/repository/mysql/mysql-connector-java/5.1.49/mysql-connector-java-5.1.49.jar"
RUN_FOLDER="${RUN_FOLDER:-$HERE/../run}"
mkdir -p "$STATE"

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# start <name> <port> <command...>: runs the command detached unless the port already answers
start() {
    local name=$1 port=$2; shift 2
    if listening "$port"; then
        echo "$name: already listening on 127.0.0.1:$port (pid $(cat "$STATE/$name.pid" 2>/dev/null || echo '?'))"
        return 0
    fi
    setsid nohup "$@" >"$STATE/$name.log" 2>&1 </dev/null &
    echo $! >"$STATE/$name.pid"
    for _ in $(seq 1 60); do
        if listening "$port"; then echo "$name: started on 127.0.0.1:$port (pid $(cat "$STATE/$name.pid"))"; return 0; fi
        kill -0 "$(cat "$STATE/$name.pid")" 2>/dev/null || break
        sleep 0.5
    done
    echo "$name: FAILED to listen on 127.0.0.1:$port, see $STATE/$name.log" >&2
    return 1
}

rc=0
start ftp 21 java "$HERE/FtpStandIn.java" "$HERE/ftp-root" 21 || rc=1
start http 8080 java "$HERE/HttpStandIn.java" "$HERE/ftp-root/public_html" 8080 || rc=1

if [ ! -f "$GM_JAR" ]; then
    (cd "${TMPDIR:-/tmp}" && mvn -q dependency:get -Dartifact=com.icegreen:greenmail-standalone:$GM_VERSION) || { echo "mail: cannot fetch GreenMail" >&2; exit 1; }
fi
start mail 25 java -Dgreenmail.setup.smtp -Dgreenmail.setup.test.imap -Dgreenmail.setup.test.pop3 \
    -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.auth.disabled \
    -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=8025 -jar "$GM_JAR" || rc=1

if [ ! -f "$CJ_JAR" ]; then
    (cd "${TMPDIR:-/tmp}" && mvn -q dependency:get -Dartifact=mysql:mysql-connector-java:5.1.49) || { echo "register: cannot fetch Connector/J" >&2; exit 1; }
fi
mkdir -p "$RUN_FOLDER"
start register 26674 java -cp "$CJ_JAR" "$HERE/RegisterStandIn.java" "$RUN_FOLDER" 26674 || rc=1

echo "ports: FTP 21 (served folder $HERE/ftp-root), HTTP 8080 (its public_html); SMTP 25, IMAP 3143, POP3 3110, API 8025; registration 26674 (all 127.0.0.1)"
echo "read mail: curl -s -u 'RECIPIENT:any' pop3://127.0.0.1:3110/1   (users: curl -s http://127.0.0.1:8025/api/user)"
exit $rc
