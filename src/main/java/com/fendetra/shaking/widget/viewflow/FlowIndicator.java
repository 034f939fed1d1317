/*
 * Callback contract for an indicator attached to a ViewFlow, told of the switched view and
 * position and of scroll offsets.
 */
package com.fendetra.shaking.widget.viewflow;

import android.view.View;

public interface FlowIndicator {

	public void setViewFlow(ViewFlow view);

	public void onSwitched(View view, int position);

	public void onScrolled(int horizontalOffset, int verticalOffset, int oldHorizontalOffset, int oldVerticalOffset);

}
