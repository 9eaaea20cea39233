package com.jalreria.framework.client.windows;

import com.smartgwt.client.widgets.Window;

/**
 * Classe de base des fenêtres du framework.
 */
public class CxfWindow extends Window {

}
