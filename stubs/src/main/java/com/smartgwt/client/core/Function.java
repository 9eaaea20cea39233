// Stand-in for the SmartGWT class Function.
package com.smartgwt.client.core;

public interface Function {
    void execute();
}
