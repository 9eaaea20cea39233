// Stand-in for the SmartGWT class CharacterCasing.
package com.smartgwt.client.types;

public enum CharacterCasing {
    DEFAULT, UPPER
}
