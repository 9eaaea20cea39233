/*
 * Shows an image in a popup window with zoom-in and zoom-out buttons. The image is preloaded
 * asynchronously and the image widget is added only once loading succeeds, so until then, or after
 * a failed load, the window stays empty and the mouse handlers do nothing. Hovering creates the
 * two buttons or shows them again, leaving hides them, and resizing destroys them so they are
 * rebuilt at positions based on the new window width. Zoom is one shared factor applied to the
 * preloaded natural size.
 */
package com.jalreria.framework.client.windows;

import com.reveregroup.gwt.imagepreloader.Dimensions;
import com.reveregroup.gwt.imagepreloader.ImageLoadEvent;
import com.reveregroup.gwt.imagepreloader.ImageLoadHandler;
import com.reveregroup.gwt.imagepreloader.ImagePreloader;
import com.smartgwt.client.types.ImageStyle;
import com.smartgwt.client.widgets.Img;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.MouseOutEvent;
import com.smartgwt.client.widgets.events.MouseOutHandler;
import com.smartgwt.client.widgets.events.MouseOverEvent;
import com.smartgwt.client.widgets.events.MouseOverHandler;
import com.smartgwt.client.widgets.events.ResizedEvent;
import com.smartgwt.client.widgets.events.ResizedHandler;

public class WinShowImage extends WinShow {

	private Img imageWidget;
	private ImgButton zoomInButton;
	private ImgButton zoomOutButton;
	private Dimensions dimensions;
	/**
	 * Scale factor on the natural image size, changed in steps of 0.2 by the buttons.
	 */
	private double zoom = 1.0;

	public WinShowImage(final String imgURL) {
		this(imgURL, null);
	}

	public WinShowImage(final String imgURL, String titre) {
		this(imgURL, titre, 600, 400);
	}

	public WinShowImage(final String imgURL, String titre, int width, int height) {
		super(null, width, height);

		if (titre != null) {
			setTitle(titre);
		}

		// Preload the image to learn its dimensions before showing it.
		ImagePreloader.load(imgURL, new ImageLoadHandler() {

			@Override
			public void imageLoaded(ImageLoadEvent event) {
				// On a failed load no widget is created, so imageWidget stays null and the zoom
				// buttons never appear.
				if (!event.isLoadFailed()) {
					dimensions = event.getDimensions();
					// The widget starts at the image's natural pixel size; STRETCH makes the image
					// fill whatever size zoom later gives it.
					imageWidget = new Img(imgURL, dimensions.getWidth(), dimensions.getHeight());
					imageWidget.setImageType(ImageStyle.STRETCH);
					addItem(imageWidget);
				}
			}
		});

		addMouseOverHandler(new MouseOverHandler() {

			@Override
			public void onMouseOver(MouseOverEvent event) {
				// Buttons are only offered once the image exists.
				if (imageWidget == null)
					return;

				if (zoomInButton != null) {
					zoomInButton.show();
				}
				else {
					zoomInButton = new ImgButton();
					zoomInButton.setShowRollOver(true);
					zoomInButton.setShowDown(true);
					zoomInButton.setSrc("[SKIN]/headerIcons/plus.png");
					zoomInButton.addClickHandler(new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
							if (imageWidget == null)
								return;

							// Example: a 400 by 300 image zoomed in twice has zoom 1.4 and becomes
							// 560 by 420, since the int cast truncates the scaled size.
							zoom = zoom + 0.2d;
							imageWidget.setWidth((int) (dimensions.getWidth() * zoom));
							imageWidget.setHeight((int) (dimensions.getHeight() * zoom));
							imageWidget.resetSrc();
						}
					});
					addChild(zoomInButton);
					zoomInButton.setTop(25);
					// Placed 85 pixels from the window's right edge, left of the zoom-out button;
					// at width 600 it sits at 515. The position is fixed at creation, which is why
					// the resize handler discards the buttons.
					zoomInButton.setLeft(getWidth() - 50 - 5 - 25 - 5);
					zoomInButton.setWidth(25);
					zoomInButton.setHeight(25);
				}

				if (zoomOutButton != null) {
					zoomOutButton.show();
				}
				else {
					zoomOutButton = new ImgButton();
					zoomOutButton.setShowRollOver(true);
					zoomOutButton.setShowDown(true);
					zoomOutButton.setSrc("[SKIN]/headerIcons/minus.png");
					zoomOutButton.addClickHandler(new ClickHandler() {

						@Override
						public void onClick(ClickEvent event) {
							if (imageWidget == null)
								return;

							zoom = zoom - 0.2d;
							imageWidget.setWidth((int) (dimensions.getWidth() * zoom));
							imageWidget.setHeight((int) (dimensions.getHeight() * zoom));
							imageWidget.resetSrc();
						}
					});
					addChild(zoomOutButton);
					zoomOutButton.setTop(25);
					// At width 600 this gives 545, leaving a 5-pixel gap after the 25-pixel
					// zoom-in button.
					zoomOutButton.setLeft(getWidth() - 50 - 5);
					zoomOutButton.setWidth(25);
					zoomOutButton.setHeight(25);
				}
			}
		});

		addMouseOutHandler(new MouseOutHandler() {

			@Override
			public void onMouseOut(MouseOutEvent event) {
				if (zoomInButton != null) {
					zoomInButton.hide();
				}
				if (zoomOutButton != null) {
					zoomOutButton.hide();
				}
			}
		});

		// On window resize - remove the buttons. They'll be re-created if required on mouse over.
		addResizedHandler(new ResizedHandler() {

			@Override
			public void onResized(ResizedEvent event) {
				if (zoomInButton != null) {
					zoomInButton.destroy();
					zoomInButton = null;
				}
				if (zoomOutButton != null) {
					zoomOutButton.destroy();
					zoomOutButton = null;
				}
			}
		});
	}

	@Override
	public void destroy() {
		if (zoomInButton != null) {
			zoomInButton.destroy();
			zoomInButton = null;
		}
		if (zoomOutButton != null) {
			zoomOutButton.destroy();
			zoomOutButton = null;
		}
		super.destroy();
	}
}
