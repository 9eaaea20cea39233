#!/bin/bash
# Builds the WAR and starts it in Tomcat 9 (the org.apache.tomcat:tomcat zip from Maven Central) on
# the local MariaDB: MariaDB installed/started and the database created (scripts/mariadb.sh), the
# schema created or updated by the changelogs of the framework and the application, the realm of
# 004_tomcat and the MySQL driver in Tomcat's lib folder, the WAR unpacked at /chronolist (its realm
# on the cxdev user).
# Runs Tomcat in the foreground (Ctrl-C stops it); HTTP port: $HTTP_PORT (default 8080).
set -e
cd "$(dirname "$0")/.."
ROOT=$(pwd)
HTTP_PORT=${HTTP_PORT:-8080}
TOMCAT_VERSION=$(sed -n 's:.*<tomcat.version>\(.*\)</tomcat.version>.*:\1:p' pom.xml)
MYSQL_VERSION=$(sed -n 's:.*<mysql.version>\(.*\)</mysql.version>.*:\1:p' pom.xml)
TOMCAT_DIR="$ROOT/target/tomcat"
CATALINA_HOME="$TOMCAT_DIR/apache-tomcat-$TOMCAT_VERSION"

bash scripts/mariadb.sh
mvn -B -q install -DskipTests
mvn -B -q -pl 001_chronolist liquibase:update@cxf liquibase:update@app

if [ ! -x "$CATALINA_HOME/bin/catalina.sh" ]; then
  mvn -B -q dependency:unpack -Dartifact=org.apache.tomcat:tomcat:$TOMCAT_VERSION:zip -DoutputDirectory="$TOMCAT_DIR"
  chmod +x "$CATALINA_HOME"/bin/*.sh
  rm -rf "$CATALINA_HOME"/webapps/*
fi
mvn -B -q dependency:copy -Dartifact=mysql:mysql-connector-java:$MYSQL_VERSION -DoutputDirectory="$CATALINA_HOME/lib"
cp 004_tomcat/target/tomcat-realms-1.0-SNAPSHOT.jar "$CATALINA_HOME/lib/"
sed -i "s/port=\"[0-9]*\" protocol=\"HTTP\/1.1\"/port=\"$HTTP_PORT\" protocol=\"HTTP\/1.1\"/" "$CATALINA_HOME/conf/server.xml"
rm -rf "$CATALINA_HOME/webapps/chronolist" "$CATALINA_HOME/webapps/chronolist.war"
# the WAR unpacked and its realm given the cxdev user, as the install wizard gives it the user of its pages
mkdir "$CATALINA_HOME/webapps/chronolist"
(cd "$CATALINA_HOME/webapps/chronolist" && jar xf "$ROOT/001_chronolist/target/chronolist-1.0-SNAPSHOT.war")
sed -i -e 's/connectionName="acsadmin"/connectionName="cxdev"/' -e 's/connectionPassword="acs"/connectionPassword="cxdev"/' \
  "$CATALINA_HOME/webapps/chronolist/META-INF/context.xml"

echo "Starting Tomcat $TOMCAT_VERSION: http://127.0.0.1:$HTTP_PORT/chronolist (log: $CATALINA_HOME/logs)"
exec "$CATALINA_HOME/bin/catalina.sh" run
