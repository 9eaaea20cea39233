// Stand-in for the SmartGWT class Overflow.
package com.smartgwt.client.types;

public enum Overflow {
    AUTO, HIDDEN, VISIBLE
}
