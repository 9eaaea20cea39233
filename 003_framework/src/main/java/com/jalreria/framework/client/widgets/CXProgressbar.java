/*
 * A horizontal progress bar 15 pixels high, which can start at a given percent done.
 */
package com.jalreria.framework.client.widgets;

import com.smartgwt.client.widgets.Progressbar;

public class CXProgressbar extends Progressbar {

	public CXProgressbar() {
		super();
		setHeight(15);
		setVertical(false);
	}

	public CXProgressbar(int percentDone) {
		this();
		setPercentDone(percentDone);
	}

}
