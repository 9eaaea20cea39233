#!/bin/bash
# Starts the install wizard (InstallWizard) on a virtual display (Xvfb).
#   bash scripts/start-installer.sh [RUN_DIR]      (default RUN_DIR: target/installer-run)
# Installs Debian's xvfb and GTK 3 (for SWT) when missing, builds the wizard, the WAR and the realms,
# and lays out RUN_DIR the way the wizard and its doInstall expect it:
#   RUN_DIR/installer/   jalreria.jar and lib/ (the wizard), LICENCE.txt (its licence page), chronolist.war,
#                        install/apache-tomcat-7.0.53-x64.zip (the zip name the code asks for on
#                        Linux; it holds the Tomcat 9 of the root pom (tomcat.version) from Maven Central,
#                        unpacked as apache-tomcat-<version>),
#                        common/ (jalreriaTomcat.jar = the realms, commons-codec-1.6.jar,
#                        commons-logging-1.1.1.jar) and common/jdbc/mysql-connector-java-5.1.26-bin.jar
#                        (the MySQL driver file name the code names; it holds MySQL Connector/J)
#   RUN_DIR/HOME/        the install folder the wizard proposes
#   RUN_DIR/jdk/         the running JDK, with the jre/ folder the wizard checks (jre -> JAVA_HOME)
# The display is :99 unless INSTALLER_DISPLAY says otherwise; the wizard's log is
# RUN_DIR/installer/log.txt.
set -e
cd "$(dirname "$0")/.."
ROOT=$PWD
RUN_DIR=$(realpath -m "${1:-$ROOT/target/installer-run}")
DISP=${INSTALLER_DISPLAY:-:99}
TOMCAT_VERSION=$(sed -n 's:.*<tomcat.version>\(.*\)</tomcat.version>.*:\1:p' pom.xml)
MYSQL_VERSION=$(sed -n 's:.*<mysql.version>\(.*\)</mysql.version>.*:\1:p' pom.xml)
DEP_PLUGIN=org.apache.maven.plugins:maven-dependency-plugin:3.6.1

missing=""
for p in xvfb libgtk-3-0; do
  dpkg -s $p >/dev/null 2>&1 || missing="$missing $p"
done
if [ -n "$missing" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq $missing >/dev/null
fi

mvn -B -q -DskipTests package -pl 002_jalreria,004_tomcat,001_chronolist -am

W=$RUN_DIR/installer
mkdir -p "$W/lib" "$W/install" "$W/common/jdbc" "$RUN_DIR/HOME" "$RUN_DIR/jdk"
cp 002_jalreria/target/jalreria-*.jar "$W/jalreria.jar"
cp 002_jalreria/target/lib/*.jar "$W/lib/"
cp 002_jalreria/src/main/resources/LICENCE.txt "$W/"
cp 001_chronolist/target/chronolist-*.war "$W/chronolist.war"
cp 004_tomcat/target/tomcat-realms-*.jar "$W/common/jalreriaTomcat.jar"

# fetch GROUP:ARTIFACT:VERSION[:TYPE] DESTINATION_FILE (from Maven Central, through ~/.m2)
fetch() {
  if [ ! -f "$2" ]; then
    local tmp; tmp=$(mktemp -d)
    mvn -B -q -N $DEP_PLUGIN:copy -Dartifact="$1" -DoutputDirectory="$tmp"
    mv "$tmp"/* "$2"
    rmdir "$tmp"
  fi
}
fetch org.apache.tomcat:tomcat:$TOMCAT_VERSION:zip "$W/install/apache-tomcat-7.0.53-x64.zip"
fetch mysql:mysql-connector-java:$MYSQL_VERSION "$W/common/jdbc/mysql-connector-java-5.1.26-bin.jar"
fetch commons-codec:commons-codec:1.6 "$W/common/commons-codec-1.6.jar"
fetch commons-logging:commons-logging:1.1.1 "$W/common/commons-logging-1.1.1.jar"

JAVA_BIN=$(readlink -f "$(command -v java)")
ln -sfn "$(dirname "$(dirname "$JAVA_BIN")")" "$RUN_DIR/jdk/jre"

XVFB_PID=""
if [ ! -e "/tmp/.X${DISP#:}-lock" ]; then
  Xvfb "$DISP" -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 &
  XVFB_PID=$!
  sleep 2
fi
echo "Install wizard on display $DISP; run folder $RUN_DIR"
echo "On its first page: JDK folder $RUN_DIR/jdk, Tomcat folder $RUN_DIR/HOME/apache-tomcat-$TOMCAT_VERSION"
cd "$W"
status=0
DISPLAY=$DISP GDK_BACKEND=x11 java -cp "$W/jalreria.jar:$W/lib/*" com.jalreria.app.CXInstaller.wizard.InstallWizard || status=$?
[ -n "$XVFB_PID" ] && kill "$XVFB_PID"
exit $status
