package com.bradano.anycall.ui.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel and notifies registered observers when its data changes.
 */
public interface WheelViewAdapter {
	/**
	 * 滚动的条目数
	 * 
	 * @return the count of item
	 */
	public int getItemsCount();
	
	/**
	 * 给定索引，返回相应的滚动条目.
	 * @param index        the item's index(传入的条目数)
	 * @param cachedView   the old view for reuse if possible(缓存view)
	 * @param parent       the parent that this view will eventually be attached to(父控件)
	 * @return the wheel item View 
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);
	
	
	/**
	 * Returns the view for a position holding no item; cachedView may be reused, as in getItem.
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);
	
	/**
	 * Register an observer that is called when changes happen to the data used by this
	 * adapter.
	 * @param observer the object that gets notified when the data set changes.
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter.
	 * @param observer the object to unregister.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
