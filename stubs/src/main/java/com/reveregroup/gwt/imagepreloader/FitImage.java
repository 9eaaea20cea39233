// Stand-in for the gwt-image-preloader class FitImage.
package com.reveregroup.gwt.imagepreloader;

import com.google.gwt.user.client.ui.Widget;

/** An image fitted in a box; nothing is drawn here, the url and box are kept. */
public class FitImage extends Widget {

    private String url;
    private final int maxWidth;
    private final int maxHeight;

    public FitImage(String url, int maxWidth, int maxHeight) {
        this.url = url;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
