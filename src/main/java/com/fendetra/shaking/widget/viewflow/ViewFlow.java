package com.fendetra.shaking.widget.viewflow;

/**
 * The sideways-paging view that a FlowIndicator follows. FlowIndicator only names the type; no
 * screen of the app shows a ViewFlow, so it has no members.
 */
public class ViewFlow {
}
