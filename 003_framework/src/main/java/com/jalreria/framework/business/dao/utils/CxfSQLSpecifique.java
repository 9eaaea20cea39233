/*
 * Supplies SQL fragments that differ between database types, keyed by an integer type code from 1
 * to 6. getInstance creates one shared instance per code on first use. Each method branches on
 * that code and throws CxfException for a code it does not handle. The date and concatenation
 * helpers accept all six codes, while the identity and table-existence queries accept only three.
 */
package com.jalreria.framework.business.dao.utils;

import com.jalreria.framework.shared.exceptions.CxfException;

import java.util.HashMap;
import java.util.Map;

public class CxfSQLSpecifique {

 //---------------------------------------------------------------------------
 // Proprietes
 //---------------------------------------------------------------------------

 private int dbType = 1;

 //---------------------------------------------------------------------------
 // Constructeur
 //---------------------------------------------------------------------------

 private CxfSQLSpecifique(int dbType) {
  this.dbType = dbType;
 }

 private static Map<Integer, CxfSQLSpecifique> instances = new HashMap<Integer, CxfSQLSpecifique>();

 /**
  * Synchronized so that concurrent callers asking for the same code get a single cached instance.
  * The map is never cleared, so one instance stays per distinct code, including codes that the
  * methods later reject.
  */
 public static synchronized CxfSQLSpecifique getInstance(int dbType) {
  Integer key = new Integer(dbType);
  CxfSQLSpecifique value = instances.get(key);
  if (value == null) {
   value = new CxfSQLSpecifique(dbType);
   instances.put(key, value);
  }
  return value;
 }

 //---------------------------------------------------------------------------
 // Fonctions
 //---------------------------------------------------------------------------

 public String getSelectForDateTime() throws CxfException {
  if (dbType == 3) {
   return "select NOW()";
  } else if (dbType == 1) {
   return "select systimestamp from dual";
  } else if (dbType == 2) {
   return "select GETDATE()";
  } else if (dbType == 5) {
   return "VALUES CURRENT_TIMESTAMP";
  } else if (dbType == 6) {
   return "SELECT CURRENT_TIMESTAMP()";
  } else if (dbType == 4) {
   return "select current timestamp";
  } else {
   throw new CxfException("Unsupported");
  }
 }

 /**
  * Codes 5 and 6 return the same query as getSelectForDateTime.
  */
 public String getSelectForDateTimeUTC() throws CxfException {
  if (dbType == 3) {
   return "select UTC_TIMESTAMP()";
  } else if (dbType == 1) {
   return "select SYS_EXTRACT_UTC(systimestamp) from dual";
  } else if (dbType == 2) {
   return "select GETUTCDATE()";
  } else if (dbType == 5) {
   return "VALUES CURRENT_TIMESTAMP";
  } else if (dbType == 6) {
   return "SELECT CURRENT_TIMESTAMP()";
  } else if (dbType == 4) {
   return "select GETUTCDATE()";
  } else {
   throw new CxfException("Unsupported");
  }
 }

 /**
  * Only code 2 gives an operator different from the other codes.
  */
 public String getConcatenateOperator() throws CxfException {
  if (dbType == 3) {
   return "||";
  } else if (dbType == 1) {
   return "||";
  } else if (dbType == 2) {
   return "++";
  } else if (dbType == 5) {
   return "||";
  } else if (dbType == 6) {
   return "||";
  } else if (dbType == 4) {
   return "||";
  } else {
   throw new CxfException("Unsupported");
  }
 }

 public String getSelectForCodeAuto(String nomTable, String nomChamp) throws CxfException {
  StringBuffer scriptBuffer = new StringBuffer();
  if (dbType == 2 || dbType == 4) {
   scriptBuffer.append("Select ");
   scriptBuffer.append(nomChamp);
   scriptBuffer.append(" as CODEAUTO from ");
   scriptBuffer.append(nomTable);
   scriptBuffer.append(" where ");
   scriptBuffer.append(nomChamp);
   scriptBuffer.append("=@@IDENTITY");
  } else if (dbType == 1) {
   scriptBuffer.append("Select ");
   scriptBuffer.append(nomTable);
   scriptBuffer.append("_seq.currval as CODEAUTO from dual");
  } else {
   throw new CxfException("[getCodeAuto] Unknown database type");
  }
  return scriptBuffer.toString();
 }

 /**
  * Builds a count query whose NBTABLE column holds the number of matching tables. Only codes 1, 2
  * and 4 are handled.
  */
 public String getTesterExistence(String nomTable) throws CxfException {
  StringBuffer scriptBuffer = new StringBuffer();
  if (dbType == 2) {
   scriptBuffer.append("Select count(*) as NBTABLE ");
   scriptBuffer.append("from dbo.sysobjects ");
   scriptBuffer.append("where dbo.sysobjects.type='U' ");
   scriptBuffer.append("and dbo.sysobjects.name='");
   // Single quotes are doubled so the name stays inside the literal, so O'NEIL becomes 'O''NEIL'.
   // A null name becomes the text null.
   scriptBuffer.append(String.valueOf(nomTable).replace("'", "''"));
   scriptBuffer.append("'");
  } else if (dbType == 4) {
   scriptBuffer.append("Select count(*) as NBTABLE ");
   scriptBuffer.append("from systable ");
   scriptBuffer.append("where table_type='BASE' ");
   scriptBuffer.append("and table_name='");
   scriptBuffer.append(String.valueOf(nomTable).replace("'", "''"));
   scriptBuffer.append("'");
  } else if (dbType == 1) {
   scriptBuffer.append("select count(*) as NBTABLE ");
   scriptBuffer.append("from sys.user_objects ");
   scriptBuffer.append("where object_type='TABLE' ");
   scriptBuffer.append("and object_name='");
   scriptBuffer.append(String.valueOf(nomTable).replace("'", "''"));
   scriptBuffer.append("'");
  } else {
   throw new CxfException("[getTesterExistence] Unknown TABLE");
  }
  return scriptBuffer.toString();
 }

}
