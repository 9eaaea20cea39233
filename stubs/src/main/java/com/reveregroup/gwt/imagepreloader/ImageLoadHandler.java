// Stand-in for the gwt-image-preloader class ImageLoadHandler.
package com.reveregroup.gwt.imagepreloader;

public interface ImageLoadHandler {
    void imageLoaded(ImageLoadEvent event);
}
