/*
 * Keeps at most one IExtensionView per object name in a static map. The set method replaces any
 * earlier extension for that name, and get returns null when none is registered.
 */
package com.jalreria.framework.client.views;

import java.util.HashMap;
import java.util.Map;

public class ExtensionViewFactory {
	private static final Map<String, IExtensionView> extensions = new HashMap<String, IExtensionView>();

	public static IExtensionView get(String objectName) {
		return extensions.get(objectName);
	}

	public static boolean exists(String objectName) {
		// The exists method also reports true for a name that was registered with a null
		// extension.
		return extensions.containsKey(objectName);
	}

	public static void set(String objectName, IExtensionView extension) {
		extensions.put(objectName, extension);
	}
}
