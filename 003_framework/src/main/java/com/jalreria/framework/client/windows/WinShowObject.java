/*
 * Shows a SmartGWT canvas or GWT widget in a window, stretched to fill a vertical layout, with an
 * optional callback that runs when the window is destroyed.
 */
package com.jalreria.framework.client.windows;

import com.jalreria.framework.client.gwtrpc.IVoidCallback;
import com.google.gwt.user.client.ui.Widget;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.VLayout;

/**
 * Window that shows any SmartGWT canvas or GWT widget.
 */
public class WinShowObject extends WinShow {

	private final IVoidCallback destroyCallback;
	protected final VLayout winLayout;

	/**
	 * A Canvas is a GWT Widget, so it goes through the Widget constructors at the default 600 by
	 * 400 size.
	 */
	public WinShowObject(Canvas objectToShow) {
		this(objectToShow, null);
	}

	public WinShowObject(Widget objectToShow, String titre) {
		this(objectToShow, titre, 600, 400, null);
	}

	public WinShowObject(Widget objectToShow, String titre, int width, int height) {
		this(objectToShow, titre, width, height, null);
	}

	public WinShowObject(Widget objectToShow, String titre, int width, int height, IVoidCallback destroyCallback) {
		super(null, width, height);

		this.destroyCallback = destroyCallback;

		winLayout = new VLayout();
		addItem(winLayout);
		if (titre != null) {
			setTitle(titre);
		}
		if (objectToShow != null) {
			// Sizing to 100% makes the object fill the layout rather than keep its own size.
			objectToShow.setHeight("100%");
			objectToShow.setWidth("100%");
			winLayout.addMember(objectToShow);
		}
	}

	@Override
	public void destroy() {
		// The callback runs before the window and its contents are destroyed.
		if (destroyCallback != null) {
			destroyCallback.execute();
		}
		super.destroy();
	}
}
