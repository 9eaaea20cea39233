#!/bin/bash
# Installs MariaDB from Debian's packages when missing, starts it on 127.0.0.1:3306 and creates
# the database and user that the settings name (cxdev / cxdev / cxdev unless overridden).
# DB_RESET=1 drops the database first (CI starts from an empty schema).
set -e
DB_NAME=${DB_NAME:-cxdev}
DB_USER=${DB_USER:-cxdev}
DB_PASSWORD=${DB_PASSWORD:-cxdev}

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq mariadb-server >/dev/null
fi

if ! mysqladmin --protocol=socket -uroot status >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  [ -d /var/lib/mysql/mysql ] || mysql_install_db --user=mysql --datadir=/var/lib/mysql >/dev/null
  (mysqld_safe --user=mysql --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
  for i in $(seq 1 60); do
    mysqladmin --protocol=socket -uroot status >/dev/null 2>&1 && break
    sleep 1
  done
fi

if [ "${DB_RESET:-0}" = 1 ]; then
  mysql --protocol=socket -uroot -e "DROP DATABASE IF EXISTS \`$DB_NAME\`"
fi

mysql --protocol=socket -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
echo "MariaDB ready on 127.0.0.1:3306, database $DB_NAME"
