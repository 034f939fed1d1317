/*
 * Holds the DataSetObservers a wheel registers and calls onChanged or onInvalidated on each of
 * them. Subclasses call the protected notify methods after changing their data. getEmptyItem
 * returns null unless a subclass overrides it.
 */
package com.fendetra.shaking.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the observers a WheelView registers and tells them of changes; no empty item by default.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
	/**
	 * Created on the first registration, so it stays null until then and every method checks for
	 * null first.
	 */
	private List<DataSetObserver> dataSetObservers;

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (dataSetObservers == null) {
			dataSetObservers = new ArrayList<DataSetObserver>();
		}
		dataSetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (dataSetObservers != null) {
			dataSetObservers.remove(observer);
		}
	}

	/**
	 * 数据改变
	 */
	protected void notifyDataChangedEvent() {
		if (dataSetObservers != null) {
			// Loops over a copy, so an observer that unregisters itself inside the callback does
			// not cause a ConcurrentModificationException.
			for (DataSetObserver observer : new ArrayList<DataSetObserver>(dataSetObservers)) {
				observer.onChanged();
			}
		}
	}

	/**
	 * 数据失效
	 */
	protected void notifyDataInvalidatedEvent() {
		if (dataSetObservers != null) {
			for (DataSetObserver observer : new ArrayList<DataSetObserver>(dataSetObservers)) {
				observer.onInvalidated();
			}
		}
	}
}
