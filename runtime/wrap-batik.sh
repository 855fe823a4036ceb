#!/bin/bash
# Wraps the plain Batik jars of RUNTIME/plugins (they have no OSGi manifest) into the one bundle
# org.apache.batik.css that org.eclipse.e4.ui.css.core requires, with bnd from RUNTIME/tools.
# The plain jars move to RUNTIME/nonbundles.   Usage: wrap-batik.sh RUNTIME
set -euo pipefail
RT=${1:?runtime folder}
P=$RT/plugins
NB=$RT/nonbundles
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
if ! ls "$P"/batik-css-*.jar > /dev/null 2>&1; then
	exit 0 # wrapped already
fi
mkdir -p "$NB"
rm -f "$P"/org.apache.batik.css-*.jar
mv "$P"/batik-*.jar "$P"/xmlgraphics-commons-*.jar "$P"/xml-apis-ext-*.jar "$NB"/
for j in "$P"/animal-sniffer-annotations-*.jar; do [ -e "$j" ] && mv "$j" "$NB"/; done
VERSION=$(ls "$NB"/batik-css-*.jar | sed -E 's/.*batik-css-([0-9.]+)\.jar/\1/')
cat > "$NB"/batik.bnd <<BND
Bundle-SymbolicName: org.apache.batik.css
Bundle-Version: ${VERSION}.0
Bundle-Name: Apache Batik CSS
-classpath: $(cd "$NB" && ls batik-*.jar xmlgraphics-commons-*.jar xml-apis-ext-*.jar | paste -sd, -)
Export-Package: org.apache.batik.*;version=${VERSION}.0, org.w3c.css.sac.*;version=1.3.0, org.w3c.css.sac;version=1.3.0, \
 org.w3c.dom.svg;version=1.1.0, org.w3c.dom.smil;version=1.0.0, org.apache.xmlgraphics.*;version=2.11.0
Import-Package: !org.apache.batik.*, !org.w3c.css.sac*, !org.w3c.dom.svg, !org.w3c.dom.smil, *;resolution:=optional
-noextraheaders: true
-nouses: true
-fixupmessages: "*";is:=ignore
BND
(cd "$NB" && "$JAVA" -jar "$RT"/tools/biz.aQute.bnd-7.1.0.jar buildx -o "$P/org.apache.batik.css-${VERSION}.0.jar" batik.bnd)
