package com.jalreria.app.CXInstaller.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Class contained JDBC information for popular databases
 * 
 */
public class DBJdbcInfo {

  /**
   * Class containing information for a JDBC Driver
   */
  private static class JDBCInfo {
    public String name;
    public String description;
    public String url;
    public String className;
    public String jarFile;

    public JDBCInfo(String name, String description, String url, String className, String jarFile) {
      this.name = name;
      this.description = description;
      this.url = url;
      this.className = className;
      this.jarFile = jarFile;
    }
  }

  /**
   * Keyed by the short driver name; each entry's name field repeats its key, so getAllDriversName
   * returns the keys in sorted order.
   */
  private static Map<String, JDBCInfo> jdbcDrivers = new HashMap<String, JDBCInfo>();

  static {
    jdbcDrivers.put("JavaDB", new JDBCInfo("JavaDB", "Apache Derby driver", "jdbc:derby:cxprod", "org.apache.derby.jdbc.EmbeddedDriver", "JDBC_DERBY_10_10_1.jar"));
    jdbcDrivers.put("H2", new JDBCInfo("H2", "H2 driver", "jdbc:h2:cxprod", "org.h2.Driver", "JDBC_H2_1_4_182.jar"));
    jdbcDrivers.put("MySQL", new JDBCInfo("MySQL", "MYSQL JDBC driver", "jdbc:mysql://localhost:3306/cxprod", "com.mysql.jdbc.Driver", "mysql-connector-java-5.1.26-bin.jar"));
    jdbcDrivers.put("Oracle", new JDBCInfo("Oracle", "ORACLE JDBC driver","jdbc:oracle:thin:@localhost:1521:cxprod", "oracle.jdbc.driver.OracleDriver", "JDBC_ORACLE_10gR2.jar"));
    jdbcDrivers.put("SQLServer", new JDBCInfo("SQLServer", "MSSQL JDBC driver","jdbc:jtds:sqlserver://localhost:1433/cxprod", "net.sourceforge.jtds.jdbc.Driver", "JDBC_MSSQL_JTDS.jar"));
  }

  /**
   * get all JDBC drivers descriptions available, sorted
   */
  public static String[] getAllDrivers() {
    // The array is sized from the map, so one description per driver; sorting makes the order
    // independent of HashMap iteration.
    String[] drivers = new String[jdbcDrivers.size()];
    int i = 0;
    for (String name : jdbcDrivers.keySet()) {
      drivers[i++] = jdbcDrivers.get(name).description;
    }
    Arrays.sort(drivers);
    return drivers;
  }

  /**
   * get all JDBC drivers name, sorted
   */
  public static String[] getAllDriversName() {
    String[] drivers = new String[jdbcDrivers.size()];
    int i = 0;
    for (String name : jdbcDrivers.keySet()) {
      drivers[i++] = jdbcDrivers.get(name).name;
    }
    Arrays.sort(drivers);
    return drivers;
  }

  /**
   * return the JDBC driver key for the given JDBC driver description
   */
  public static String getDriverKey(String name) {
    // Matches on the description, not the key, ignoring case; a null name throws
    // NullPointerException, and an unknown description returns null.
    for (String key : jdbcDrivers.keySet()) {
      if (name.equalsIgnoreCase(jdbcDrivers.get(key).description))
        return key;
    }
    return null;
  }

  /**
   * return the JDBC driver description for the given JDBC driver key
   */
  public static String getDriverName(String nameKey) {
    // An unknown key makes get return null, so this and the other key lookups below throw
    // NullPointerException rather than returning null.
    return jdbcDrivers.get(nameKey).description;
  }

  /**
   * return the JDBC driver url for the given JDBC driver description
   */
  public static String getDriverURLForName(String name) {
    // Same description match as getDriverKey, but it returns the URL directly; null when no
    // description matches.
    for (String key : jdbcDrivers.keySet()) {
      if (name.equalsIgnoreCase(jdbcDrivers.get(key).description))
        return jdbcDrivers.get(key).url;
    }
    return null;
  }

  /**
   * return the JDBC driver url for the given JDBC key
   */
  public static String getDriverURL(String nameKey) {
    return jdbcDrivers.get(nameKey).url;
  }

  /**
   * return JDBC driver jar file name for the given JDBC driver key
   * 
   */
  public static String getDriverJAR(String nameKey) {
    return jdbcDrivers.get(nameKey).jarFile;
  }

  /**
   * return JDBC driver class name for the given JDBC driver key
   * 
   */
  public static String getDriverClassname(String nameKey) {
    return jdbcDrivers.get(nameKey).className;
  }

}
