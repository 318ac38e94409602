#!/usr/bin/env bash
# Starts the app under Robolectric, its host here: builds it, then runs standin.Start, which starts the
# stand-ins (broker, server, units), opens the launcher activity and takes a user's actions from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -ntp test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" org.junit.runner.JUnitCore standin.Start
