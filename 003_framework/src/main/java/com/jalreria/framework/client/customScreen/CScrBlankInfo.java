/*
 * Blank placeholder component info that adds nothing to its base; the copy constructor hands the
 * source to the base copy constructor.
 */
package com.jalreria.framework.client.customScreen;

public class CScrBlankInfo extends CScrBaseComponentInfo {

    /**
     * constructor.
     */
    public CScrBlankInfo() {
        super();
    }

    /**
     * constructor.
     * 
     * @param blankInfo
     *            to copy
     */
    public CScrBlankInfo(CScrBlankInfo blankInfo) {
        super(blankInfo);
    }
}
