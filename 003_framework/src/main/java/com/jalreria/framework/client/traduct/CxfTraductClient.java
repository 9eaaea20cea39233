package com.jalreria.framework.client.traduct;

import com.jalreria.framework.shared.CxfSharedUtils;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.NumberFormat;
import com.smartgwt.client.i18n.SmartGwtMessages;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CxfTraductClient {

	private static SmartGwtMessages standardMessages = GWT.create(SmartGwtMessages.class);

	/**
	 * One static map for the whole client; setMessages replaces it entirely, addMessage overwrites
	 * an existing key.
	 */
	private static Map<String, String> messages = new HashMap<String, String>();

	/**
	 * 
	 * @return the standard traductions
	 */
	public static SmartGwtMessages getStandardMessages() {
		return standardMessages;
	}

	/**
	 * Replace the stored translation by a new set of "[key, traduction]"
	 * 
	 * @param specMap
	 */
	public static void setMessages(Map<String, String> specMap) {
		messages.clear();
		// A null map leaves the store empty rather than failing.
		if (specMap!=null) messages.putAll(specMap);
	}

	/**
	 * Add a key with its related traduction to the stored translation
	 * 
	 * @param key
	 * @param value
	 */
	public static void addMessage(String key, String value) {
		messages.put(key, value);
	}

	/**
	 * Check the existence of a traduction for a key
	 * 
	 * @param key
	 * @return
	 */
	public static boolean existsKey(String key) {
		if (messages.containsKey(key)) return true;
		return false;
	}

	/**
	 * Get the traduction for a key with a default value. We suppose there is no parameters in value.
	 * 
	 * @param key
	 */
	public static String getKeyWithDefaultValue(String key, String defaultValue) {
		if (messages.containsKey(key)) return messages.get(key);
		return defaultValue;
	}

	/**
	 * Get the traduction for a key. If not traduction is find, we use the key itself.
	 * 
	 * @param key
	 */
	public static String getString(String key) {
		// A missing key comes back as the key itself, so callers always get a non-null string for
		// a non-null key.
		if (messages.containsKey(key)) return messages.get(key);
		return key;
	}

	
	
	/**
	 * Get a traduction with ONE parameter. If not traduction is find, we use the key itself. Parameters in traductions are:
	 * <p> - defined by {0} or more
	 * <p> - in any order For example Hi my {1} is {0}
	 * <p>example: MyObject=new traduction is {0}
	 * <p> MyOject({0} = 12) gives new traduction is 12
	 * 
	 * @param key
	 */
	public static String getString(String key, String parameter0) {
		return doFormat(getString(key), new Object[] {parameter0});
	}

	
	/**
	 * Get a traduction with TWO parameters. See getString((String key, String parameter0) for more explanation.
	 * @param key
	 */
	public static String getString(String key, String parameter0, String parameter1) {
		return doFormat(getString(key), new Object[] {parameter0, parameter1});
	}

	/**
	 * Get a traduction with THREE parameters. See getString((String key, String parameter0) for more explanation.
	 * @param key
	 */
	public static String getString(String key, String parameter0, String parameter1, String parameter2) {
		return doFormat(getString(key), new Object[] {parameter0, parameter1, parameter2});
	}


	/**
	 * From a valueMapKey You can have several time the same value but in any case key are differents.
	 *  
	 * {@link #getValueMapValue(String,String)}
	 * 
	 * @param valueMapKey the key for which a valueMap is associated
	 * @return ordered set of keys, value [[0, value0], [1, value1], ... ]
	 */
	public static LinkedHashMap<String, String> getValueMap(String valueMapKey) {
		LinkedHashMap<String, String> resultValues = new LinkedHashMap<String, String>();

		String key = valueMapKey;
		// Accepts both "x" and "x.values"; a null valueMapKey throws here.
		if (!valueMapKey.endsWith(".values")) key = key+".values";
		
		// An unknown key gives an empty map, never one holding the key text.
		if (!existsKey(key)) return resultValues; 
		
		// Entries are keyed by position, e.g. "a, b" gives {"0"="a", "1"="b"}.
		String[] allValues = getString(key).split(",");
		for (int i = 0; i<allValues.length; i++) {
			resultValues.put(String.valueOf(i), allValues[i].trim());
		}
		return resultValues;
	}

	
	/**
	 * Get the value in the map. Value is translated
	 * 
	 * @param value = the position in the valueMap list
	 * @param key = the key for the valueMap
	 * @return
	 */
	public static String getValueMapValue(int value, String key) {
		// Unlike getValueMap, the key must not already end with ".values".
		if (key==null || key.trim().equals("")) return null;
		// Negative positions come back as their own number, e.g. -1 gives "-1".
		if (value<0) return String.valueOf(value);
		String strValues = getString(key+".values");
		// A missing key splits the key text itself, and a position past the last entry throws
		// ArrayIndexOutOfBoundsException.
		String[] values = strValues.split(",");
		return values[value].trim();
	}
	
	public static String getValueMapValue(String value, String key) {
		// Throws NumberFormatException on a non-numeric or null value.
		return getValueMapValue(Integer.parseInt(value), key);
	}
	
	public static String doFormat(String format, Object[] arguments) {
	    for (int i = 0; i < arguments.length; i++) {
	      String delim = "{" + i + "}";
	      // replace already substitutes every occurrence, so one pass per placeholder is enough.
	      if (format.contains(delim)) {
	        // A null argument is written as "null".
	        format = format.replace(delim, String.valueOf(arguments[i]));
	      }
	    }

	    return format;
	}
	
	/**
	 * @param value
	 * @param nbDecimal
	 * @return
	 */
	public static String formatDouble(double value, int nbDecimal) {
	    
		NumberFormat numberFormat = getNumberFormat(nbDecimal);
		return numberFormat.format(value);
	}
	
	public static NumberFormat getNumberFormat(int nbDecimals) {
		String decimals = "";
	    // Builds one zero per decimal, e.g. 2 gives "#,##0.00"; with 0 the pattern has no decimal
	    // point.
	    for (int i=0; i<nbDecimals; i++) decimals+="0";
		String format = "#,##0"+(nbDecimals>0 ? "."+decimals : "");

		NumberFormat numberFormat = NumberFormat.getFormat(format);
		return numberFormat;
	}
	
	/**
	 * Build the title of a property. For a simple field, the title followed by the fieldName (or the fieldName alone if title is null).
	 * For an alias field, the title followed by the translated object name. Add "*" if required is true.
	 * @param title
	 * @param fieldName
	 * @param required
	 * @return
	 */
	public static String getDSPropertyName(String title, String fieldName, boolean required) {
		String newTitle;
		
		// Without an underscore the field is simple; a null fieldName throws here.
		if (!fieldName.contains("_")) {
			// Champ simple ==> C'est le titre
			newTitle =  (title!=null ? title+"("+fieldName+")" : fieldName) + (required ? " *" : "");
		}
		else {
			// C'est un champ avec un alias : <nom du lien alias>_<champ de l'alias>
			String[] arr = fieldName.split("[_]");
			// Alias
			String[] prefixes = arr[0].split("[$]");
			
			
			// Only the last "$" segment names the object type; the first segment is shown as a
			// prefix when there are several.
			String objectNameKey = CxfSharedUtils.getObjectNameForPrefix(prefixes[prefixes.length-1]);
			
			if (objectNameKey==null) {
				newTitle = title+" ("+fieldName+")" + (required ? " *" : "");
			}
			else {
				// A second part other than "id" selects a sub-key, e.g. "p_name" looks up
				// objectKey.name; with more than two parts the bare object key is used.
				newTitle = title +" (" + (prefixes.length>1 ? prefixes[0]+" " : "")+ getString(objectNameKey + ((arr.length==2)  && !arr[1].equals("id")  ?  "."+arr[1]  : ""))   + ")" +  (required ? " *" : "");
			}
		}
		return newTitle;
	}

	
	
}
