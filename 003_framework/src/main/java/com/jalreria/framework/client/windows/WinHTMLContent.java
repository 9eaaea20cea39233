/*
 * Shows given HTML text in a modal window with a print button in the header and with minimize and
 * maximize enabled.
 */
package com.jalreria.framework.client.windows;

import com.smartgwt.client.types.ContentsType;
import com.smartgwt.client.types.HeaderControls;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HeaderControl;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;

public class WinHTMLContent extends WinHTMLBase {
public WinHTMLContent(String title, String content) {
	super(title);
	pane.setContents(content);
}

@Override
protected void doInitFenetre() {
	setHeaderControls(HeaderControls.HEADER_ICON, HeaderControls.HEADER_LABEL,
					  new CxfHeaderControl(HeaderControl.PRINT, new ClickHandler() {
						  public void onClick(ClickEvent event) {
							  Canvas.showPrintPreview(pane);
						  }
					  }),
					  HeaderControls.MAXIMIZE_BUTTON, HeaderControls.CLOSE_BUTTON);
	setIsModal(true);
	setShowMinimizeButton(true);
	setShowMaximizeButton(true);
	pane.setContentsType(ContentsType.FRAGMENT);
	pane.setContents("");
}
}
