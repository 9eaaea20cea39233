// Stand-in for the SmartGWT class Cancellable.
package com.smartgwt.client.event;

public interface Cancellable {
    void cancel();
}
