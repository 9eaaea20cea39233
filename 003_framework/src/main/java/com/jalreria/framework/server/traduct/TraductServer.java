package com.jalreria.framework.server.traduct;

import com.jalreria.framework.business.dao.mapping.DatabaseConfig;
import com.jalreria.framework.business.dao.mapping.XMLTable;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Traducteur cote serveur, pour une langue.<br>
 * Les messages viennent des bundles (fichiers properties) client puis serveur, dans l'ordre ou ils
 * ont ete ajoutes (le dernier ajoute l'emporte), puis des surcharges (traductions de la base).
 */
public class TraductServer {
	private static Logger logger = Logger.getLogger(TraductServer.class);

	/** Bundles serveur : ceux du framework, puis ceux de l'application (addServerBundle) */
	private static final List<String> serverBundles = new ArrayList<String>();

	/** Bundles client : ceux du framework, puis ceux des modules client (addClientBundle) */
	private static final List<String> clientBundles = new ArrayList<String>();

	static {
		// Framework bundles are registered first, so application bundles added later override the
		// same keys.
		serverBundles.add("com.jalreria.framework.server.traduct.CxfServer");
		clientBundles.add("com.jalreria.framework.client.traduct.CxfConstants");
	}

	private Locale locale;

	/** Messages des bundles client et serveur pour la langue */
	private Map<String, String> messages;

	/** Messages client seuls, envoyes au client */
	private Map<String, String> clientMessages;

	/** Surcharges (traductions de la base, ajouts en cours de session) */
	private Map<String, String> overrides = new HashMap<String, String>();

	public TraductServer(String languageAbrev) {
		this(new Locale(languageAbrev));
	}

	public TraductServer(Locale locale) {
		setLocale(locale);
	}

	/** Ajoute un bundle de traductions serveur (nom complet, sans l'extension .properties) */
	public static void addServerBundle(String bundleName) {
		synchronized (serverBundles) {
			// Duplicates are ignored, so a bundle keeps its first position and is not loaded
			// twice. A bundle added after construction is only read on the next setLocale.
			if (!serverBundles.contains(bundleName)) serverBundles.add(bundleName);
		}
	}

	/** Ajoute un bundle de traductions client (nom complet, sans l'extension .properties) */
	public static void addClientBundle(String bundleName) {
		synchronized (clientBundles) {
			if (!clientBundles.contains(bundleName)) clientBundles.add(bundleName);
		}
	}

	public Locale getLocale() {
		return locale;
	}

	/** Change de langue : les bundles sont relus et les surcharges de l'ancienne langue oubliees */
	public void setLocale(Locale locale) {
		this.locale = locale;
		this.clientMessages = loadBundles(clientBundles, locale);
		// Server messages are put over the client ones, so a server bundle wins on a shared key.
		// clientMessages keeps the client-only values.
		this.messages = new HashMap<String, String>(clientMessages);
		this.messages.putAll(loadBundles(serverBundles, locale));
		// Overrides belong to the previous language, so they are dropped.
		this.overrides.clear();
	}

	/** @return code langue, ex. "fr" */
	public String getLanguageAbrev() {
		return locale.getLanguage();
	}

	private static Map<String, String> loadBundles(List<String> bundleNames, Locale locale) {
		Map<String, String> result = new HashMap<String, String>();
		List<String> names;
		synchronized (bundleNames) {
			// The list is copied under the lock, so loading the files does not block registration.
			names = new ArrayList<String>(bundleNames);
		}
		// There is no fallback to the JVM default locale. A missing "fr" file falls back to the
		// base file, not to the server's own language.
		ResourceBundle.Control control = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);
		for (String bundleName : names) {
			try {
				ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale, TraductServer.class.getClassLoader(), control);
				for (String key : bundle.keySet()) {
					// A later bundle in the list replaces the value of an earlier one.
					result.put(key, bundle.getString(key));
				}
			} catch (MissingResourceException e) {
				// A missing bundle is logged and skipped, so the other bundles still load.
				logger.warn("[loadBundles] bundle not found: " + bundleName + " (" + locale + ")");
			}
		}
		return result;
	}

	public boolean containsKey(String key) {
		return overrides.containsKey(key) || messages.containsKey(key);
	}

	/** Traduction d'une cle, ou la cle elle-meme si elle n'a pas de traduction */
	public String getString(String key) {
		// Overrides are checked first, then bundles, and finally the key itself is returned. So
		// the result is never null for a non-null key.
		if (overrides.containsKey(key)) return overrides.get(key);
		if (messages.containsKey(key)) return messages.get(key);
		return key;
	}

	/**
	 * Traduction avec parametres : {0}, {1}... sont remplaces par les arguments, dans n'importe quel ordre.
	 * Ex. all.canNotFound=Impossible de trouver {0}
	 */
	public String getString(String key, Object... args) {
		String format = getString(key);
		if (format == null || args == null) return format;
		for (int i = 0; i < args.length; i++) {
			// Example: "Cannot find {0}" with "file.txt" gives "Cannot find file.txt".
			// Placeholders without a matching argument stay as written.
			format = format.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return format;
	}

	/** Ajoute ou remplace une traduction pour la session */
	public void put(String key, String value) {
		overrides.put(key, value);
	}

	public void putAll(Map<String, String> values) {
		if (values != null) overrides.putAll(values);
	}

	/** Retire une surcharge : la traduction des bundles, s'il y en a une, revient */
	public void remove(String key) {
		overrides.remove(key);
	}

	/**
	 * Liste de valeurs d'un enumere (cle[.values] = valeur0, valeur1, ...)
	 * @return {"0"=valeur0, "1"=valeur1, ...}, vide si la cle n'existe pas
	 */
	public Map<String, String> getValueMap(String valueMapKey) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		// "status" and "status.values" both read "status.values". Example: "a, b ,c" gives
		// {"0"="a","1"="b","2"="c"}.
		String key = valueMapKey.endsWith(".values") ? valueMapKey : valueMapKey + ".values";
		if (!containsKey(key)) return result;
		String[] values = getString(key).split(",");
		for (int i = 0; i < values.length; i++) {
			result.put(String.valueOf(i), values[i].trim());
		}
		return result;
	}

	/** Libelle de la valeur d'un enumere (cle[.values] = valeur0, valeur1, ...) */
	public String getValueMap(int value, String valueMapKey) {
		String result = getValueMap(valueMapKey).get(String.valueOf(value));
		// An index with no label, such as 5 for three values, comes back as "5".
		return result != null ? result : String.valueOf(value);
	}

	public String getDate(Date date, String pattern) {
		if (date == null) return null;
		// A new format is created on each call because SimpleDateFormat must not be shared between
		// threads.
		return new SimpleDateFormat(pattern, locale).format(date);
	}

	/** Date et heure au format court de la langue */
	public String getDateTime(Date date) {
		if (date == null) return null;
		return getDateTimeFormat().format(date);
	}

	/** Lit une date au format court de la langue */
	public Date parseDate(String value) throws ParseException {
		return DateFormat.getDateInstance(DateFormat.SHORT, locale).parse(value);
	}

	/** Lit une date et heure au format court de la langue */
	public Date parseDateTime(String value) throws ParseException {
		return getDateTimeFormat().parse(value);
	}

	private DateFormat getDateTimeFormat() {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
	}

	/** Entier formate selon un modele DecimalFormat, avec les separateurs de la langue */
	public String getInteger(int value, String pattern) {
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(locale);
		df.applyPattern(pattern);
		return df.format(value);
	}

	/**
	 * Traductions des bundles client pour la langue, plus les surcharges de la session. Les cles
	 * d'une table (objet ou objet.champ) dont le module n'est pas dans la licence sont retirees.
	 *
	 * @param modules modules de la licence, separes par des virgules (null : tous)
	 */
	public Map<String, String> getModuleClientKeys(DatabaseConfig databaseConfig, String modules) throws IOException {
		Map<String, String> result = new HashMap<String, String>(clientMessages);
		if (modules != null && databaseConfig != null) {
			Set<String> allowedObjects = databaseConfig.getTablesAsOverrides(modules).keySet();
			Set<String> allObjects = new HashSet<String>();
			for (XMLTable table : databaseConfig.getTables()) {
				allObjects.add(table.getObjName());
			}
			result.keySet().removeIf(key -> {
				// Example: "Client.name" and "Client" both test the object "Client". They are
				// removed only if Client is a table outside the licence. Keys that name no table
				// are kept.
				String objectName = key.indexOf('.') < 0 ? key : key.substring(0, key.indexOf('.'));
				return allObjects.contains(objectName) && !allowedObjects.contains(objectName);
			});
		}
		// Overrides are added after the filtering, so a session override is never removed.
		result.putAll(overrides);
		return result;
	}
}
