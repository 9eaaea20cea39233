// Stand-in for the SmartGWT class ValueCallback.
package com.smartgwt.client.util;

public interface ValueCallback {
    void execute(String value);
}
