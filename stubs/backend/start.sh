#!/bin/sh
# Starts the backend stand-in (standin.backend.BackendServer) on 127.0.0.1.
# Usage, from the checkout root after `mvn -o -q -B compile`:  stubs/backend/start.sh [port] [dataDir]
# port 0 or none = a free port; dataDir defaults to stubs/backend/data.
M2="${M2_REPO:-$HOME/.m2/repository}"
CP="target/classes:$M2/com/squareup/okhttp3/okhttp/3.14.9/okhttp-3.14.9.jar:$M2/com/squareup/okio/okio/1.17.4/okio-1.17.4.jar:$M2/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
exec java -cp "$CP" standin.backend.BackendServer "$@"
