package com.jalreria.app.CXInstaller.i18n;

import com.jalreria.app.CXInstaller.InstallerUtils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Handles all the messages to display in the UI. These messages can be customized according to the chosen language.
 *
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.jalreria.app.CXInstaller.i18n.messages";
	/**
	 * The bundle starts in French, whatever the default locale of the JVM, until setLocale is
	 * called.
	 */
	private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new Locale("fr","FR"));
	
	private static String appName = null;
	
	private Messages() {
	}
	
	public static String getAppName() {
		if (appName == null) {
			// Read lazily and cached for good, so a later change in the installer's app name is
			// not seen here.
			appName = InstallerUtils.getAppNameToInstall();
		}
		return appName;
	}

	/**
	 * Get a message by its key
	 * @param key key of the message to display
	 * @return String message
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields "!key!" rather than an exception, so gaps show up in the UI.
			return '!' + key + '!';
		}
	}
	

	/**
	 * Get a message by its key, with a parameter
	 * @param key key of the message to display
	 * @param param parameter
	 * @return String message
	 */
	public static String getString(String key, String param) {
		MessageFormat mf = new MessageFormat(getString(key));
		// Numbers and dates in the parameter are formatted in French even after setLocale has
		// changed the bundle.
		mf.setLocale(new Locale("fr","FR"));
		return mf.format(new Object[] {param});
	}

	/**
	 * Change displayed language
	 * @param szLang language code
	 */
	public static void setLocale(String szLang) {
		// Only the language is given; a bundle for that language that is not found makes getBundle
		// throw MissingResourceException.
		RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, new Locale(szLang));
	}

	/**
	 * @return String current language
	 */
	public static String getLocale() {
		return RESOURCE_BUNDLE.getLocale().getLanguage();
	}
}
