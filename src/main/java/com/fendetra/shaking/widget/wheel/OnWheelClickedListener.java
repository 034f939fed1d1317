/*
 * Receives the WheelView and the index of the item that was clicked.
 */
package com.fendetra.shaking.widget.wheel;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
