/*
 * Adapter base that keeps its rows in a list and binds each row through ViewHolder.obtain and the
 * subclass's convert method. getView either reuses or inflates a holder for layoutRes, hands
 * convert the item at that position, and returns the holder's root view as the row.
 */
package com.hikvision.keyboards.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List 数据的简单封装
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	
	
	private int layoutRes;
	protected Context context;
	protected List<T> items;

	public BaseListAdapter(Context context, int layoutRes) {
		this(context, null, layoutRes);
	}

	public BaseListAdapter(Context context, List<T> items, int layoutRes) {
		this.context = context;
		// items is never null after construction. A caller's list is kept by reference, so clear
		// and setItems later change that same list in place.
		this.items = items == null ? new ArrayList<T>() : items;
		this.layoutRes = layoutRes;
	}

	public static <T> boolean isListEmpty(List<T> list) {
		return list == null || list.isEmpty();
	}


	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}


	public abstract void convert(ViewHolder holder, T item, int position);

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		// The list is cleared before the copy, so passing the adapter's own list from getItems
		// leaves it empty.
		this.items.clear();
		if (!isListEmpty(items)) {
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public final T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.obtain(layoutRes, context, parent,
				convertView);
		convert(holder, getItem(position), position);
		return holder.getRootView();
	}
}
