// Stand-in for the SmartGWT class HTMLFlow.
package com.smartgwt.client.widgets;

public class HTMLFlow extends Canvas {
}
