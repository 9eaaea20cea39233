package com.jalreria.framework.server.utils;

import com.jalreria.framework.shared.exceptions.CxfException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;

/**
 * java generic functions
 */public class CxfJavaUtils {
	
	
	private static Logger logger = Logger.getLogger(CxfJavaUtils.class);


/**
 * Accept all kind of object and compare with tests used in java framework for verify valid field<br>
 * @param value	the value to test
 * @return TRUE if value is NULL, an Empty string ("") or a collection not containing elements.
 */
public static boolean isValeurVide (Object value)
{
	if (value == null )
	{
		return true;
	}
	if (value instanceof String )
	{
		if ( ((String)value).trim().length() == 0 )
		{
			return true;
		}
		return false;
	}
	if (value instanceof Collection )
	{
		if ( ((Collection)value).size() == 0 )
		{
			return true;
		}
		return false;
	}

	return false;
}

/**
 * 
 * @param value
 * @return contraire de isValeurVide
 */
public static boolean isValeurNonVide ( Object value )
{
	return ! isValeurVide(value);
}

/**
 * [getBeanProperty] Navigate in structure of java objects and call the get method describe in property<br>
 * For example you can get the property "contactInfo.compte.raisonSociale" from the object profilInfo<br>
 * Catch all exceptions to avoid generating failure in parde of the code<br>
 * @param parInfo the Object root
 * @param property nested property separate by a dot
 * @return <i>java.lang.Object</i> null if no property found 
 */
public static Object getBeanProperty(Object parInfo, String property) {
	if(parInfo==null)return null;
	String leftProperty = property;
	if(property.indexOf(".")!=-1) {
		 leftProperty = property.substring(0, property.indexOf("."));
		property = property.substring(property.indexOf(".")+1);
		parInfo = getBeanProperty(parInfo, leftProperty);
		return getBeanProperty(parInfo, property);
	}
	leftProperty = leftProperty.substring(0,1).toUpperCase()+leftProperty.substring(1);
	String methodName = "get"+leftProperty;
	Object result = null;
	try {
		Method getMethod = parInfo.getClass().getMethod(methodName);
		result = getMethod.invoke(parInfo);
	} catch (Exception e) {
		if(logger.isDebugEnabled())logger.debug("getBeanProperty Exception="+e.getClass().getName()+"."+methodName+"."+e.getMessage());
	} 
	return result;
}

/**
 * [getBeanPropertyClass] Navigate in structure of java objects and call the get method describe in property <br>
 * such as {@link #getBeanProperty(Object, String)} and get the type of get result method<br>
 * For example you can get the property "contactInfo.compte.raisonSociale" from the object profilInfo<br>
 * Catch all exceptions to avoid generating failure in parde of the code<br>
 * @param parInfo the Object root
 * @param property nested property separate by a dot
 * @return <i>Class</i> or null if no property found
 */
public static Class getBeanPropertyClass(Object parInfo, String property) {
	String leftProperty = property;
	if(property.indexOf(".")!=-1) {
		 leftProperty = property.substring(0, property.indexOf("."));
		property = property.substring(property.indexOf(".")+1);
		parInfo = getBeanProperty(parInfo, leftProperty);
		return getBeanPropertyClass(parInfo, property);
	}

	leftProperty = leftProperty.substring(0,1).toUpperCase()+leftProperty.substring(1);
	String methodName = "get"+leftProperty;
	try {
		Method getMethod = parInfo.getClass().getMethod(methodName);
		return getMethod.getReturnType();
	} catch (Exception e) {
		if(logger.isDebugEnabled())logger.debug("getBeanPropertyClass Exception="+e.getClass().getName()+"."+methodName+"."+e.getMessage());
	}
	return null;
}

/**
 * [copyBeanProperty] get an attribute in an java object to affect to another java object in the same attribute<br><br>
 * dest : The destination object is modified. <i>sourceObject</i><br>
 * property : property to copy<br>
 * source : The source object is not modified<br>
 * Possible exception : On a property label error.<br>
 * For example : simple attribute : "libelle",  Info attribute : "typeProjet" or nested attribute : "personneInfo.civiliteInfo.libelle"<br>
 * @param dest the destination Object 
 * @param property property to copy
 * @param source the source Object
 */
public static void copyBeanProperty(Object dest, String property, Object source) {
	Class propClass = getBeanPropertyClass(source, property);
	Object propValue = getBeanProperty(source, property);
	setBeanPropertyValue(dest, property, propClass, propValue);
}
 /**
 * [setBeanPropertyValue] set through successive object and their interfaces, an EJB3 bean property<br>
 * Set all intermediate null object with an instance before to set the value
 * Example : <br>
 * + object contratCollectiviteFrais of type CxsContratCollectiviteFraisInfo have the attribute : fraisTauxInfo of type CxsFraisTauxInfo<br>
 * + object fraisTaux of type CxsFraisTauxInfo have the attribute : montant of type double<br>
 * * setBeanPropertyValue(contratCollectiviteFrais, "fraisTauxInfo.montant", double, new Double(0.10)) affect to fraisTaux object<br>
 * of the contratCollectiviteFrais object the value 0.10 for the double montant attribute<br>
 * @param parInfo the Object
 * @param property property to set the value
 * @param setArgClass Class type of the property to set the value
 * @param value the Object value to set 
 */
public static void setBeanPropertyValue(Object parInfo, String property, Class<?> setArgClass, Object value) {
	Object lastInfo= parInfo;
	String[] propertiesArray = property.split("[.]");
	for (int i=0; i<propertiesArray.length-1; i++)
	{ // Sequencer of attributes
		String currentProperty = propertiesArray[i];
		// An indexed property "name[n]" selects the n-th element of the returned array
		String indexProperty = null;
		if(currentProperty.indexOf("[")!=-1) {
			indexProperty = currentProperty.substring(currentProperty.indexOf("[")+1);
			indexProperty = indexProperty.substring(0, indexProperty.indexOf("]"));
			currentProperty = currentProperty.substring(0, currentProperty.indexOf("["));
		}
		String getMethodName = "get"+currentProperty.substring(0,1).toUpperCase()+currentProperty.substring(1);
		Method getMethod=null;
		try {// Try catch en cas d'utilisation d'une fonction non recens pour affecter le constructeur 
			getMethod = lastInfo.getClass().getMethod(getMethodName);
			Object resultInfo = getMethod.invoke(lastInfo);
			if(resultInfo==null) { //  Reason : not initialised object
				Class<?> returnTypeGetMethod = getMethod.getReturnType();
				String setMethodName = "s"+getMethodName.substring(1);
				
				Method setMethod = lastInfo.getClass().getMethod(setMethodName, returnTypeGetMethod);
				setMethod.invoke(lastInfo, returnTypeGetMethod.newInstance());
				resultInfo = getMethod.invoke(lastInfo);
				if(resultInfo==null) {
					if(logger.isDebugEnabled())logger.debug("setBeanPropertyValue call="+getMethodName+" return null. Can not affect a value !");
					return;
				}
			}
			// The propertyName of the object is set
			lastInfo = resultInfo;
			if(indexProperty!=null) {
				lastInfo = ((Object[])lastInfo)[Integer.parseInt(indexProperty)];
			}
		} catch (Exception e) {
			if(logger.isDebugEnabled())logger.debug("setBeanPropertyValue call="+getMethodName+" Exception="+e.getMessage());
			return;
		} 
	}
	String currentProperty = propertiesArray[propertiesArray.length-1];
	currentProperty = (currentProperty.substring(0,1).toUpperCase()+currentProperty.substring(1));
	String methodName = "set"+currentProperty;
	// append the method setter to the last objet
	try {

		
		if(currentProperty.endsWith("Info")) {
			// To have the get object in class No type in parameter !!
			String getMethodName = "get"+currentProperty;
			Method getMethod = lastInfo.getClass().getMethod(getMethodName);
			Class[] argClass = new Class[1];
			argClass[0] = getMethod.getReturnType();
			Method setMethod = lastInfo.getClass().getMethod(methodName, argClass);
			Object[] args_value= new Object[1];
			args_value[0]= value;
			setMethod.invoke(lastInfo, args_value);
		} else {
			Object[] args_value= new Object[1];
			args_value[0]= value;
			if(value!=null && !setArgClass.isAssignableFrom(value.getClass())) {
				if(setArgClass.equals(java.lang.Integer.class) && value instanceof java.lang.Long) {
					args_value[0]=((Long)value).intValue();
				}
			}
			Method setMethod = lastInfo.getClass().getMethod(methodName, setArgClass);
			setMethod.invoke(lastInfo, args_value);
		}
		
	} catch (Exception e) {
		if(logger.isDebugEnabled())logger.debug("setBeanPropertyValue call="+methodName+" Exception="+e.getMessage());
	} 
}
	
/**
 * [copyProperties] get a several attributes in an java object to affect to another java object in the same attributes<br>
 * toOBJ = Destination
 * @param fromOBJ the Object to copy
 * @param toOBJ the destination object
 * @param properties properties to copy
 * @throws CxfException 
 */
public static void copyProperties(Object fromOBJ, Object toOBJ, Collection<String> properties) throws CxfException {
	copyProperties(fromOBJ, toOBJ, properties, true);
}

/**
 * @param fromOBJ the Object to copy
 * @param toOBJ the destination object
 * @param properties properties to copy
 * @param copyNullProperties if true copy even null properties
 * @throws CxfException 
 */
public static void copyProperties(Object fromOBJ, Object toOBJ, Collection<String> properties, boolean copyNullProperties) throws CxfException {
	if(fromOBJ==null || toOBJ==null || properties ==null) return;
	try {
		for(String property :properties) {
			Method getMethod = fromOBJ.getClass().getMethod("get"+property);
			Method setMethod = toOBJ.getClass().getMethod("set"+property,getMethod.getReturnType());
			Object obj = getMethod.invoke(fromOBJ);
			if(obj==null && !copyNullProperties) continue;
			setMethod.invoke(toOBJ, obj);
		}
	} catch (Exception e) {
		if(logger.isDebugEnabled())logger.debug("copyProperties Exception="+e.getClass().getName()+","+e.getMessage());
		throw new CxfException(e.getMessage());
	} 
}

	
/**
 * [arrayFindObject]
 * if valueToFind is null then return null!
 * @param theList
 * @param property
 * @param valueToFind
 * @return Object
 */
public static Object arrayFindObject (Object[] theList, String property, String valueToFind)
{
	if (theList == null || theList.length == 0)
	{
		return null;
	}
	
	for (int i = 0; i < theList.length; i++)
	{
		Object value = getBeanProperty(theList[i], property);
		if (String.valueOf(value).equalsIgnoreCase(valueToFind))
		{
			return theList[i];
		}

	}
	
	return null;
}

/**
 * [arrayFindObject] to find in a collection the object with the value for the desired property
 * @param theCollection
 * @param property
 * @param valueToFind
 * @return <T> T : The found object or null
 */
public static <T> T arrayFindObject (Collection<T> theCollection, String property, String valueToFind)
{
	if (theCollection == null || theCollection.size() == 0)
	{
		return null;
	}
	Object value;
	for (T objCol :  theCollection)
	{
		value = getBeanProperty(objCol, property);
		if (String.valueOf(value).equalsIgnoreCase(valueToFind))
		{
			return objCol;
		}

	}
	
	return null;
}

/**
 * [contains] like [arrayFindObject] but only return TRUE or FALSE if not found
 * @param theCollection
 * @param property
 * @param valueToFind
 * @return
 */
public static boolean contains (Collection<?> theCollection, String property, Object valueToFind)
{
	if (theCollection == null || theCollection.size() == 0 || valueToFind == null)
	{
		return false;
	}
	Object value;
	for (Object objCol :  theCollection)
	{
		value = getBeanProperty(objCol, property);
		if (String.valueOf(value).equalsIgnoreCase(String.valueOf(valueToFind)))
		{
			return true;
		}

	}
	
	return false;
}

/**
 * @param leMot
 * @return an MD5 encrypted string
 */
public static String encrypt ( String leMot ) throws CxfException {
	
	// Create MD5 Hash
	return DigestUtils.md5Hex(leMot);
}

/**
 *  [encodeURIComponent] for escaping strings in javascript 
 * @param s = string
 * @return URIComponent
 */
 public static String encodeURIComponent(String s) {
	 String result;

	 try {
		 result = URLEncoder.encode(s, "UTF-8")
		 .replaceAll("\\+", "%20")
		 .replaceAll("\\%21", "!")
		 .replaceAll("\\%27", "'")
		 .replaceAll("\\%28", "(")
		 .replaceAll("\\%29", ")")
		 .replaceAll("\\%7E", "~");
	 }
	 // This exception should never occur.
	 catch (Exception e) {
		 result = s;
	 }
	 return result;
 }


 /**
  * Load content of a resource in a string.
  * @param resourceName : path + resourceName relative to this class position
  * @return
  * @throws Exception
  */
 public static String getResourceAsString(String resourceName) throws Exception {
	 String contents = "";
	 logger.debug("[getResourceAsString]");
	 
	InputStream formStream = CxfJavaUtils.class.getResourceAsStream(resourceName);
	
	int c;
	StringWriter out = new StringWriter();
	while ((c = formStream.read()) != -1) {
		out.write(c);
	}
	formStream.close();
	contents = out.toString();
	out.close();
	return contents;
 }
 
 /**
  * Load content of a file in a string.
  * @param fileName
  * @return
  * @throws Exception
  */
 public static String getFileContentAsString(String fileName) throws Exception {
	     logger.debug("[getFileContentAsString]");
	     BufferedReader br = new BufferedReader(new FileReader(fileName));
	     StringBuilder sbFile = new StringBuilder();
	     String line = "";
	     while((line = br.readLine()) != null){
	    	 sbFile.append(line).append('\n');
	     }
	     br.close();
		return sbFile.toString();
 }

 /**
  * To log a collection in the form 'value1 sep value2 sep folding string representations '
  * @param values
  * @param sep
  * @return
  */
 public static String logList(final Collection<?> values, final String sep) {
	 StringBuilder result = new StringBuilder();
	 for (final Object value : values) {
		 if (result.length() > 0) 
			 result.append(sep);
		 result.append(value);
	 }
	 return result.toString();
 }
 
 /**
  * To log an array in the form 'value1 sep value2 sep folding string representations '
  * @param values
  * @param sep
  * @return
  */
 public static String logArray(final Object[] values, final String sep) {
	 StringBuilder result = new StringBuilder();
	 for (final Object value : values) {
		 if (result.length() > 0) 
			 result.append(sep);
		 result.append(value);
	 }
	 return result.toString();
 }

 /**
	 * Replaces every occurrence of toFind in theString by toReplaceWith.<br/>
	 * Returns null if theString is null.<br/>
	 */
	public static String replace(String theString, String toFind, String toReplaceWith) {
		if (theString == null){
			return null;
		}
		StringBuilder questionParts = new StringBuilder();
		while(theString.indexOf(toFind) != -1) {
			questionParts.append(theString.substring(0,theString.indexOf(toFind)));
			questionParts.append(toReplaceWith);
			theString = theString.substring(theString.indexOf(toFind) + toFind.length());
		}
		questionParts.append(theString);
		return questionParts.toString();
	}

	
	//***************************************************
	//*
	//*              Increment a string number
	//*
	//***************************************************
	
	/**
	 * To find how to address the increment in the string<br>
	 * Locate the largest group of consecutive digits in the string.
	 * Return a map with:<br>
	 * - "prefix" : The string before the digits. The alphanumeric prefix<br>
	 * - "suffix" : The string after the digits. The alphanumeric suffix<br>
	 * - "digits" : Length of digits sequence<br>
	 * @param strValue
	 * @return
	 * @throws CxfException if the string has no digits
	 */
	public static Map<String, Object> decomposeForIncrement(String strValue) throws CxfException {
	      int startNumPos = -1, greaterStartPos = -1, greaterEndPos = -1; // positions of digit
	      // sequences in the string
	      // refStr
	      // Find interval containing the digit sequence with max length
		  int currentScannedPosition = 0;
	      for (; currentScannedPosition < strValue.length(); currentScannedPosition++) {
	          if (strValue.charAt(currentScannedPosition) < '0' || strValue.charAt(currentScannedPosition) > '9') {
	              if (startNumPos != -1) {
	                  // digit sequence is found, will check the digit sequence and
	                  // interval length
	                  if (( currentScannedPosition - startNumPos ) > (greaterEndPos - greaterStartPos)) {
	                      // digit sequence with max length, remember it
	                      greaterStartPos = startNumPos;
	                      greaterEndPos = currentScannedPosition;
	                  }
	                  startNumPos = -1;
	              }
	              continue;
	          }
	          if (startNumPos == -1) {
	              startNumPos = currentScannedPosition;
	          }
	      }
	      // check the case when digit sequence located in the end of the string
	      if (startNumPos != -1 && (strValue.length() - startNumPos) > (greaterEndPos - greaterStartPos)) {
	          greaterStartPos = startNumPos;
	          greaterEndPos = strValue.length();
	      }
	      if (greaterStartPos == -1) {
	          throw new CxfException("The next increment value has no digits : " + strValue);
	      }
	      // Try to extract the digit sequence into the integer
	      Map<String, Object> result = new HashMap<String, Object>();
	      result.put("prefix", strValue.substring(0, greaterStartPos));
	      result.put("suffix", strValue.substring(greaterEndPos));
	      result.put("digits",greaterEndPos - greaterStartPos);
	      return result;
	}
	
	/**
	 * Cette fonction travail toujours sur une longeur fixe<br>
	 * Pas de contrôle sur le préfixe, le suffixe : La cohérence de ces éléments est vérifié par l'appelant<br>
	 * -> La fonction existe pour pouvoir vérifier que le préfixe du suffixe et la longueur de la chaine sont bon<br>
	 * -> Plus rapide
	 * @param value
	 * @param prefix
	 * @param suffix
	 * @param digits
	 * @return
	 * @throws CxfException
	 */
	public static String increment(String value, String prefix, String suffix, int digits) throws CxfException {
		int curValue = Integer.parseInt(value.substring(prefix.length(), value.length()-suffix.length()));
		return increment(curValue, prefix, suffix, digits);
	}

	/**
	 * @param curValue
	 * @param prefix
	 * @param suffix
	 * @param digits
	 * @return
	 * @throws CxfException
	 */
	public static String increment(int curValue, String prefix, String suffix, int digits) throws CxfException {
		StringBuilder newValue = new StringBuilder();
		curValue++;
		newValue.append(curValue);
		while (newValue.length()<digits) {
			newValue.insert(0, "0");
		}
		newValue.insert(0, prefix);
		newValue.append(suffix);
		return newValue.toString();
	}

	/**
	 * @return the computer_name the laptop name
	 * @throws CxfException
	 */
	public static String getComputerName() throws CxfException {
		try {
			String computername = java.net.InetAddress.getLocalHost().getHostName();
			return computername;
		} catch (Exception e) {
			logger.warn("[getComputerName] "+e.getMessage());
			return "Unknown host";
		}
	}
	 
 	/**
	 * @throws CxfException
	 */
	public static Set<String> getLocalAddresses() throws CxfException {
 	 Set<String> localAddresses = new HashSet<String>();
		try {
			localAddresses.add(java.net.InetAddress.getLocalHost().getHostAddress());	    
		    for (java.net.InetAddress inetAddress : java.net.InetAddress.getAllByName("localhost")) {
		    	localAddresses.add(inetAddress.getHostAddress());
		    }
		} catch (Exception e) {
			throw new CxfException("Unable to lookup local addresses");
		}
		if(logger.isDebugEnabled())logger.debug("[getLocalAddresses] "+localAddresses);
		return localAddresses;
 	}
 
 	 /**
 	 * @return the windows usename or linux username
 	 */
 	public static String getComputerUser() {
		return System.getProperty("user.name");
 	}
 	 
	 public static void main(String[] args) {
		 try {
			System.out.println(CxfJavaUtils.getComputerName()+"."+CxfJavaUtils.getComputerUser());
		} catch (CxfException e) {
			e.printStackTrace();
		}
	 }

	 /**
	  * @param str1
	  * @param str2
	  * @return true if Strings are not equal
	  */
	public static boolean notEquals(String str1, String str2) {
		return		(str1 == null && str2 != null)
		  		||	(str1 != null && str2 == null)
		  		||	(	str1 != null
		  		&& str1.equals(str2) == false);
		
	}
	
	/**
	 * @return true if the OS is a type Windows.
	 */
	public static boolean isWindows(){
 
		String os = System.getProperty("os.name").toLowerCase();
		//windows
	    return (os.indexOf( "win" ) >= 0); 
	}


	/**
	 * @return true if the OS is a type Mac.
	 */
	public static boolean isMac(){
		String os = System.getProperty("os.name").toLowerCase();
	    //Mac
	    return (os.indexOf( "mac" ) >= 0); 
	}
}
