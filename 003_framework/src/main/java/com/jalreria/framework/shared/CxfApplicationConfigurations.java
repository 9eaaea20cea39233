/*
 * Keeps a lazily built static registry of default configuration entries keyed by their key. It
 * starts with two combo-box entries and four color-box entries, and addConfiguration can add
 * entries or replace existing ones. Every static method goes through getConfigurationsBase, which
 * creates and fills the singleton on its first call. getDefaultConfigurations hands out copies
 * that callers may edit, while getAllValues exposes the registry's own entries.
 */
package com.jalreria.framework.shared;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CxfApplicationConfigurations extends HashMap<String, CxfApplicationConfigurationInfo> implements Serializable {
	private static final long serialVersionUID = 1L;

	private static CxfApplicationConfigurations singleton;

	/**
	 * The addConfiguration calls below call back into this method; they reach the new map only
	 * because singleton is assigned before them, otherwise each call would build the registry
	 * again without end.
	 */
	private static CxfApplicationConfigurations getConfigurationsBase() {
		if (singleton == null) {
			singleton = new CxfApplicationConfigurations();

			addConfiguration(new CxfApplicationConfigurationInfo("cxf.auth.disableAdmin", "all.noyes", "0"));
			addConfiguration(new CxfApplicationConfigurationInfo("cxf.menu.hideDisabled", "all.noyes", "1"));

			addConfiguration(new CxfApplicationConfigurationInfo("cxf.look.bgColorApp").setType(CxfApplicationConfigurationInfo.COLOR_BOX));
			addConfiguration(new CxfApplicationConfigurationInfo("cxf.look.bgColorHeader").setType(CxfApplicationConfigurationInfo.COLOR_BOX));
			addConfiguration(new CxfApplicationConfigurationInfo("cxf.look.bgColorMenus").setType(CxfApplicationConfigurationInfo.COLOR_BOX));
			addConfiguration(new CxfApplicationConfigurationInfo("cxf.look.bgColorFavoris").setType(CxfApplicationConfigurationInfo.COLOR_BOX));

		}

		return singleton;
	}

	/**
	 * An entry whose key is already registered replaces the earlier one.
	 */
	public static void addConfiguration(CxfApplicationConfigurationInfo applicationConfigurationInfo) {
		getConfigurationsBase().put(applicationConfigurationInfo.getKey(), applicationConfigurationInfo);
	}

	public static Map<String, CxfApplicationConfigurationInfo> getDefaultConfigurations() {
		return getDefaultConfigurations(null);
	}

	/**
	 * A null prefix selects every entry; for example, prefix "cxf.look." selects the four color
	 * entries. Each result value is a fresh copy made by initFrom.
	 */
	public static Map<String, CxfApplicationConfigurationInfo> getDefaultConfigurations(String prefix) {
		Map<String, CxfApplicationConfigurationInfo> result = new HashMap<String, CxfApplicationConfigurationInfo>();

		for (String key : getConfigurationsBase().keySet()) {
			if (prefix != null && !key.startsWith(prefix))
				continue;
			result.put(key, new CxfApplicationConfigurationInfo().initFrom(getConfigurationsBase().get(key)));
		}

		return result;

	}

	public static boolean containsConfig(String key) {
		return getConfigurationsBase().containsKey(key);
	}

	/**
	 * A live view, so changing these objects changes the registry itself.
	 */
	public static Collection<CxfApplicationConfigurationInfo> getAllValues() {
		return getConfigurationsBase().values();
	}

	/**
	 * Returns null for an unknown key; the color entries return "" because the one-argument
	 * constructor stores an empty value.
	 */
	public static String getConfigValue(String key) {
		if (getConfigurationsBase().containsKey(key))
			return getConfigurationsBase().get(key).getValue();
		return null;
	}
}
