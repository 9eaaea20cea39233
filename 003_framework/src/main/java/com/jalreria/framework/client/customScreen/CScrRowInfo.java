/*
 * Keeps a row's component infos in a list that callers edit in place. getCols adds each field's
 * colspan and one for every other component; e.g. colspan 2 plus another component gives 3.
 */
package com.jalreria.framework.client.customScreen;

import java.util.ArrayList;
import java.util.List;

public class CScrRowInfo extends CScrBaseComponentInfo {
	private List<CScrBaseComponentInfo> fields = new ArrayList<CScrBaseComponentInfo>();

	public List<CScrBaseComponentInfo> getComponents() {
		return fields;
	}

	public int getCols() {
		int result = 0;
		for (CScrBaseComponentInfo baseComponentInfo : fields) {
			result += (baseComponentInfo instanceof CScrFieldInfo) ? ((CScrFieldInfo)baseComponentInfo).getColspan() : 1;
		}
		return result;
	}

}
