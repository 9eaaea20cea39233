// Stand-in for the SmartGWT class Img.
package com.smartgwt.client.widgets;

import com.smartgwt.client.types.ImageStyle;

public class Img extends Canvas {
    public Img() {
    }

    public Img(String src, int width, int height) {
        setSrc(src);
        setWidth(width);
        setHeight(height);
    }

    /**
     * Does nothing here; SmartGWT reloads the image from its unchanged src.
     */
    public void resetSrc() {
        // nothing is drawn
    }

    public void setSrc(String value) {
        set("src", value);
    }

    public String getSrc() {
        Object v = get("src");
        return v == null ? null : String.valueOf(v);
    }

    public void setImageType(ImageStyle value) {
        set("imageType", value);
    }
}
