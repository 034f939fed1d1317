/*
 * Supplies a title and an item for each position, plus how many titles exist.
 */
package com.fendetra.shaking.widget.viewflow;

public interface TitleProvider {
	String getTitle(int position);
	int getTitleCount();
	Object getItem(int position);
}
