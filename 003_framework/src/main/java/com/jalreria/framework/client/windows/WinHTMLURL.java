/*
 * Loads the given URL into the base window's pane after the window is shown.
 */
package com.jalreria.framework.client.windows;

public class WinHTMLURL extends WinHTMLBase {
public WinHTMLURL(String url) {
	this(null, url);
}

public WinHTMLURL(String title, String url) {
	super(title);
	pane.setContentsURL(url);
}
}
