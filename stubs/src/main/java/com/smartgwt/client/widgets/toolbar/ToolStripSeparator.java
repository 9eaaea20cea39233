// Stand-in for the SmartGWT class ToolStripSeparator.
package com.smartgwt.client.widgets.toolbar;

import com.smartgwt.client.widgets.Canvas;

public class ToolStripSeparator extends Canvas {
}
