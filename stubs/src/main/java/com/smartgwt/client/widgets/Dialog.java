// Stand-in for the SmartGWT class Dialog.
package com.smartgwt.client.widgets;

public class Dialog extends Window {
}
