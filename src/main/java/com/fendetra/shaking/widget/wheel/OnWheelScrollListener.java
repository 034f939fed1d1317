/*
 * Notified when a WheelView starts scrolling and again when it finishes.
 */
package com.fendetra.shaking.widget.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
