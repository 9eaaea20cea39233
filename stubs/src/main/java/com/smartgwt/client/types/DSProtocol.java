// Stand-in for the SmartGWT class DSProtocol.
package com.smartgwt.client.types;

public enum DSProtocol {
    CLIENTCUSTOM
}
