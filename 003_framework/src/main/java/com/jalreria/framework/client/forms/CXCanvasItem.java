/*
 * Wraps a given canvas, or a blank one, in a form item. It sizes the canvas and reports the canvas
 * size as the item's size.
 */
package com.jalreria.framework.client.forms;

import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.fields.CanvasItem;

public class CXCanvasItem extends CanvasItem {

	// fields
	private Canvas canvas;

	// constructor()
	public CXCanvasItem(String title, int width, int height, Canvas objCanvas) {
		this(title, width, height, null, objCanvas);
	}

	/**
	 * Constructor.
	 * @param colspan Slot size in group.
	 * 
	 */
	public CXCanvasItem(String title, int width, int height, String colspan, Canvas objCanvas) {
		super();
		// A null title hides the title. Any other title is shown, aligned to the top.
		if (title == null)
			this.setShowTitle(false);
		else {
			this.setShowTitle(true);
			this.setTitle(title);
			this.setTitleVAlign(VerticalAlignment.TOP);
		}

		if (colspan != null) {
			this.setColSpan(colspan);
		}
		this.setAutoDestroy(true);

		// When no canvas is passed, a blank one is created, so getCanvas never returns null.
		if (objCanvas != null)
			canvas = objCanvas;
		else {
			canvas = new Canvas();
		}
		canvas.setHeight(height);
		canvas.setWidth(width);

		this.setCanvas(canvas);
	}

	@Override
	public Canvas getCanvas() {
		return canvas;
	}

	/**
	 * Width and height come from the wrapped canvas, not from the item.
	 */
	public int getWidth() {
		return canvas.getWidth();
	}

	public int getHeight() {
		return canvas.getHeight();
	}
}
