// Stand-in for the SmartGWT class ExpansionMode.
package com.smartgwt.client.types;

public enum ExpansionMode {
    DETAILS
}
