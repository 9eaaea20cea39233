// Stand-in for the SmartGWT class AnimationCallback.
package com.smartgwt.client.widgets;

public interface AnimationCallback {
    void execute(boolean earlyFinish);
}
