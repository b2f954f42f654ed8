#!/bin/bash
# Starts the clip player example: the program logged in to the stand-in server, as ../../run.sh starts
# it, with this example's bundle beside it, which opens a shell playing the seeded alert clip.
#   005_clipplayer/example/run.sh [user [password]]      (after a build: mvn -B verify)
set -euo pipefail
cd "$(dirname "$0")/../.."
OUT=005_clipplayer/example/target
rm -rf "$OUT"
mkdir -p "$OUT/bundle"
javac -nowarn -d "$OUT/bundle" -cp "026_client/target/plugins/*" $(find 005_clipplayer/example/src -name '*.java')
cp -r 005_clipplayer/example/META-INF 005_clipplayer/example/plugin.xml "$OUT/bundle"
java 026_client/tools/Assemble.java 026_client/target/plugins "$OUT/configuration" com.obmenix.isxc.client.application \
  "reference:file:$PWD/$OUT/bundle/" >/dev/null
ISXC_CONFIGURATION="$PWD/$OUT/configuration" exec ./run.sh "$@"
