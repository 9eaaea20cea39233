// Stand-in for the SmartGWT class HTMLPane.
package com.smartgwt.client.widgets;

import com.smartgwt.client.types.ContentsType;

public class HTMLPane extends Canvas {
    /**
     * Only stored; SmartGWT loads this URL.
     */
    public void setContentsURL(String value) {
        set("contentsURL", value);
    }

    public void setContentsType(ContentsType value) {
        set("contentsType", value);
    }

    public void setEvalScriptBlocks(boolean value) {
        set("evalScriptBlocks", value);
    }
}
