// Stand-in for the gwt-image-preloader class ImageLoadEvent.
package com.reveregroup.gwt.imagepreloader;

public class ImageLoadEvent {

    private final Dimensions dimensions;

    /** dimensions null means the image could not be loaded. */
    public ImageLoadEvent(Dimensions dimensions) {
        this.dimensions = dimensions;
    }

    public boolean isLoadFailed() {
        return dimensions == null;
    }

    public Dimensions getDimensions() {
        return dimensions;
    }
}
