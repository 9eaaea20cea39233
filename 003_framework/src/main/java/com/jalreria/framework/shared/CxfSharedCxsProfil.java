/*
 * Converts a profile's date format, timezone and six display options to and from one
 * comma-separated text of key=value pairs. implode always writes all eight keys in a fixed order
 * and leaves a value empty when it is missing. explode reads the pairs back in any order and sets
 * the matching profile fields.
 */
package com.jalreria.framework.shared;

import com.jalreria.framework.shared.info.CxsProfilInfo;

import java.util.Map;

public class CxfSharedCxsProfil {
	
	private static final String SEPARATOR_OPTION = ",";
	private static final String SEPARATOR_KEY_VALUE = "=";
	
	public static void implode(CxsProfilInfo profilInfo){
		// The short keys passed to add must match the keys the three-argument implode reads, or
		// those values never reach the text.
		profilInfo.setOptions(CxfSharedCxsProfil.implode(profilInfo.getOptionDateFormat(), 
				profilInfo.getOptionTimezone(), (new CxfHashMap())
				.add("wa", profilInfo.getOptionWelcomeAction())
				.add("lk", profilInfo.getOptionLook())
				.add("bcAp", profilInfo.getBgColorAPP())
				.add("bcHe", profilInfo.getBgColorHEADER())
				.add("bcMe", profilInfo.getBgColorMENUS())
				.add("bcFa", profilInfo.getBgColorFAVORIS())
				));
	}
	
	/**
	 * Only the six keys checked below are read from the map; any other entries are ignored.
	 */
	public static String implode(int dateFormat, String timezone, Map<String, String> options)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append("df").append(SEPARATOR_KEY_VALUE).append(dateFormat);
		// A null timezone is written as "+01:00". For example, format 2, no timezone and only lk
		// set to 1 gives "df=2,tz=+01:00,wa=,lk=1,bcAp=,bcHe=,bcMe=,bcFa=".
		sb.append(SEPARATOR_OPTION).append("tz").append(SEPARATOR_KEY_VALUE).append(timezone != null ? timezone : "+01:00");
		
		// Values must not contain a comma, since explode splits on it. A null value leaves the key
		// with nothing after "=".
		sb.append(SEPARATOR_OPTION).append("wa").append(SEPARATOR_KEY_VALUE);
		if(options.get("wa") != null)
		{
			sb.append(options.get("wa"));
		}
		sb.append(SEPARATOR_OPTION).append("lk").append(SEPARATOR_KEY_VALUE);
		if(options.get("lk") != null)
		{
			sb.append(options.get("lk"));
		}
		sb.append(SEPARATOR_OPTION).append("bcAp").append(SEPARATOR_KEY_VALUE);
		if(options.get("bcAp") != null)
		{
			sb.append(options.get("bcAp"));
		}
		sb.append(SEPARATOR_OPTION).append("bcHe").append(SEPARATOR_KEY_VALUE);
		if(options.get("bcHe") != null)
		{
			sb.append(options.get("bcHe"));
		}
		sb.append(SEPARATOR_OPTION).append("bcMe").append(SEPARATOR_KEY_VALUE);
		if(options.get("bcMe") != null)
		{
			sb.append(options.get("bcMe"));
		}
		sb.append(SEPARATOR_OPTION).append("bcFa").append(SEPARATOR_KEY_VALUE);
		if(options.get("bcFa") != null)
		{
			sb.append(options.get("bcFa"));
		}
		
		return sb.toString();
		
	} // implode();
	
	public static void explode(CxsProfilInfo profilInfo)
	{
		// Null or blank options reset all eight fields to fixed defaults rather than keeping their
		// current values.
		if(profilInfo.getOptions() == null || profilInfo.getOptions().trim().length() == 0) {
			profilInfo.setOptionDateFormat(0);
			profilInfo.setOptionTimezone("Europe/Paris");
			profilInfo.setOptionWelcomeAction(null);
			profilInfo.setOptionLook("0");
			profilInfo.setBgColorAPP(null);
			profilInfo.setBgColorHEADER(null);
			profilInfo.setBgColorMENUS(null);
			profilInfo.setBgColorFAVORIS(null);
		} else {
			String[] options = profilInfo.getOptions().split(SEPARATOR_OPTION);
			String key;
			String value;
			for(String optionKeyValue : options)
			{
				// Splits at the first "=", so a value may itself contain "=". Every part needs
				// one, or substring throws StringIndexOutOfBoundsException.
				key = optionKeyValue.substring(0, optionKeyValue.indexOf(SEPARATOR_KEY_VALUE));
				value = optionKeyValue.substring(optionKeyValue.indexOf(SEPARATOR_KEY_VALUE) + SEPARATOR_KEY_VALUE.length());
				// Keys match ignoring case, and unknown keys are skipped. An empty value such as
				// "wa=" is stored as "" rather than null, while "df=" fails in parseInt.
				if ("df".equalsIgnoreCase(key)) {
					profilInfo.setOptionDateFormat(Integer.parseInt(value));
				} else if ("tz".equalsIgnoreCase(key)) {
					profilInfo.setOptionTimezone(value);
				} else if ("wa".equalsIgnoreCase(key)) {
					profilInfo.setOptionWelcomeAction(value);
				} else if ("lk".equalsIgnoreCase(key)) {
					profilInfo.setOptionLook(value);
				} else if ("bcAp".equalsIgnoreCase(key)) {
					profilInfo.setBgColorAPP(value);
				} else if ("bcHe".equalsIgnoreCase(key)) {
					profilInfo.setBgColorHEADER(value);
				} else if ("bcMe".equalsIgnoreCase(key)) {
					profilInfo.setBgColorMENUS(value);
				} else if ("bcFa".equalsIgnoreCase(key)) {
					profilInfo.setBgColorFAVORIS(value);
				}
			}
		}
	} // explode();
}
