#!/bin/sh
# Starts the app as its user starts it, in Robolectric (its host here): SplashActivity opens the
# main screen, which fetches the promoted apps from the stand-in server (stubs/appserver, served on
# localhost:8099 as res/values/strings.xml's apps_url says), and prints what the main screen shows.
set -e
cd "$(dirname "$0")/.."
python3 -m http.server 8099 --bind localhost --directory stubs/appserver >/dev/null 2>&1 &
SERVER=$!
trap 'kill $SERVER' EXIT
mvn -B -ntp -q test -Dtest=MainScreenLauncher -Dsurefire.failIfNoSpecifiedTests=false
