#!/bin/bash
# Starts the Eclipse workbench (Debian's Eclipse 4.26 and a few Maven Central bundles) with the
# plug-in's bundle directory ($BUNDLE, by default target/classes) on workspace $1.
set -e
D=$(dirname "$(readlink -f "$0")")
H=$D/target/host P=/usr/lib/eclipse/plugins
mkdir -p $H
[ -f $H/ok ] || { for a in org.eclipse.platform:org.eclipse.swt{,.gtk.linux.$(uname -m)}:3.121.0 \
  org.osgi:org.osgi.service.{prefs:1.1.2,event:1.4.1,cm:1.6.1,component:1.5.1} \
  org.osgi:org.osgi.util.{promise:1.3.0,function:1.2.0} javax.servlet:javax.servlet-api:3.1.0 \
  org.bouncycastle:{bcpg,bcprov,bcutil}-jdk18on:1.72; do
  mvn -q dependency:copy -Dartifact=$a -DoutputDirectory=$H; done; touch $H/ok; }
B=
for j in $(ls $P/*.jar | grep -v '/org.eclipse.osgi[._][0-9s]') $H/*.jar \
  /usr/share/java/{xml-apis-ext,batik-{css,util,gui-util,i18n,constants,shared-resources},icu4j,atinject-jsr330-api,geronimo-annotation-1.3-spec,org.apache.felix.scr,commons-jxpath,jna,jna-platform,xz}.jar \
  "$(readlink -f "${BUNDLE:-$D/target/classes}")"; do
  case $j in */org.eclipse.equinox.common_*|*/org.eclipse.equinox.event_*|*/org.apache.felix.scr.jar) s=@2:start;;
    */org.eclipse.core.runtime_*) s=@start;; *) s=;; esac
  B+=reference:file:$j$s,
done
C=$(mktemp -d)
printf 'osgi.bundles=%s\nosgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n' "${B%,}" > $C/config.ini
exec java -jar $P/org.eclipse.osgi_*.jar -configuration $C -data "$1" -consoleLog
