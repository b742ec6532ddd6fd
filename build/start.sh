#!/usr/bin/env bash
# The start command (README "Start"): builds if needed, serves the feed folder DIR as the app's
# content server (stubs/feeds/serve.py on server_root's port) when --feeds is given, and starts the
# app under Robolectric (src/test/java/host/Start.java), which prints the top screen's text.
# Usage: build/start.sh [LINK-OR-CLASS] [--feeds DIR] [--seconds N] [--extra key=value ...]
set -euo pipefail
cd "$(dirname "$0")/.."
props=(); feeds=
while [ $# -gt 0 ]; do
  case $1 in
    --feeds) feeds=$(realpath "$2"); shift 2;;
    --seconds) props+=("-Dstart.seconds=$2"); shift 2;;
    --extra) props+=("-Dstart.extra.$2"); shift 2;;
    *) props+=("-Dstart.target=$1"); shift;;
  esac
done
mkdir -p target/start; rm -f target/start/screen.txt target/start/screen.png
if [ ! -e target/start/.built ] || [ -n "$(find src stubs pom.xml left-out.txt build -newer target/start/.built -print -quit)" ]; then
  mvn -B -q test-compile >target/start/build.log 2>&1 || { cat target/start/build.log; exit 1; }
  touch target/start/.built
fi
if [ -n "$feeds" ]; then
  port=$(sed -n 's#.*name="server_root">[^<]*:\([0-9]*\)<.*#\1#p' src/main/res/values/common.xml)
  python3 stubs/feeds/serve.py "$feeds" "$port" 2>target/start/feeds.log & server=$!
  trap 'kill $server' EXIT
fi
status=0
mvn -B -q surefire:test -Dtest=Start "${props[@]}" >target/start/run.log 2>&1 || status=$?
cat target/start/screen.txt 2>/dev/null || cat target/start/run.log
exit $status
