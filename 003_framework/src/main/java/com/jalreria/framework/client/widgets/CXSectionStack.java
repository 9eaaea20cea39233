/*
 * A SectionStack at full width in which several sections can be open at once, sections animate and
 * can be resized, and content scrolls when it overflows.
 */
package com.jalreria.framework.client.widgets;

import com.jalreria.framework.client.CxfLookConstants;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.widgets.layout.SectionStack;

public class CXSectionStack extends SectionStack {
    public CXSectionStack() {
        this(false);
    }

    public CXSectionStack(boolean useGray) {
        super();
        setWidth100();
        setVisibilityMode(VisibilityMode.MULTIPLE);
        setOverflow(Overflow.AUTO);
        setShowExpandControls(true);
        setAnimateSections(true);
        setCanResizeSections(true);
        setHeaderHeight(CxfLookConstants.SECTION_HEADER_HEIGHT);
        // The blue header class is the default, and useGray replaces it with SectionHeaderGray
        // just after.
        setSectionHeaderClass("SectionHeaderBlue");

        if (useGray) {
            setSectionHeaderClass("SectionHeaderGray");
        }

    }

}
