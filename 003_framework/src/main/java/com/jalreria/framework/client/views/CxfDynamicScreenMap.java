package com.jalreria.framework.client.views;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton (enum approach) which is used to keep track of the dynamic screens
 * being instantiated by the client application.
 */
public enum CxfDynamicScreenMap {
	INSTANCE;

	/**
	 * Keys follow HashMap rules: adding the same dynClass again replaces the earlier skin, and a
	 * null key or value is accepted.
	 */
	private Map<Object,Object> dynamicSkinMap = new HashMap<Object,Object>();

	/**
	 * Records which skin object goes with a dynamic screen class, in the single shared map.
	 */
	public void add(Object dynClass, Object dynSkin) {
		dynamicSkinMap.put(dynClass, dynSkin);
	}

}
