// Stand-in for the SmartGWT class Alignment.
package com.smartgwt.client.types;

public enum Alignment {
    CENTER, LEFT, RIGHT
}
