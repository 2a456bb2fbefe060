#!/usr/bin/env bash
# Starts an activity of the app in Robolectric and prints its screen after each step (see README).
set -e
cd "$(dirname "$0")"
mkdir -p target
printf '%s\n' "$@" > target/start-args.txt
mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
