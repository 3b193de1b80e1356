#!/usr/bin/env bash
# Builds the MIDlet, makes the emulator's e: file root, starts the stand-in catalogue server of
# stubs/ on port 8765 and opens the MIDlet in the MicroEmulator window (240 x 320).
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/emulator.classpath -DincludeScope=test
mkdir -p "$HOME/.microemulator/filesystem/e:"
java stubs/catalogue/CatalogueServer.java 8765 stubs/catalogue.txt &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/localhost/8765) 2>/dev/null; do sleep 0.2; done
java -cp "target/classes:$(cat target/emulator.classpath)" org.microemu.app.Main --resizableDevice 240 320 \
  --impl org.microemu.cldc.file.FileSystem com.mframework.midlet.AppMIDlet --propertiesjad src/main/jad/Catalogue.jad
