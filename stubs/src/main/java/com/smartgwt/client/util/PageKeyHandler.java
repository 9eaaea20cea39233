// Stand-in for the SmartGWT class PageKeyHandler.
package com.smartgwt.client.util;

public class PageKeyHandler {


}
