// Stand-in for the gwt-image-preloader class ImagePreloader.
package com.reveregroup.gwt.imagepreloader;

public class ImagePreloader {

    /** No browser loads images here: the handler is told at once that the load failed. */
    public static void load(String url, ImageLoadHandler handler) {
        handler.imageLoaded(new ImageLoadEvent(null));
    }
}
