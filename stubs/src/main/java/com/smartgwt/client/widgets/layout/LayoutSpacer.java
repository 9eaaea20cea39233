// Stand-in for the SmartGWT class LayoutSpacer.
package com.smartgwt.client.widgets.layout;

import com.smartgwt.client.widgets.Canvas;

public class LayoutSpacer extends Canvas {
}
