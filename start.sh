#!/bin/bash
# Starts the Eclipse IDE with the Quickstart plug-in and the stand-ins bundle.
# Usage: ./start.sh WORKSPACE [further Eclipse arguments, e.g. the batch import's options]
# Builds both bundles, assembles the IDE from the resolved bundles in plugin/target/runtime and runs it
# on DISPLAY (default :99).
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
WS=$(realpath -m "${1:?usage: start.sh WORKSPACE [eclipse arguments]}")
shift
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}
export MAVEN_OPTS=${MAVEN_OPTS:---sun-misc-unsafe-memory-access=allow}
(cd "$HERE" && mvn -B -q -DskipTests package)
RT=$HERE/plugin/target/runtime
cp "$HERE"/plugin/target/com.fenvavio.quickstart-*.jar "$RT"/plugins/
python3 "$HERE"/runtime/config.py "$RT"
export DISPLAY=${DISPLAY:-:99} GDK_BACKEND=x11 NO_AT_BRIDGE=1
exec "$JAVA_HOME"/bin/java --add-opens=java.base/java.lang=ALL-UNNAMED --enable-native-access=ALL-UNNAMED \
	-Xmx1g -Dosgi.framework="file:$(ls "$RT"/plugins/org.eclipse.osgi-*.jar)" \
	-cp "$(ls "$RT"/plugins/org.eclipse.equinox.launcher-*.jar)" org.eclipse.equinox.launcher.Main -install "file:$RT/" \
	-configuration "file:$RT/configuration" -data "file:$WS" -consoleLog -clean "$@"
