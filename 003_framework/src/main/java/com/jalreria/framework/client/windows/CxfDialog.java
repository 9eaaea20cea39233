/*
 * Empty subclass of Smart GWT's Dialog that adds no behaviour.
 */
package com.jalreria.framework.client.windows;

import com.smartgwt.client.widgets.Dialog;

public class CxfDialog extends Dialog {

}
