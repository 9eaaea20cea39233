// Stand-in for the gwt-image-preloader class Dimensions.
package com.reveregroup.gwt.imagepreloader;

public class Dimensions {

    private final int width;
    private final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
