/*
 * Receives a WheelView along with its previous and new value.
 */
package com.fendetra.shaking.widget.wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
