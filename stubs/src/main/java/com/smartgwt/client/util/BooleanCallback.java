// Stand-in for the SmartGWT class BooleanCallback.
package com.smartgwt.client.util;

public interface BooleanCallback {
    void execute(Boolean value);
}
