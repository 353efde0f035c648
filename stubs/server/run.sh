#!/bin/sh
# Starts the stub server (stand-in for the store and library servers) by itself: compiles its sources
# into a temporary folder and runs it with the hosts mapping. Port 80 unless one is given.
# Usage (from the repository root): sh stubs/server/run.sh [port]
dir=$(cd "$(dirname "$0")" && pwd)
out=${TMPDIR:-/tmp}/stubserver-classes
mkdir -p "$out" || exit 1
javac -nowarn -encoding UTF-8 -d "$out" "$dir"/src/stubserver/*.java || exit 1
exec java -Djdk.net.hosts.file="$dir/hosts" -Dstubserver.data="$dir/data" -cp "$out" stubserver.StubServer "$@"
