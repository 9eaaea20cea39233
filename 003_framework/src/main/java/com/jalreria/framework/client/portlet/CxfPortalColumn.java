/*
 * Vertical stack used as a portal column that accepts dropped widgets.
 */
package com.jalreria.framework.client.portlet;

import com.smartgwt.client.widgets.layout.VStack;

public class CxfPortalColumn extends VStack {

	public CxfPortalColumn() {
		this.setCanAcceptDrop(true);
	}
}
