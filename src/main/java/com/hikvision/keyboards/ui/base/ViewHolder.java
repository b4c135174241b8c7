/*
 * Inflates a list row layout once, tags the root with its holder, and caches child lookups so a
 * recycled row can be rebound without searching its view tree again. obtain decides whether to
 * reuse the holder stored on convertView or to inflate a new one, and every setter helper goes
 * through findView's cache.
 */
package com.hikvision.keyboards.ui.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ListView 视图的简单封装
 */
public class ViewHolder {
	/**
	 * Shared by all holders and set to the layout of the most recently inflated row. obtain reuses
	 * a convertView only when the requested layout equals this value. With two adapters using
	 * layouts X and Y in turn, a request for X inflates afresh whenever Y was inflated last.
	 */
	private static int cachedLayoutId;
	private SparseArray<View> views;
	private Context context;
	private View rootView;

	private ViewHolder(int layoutId, Context context, ViewGroup parent) {
		views = new SparseArray<>();
		this.context = context;
		// Inflating against parent without attaching gives the root the parent's layout params and
		// leaves attachment to the list.
		rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// obtain later reads this tag to get the holder back from a recycled row.
		rootView.setTag(this);
		cachedLayoutId = layoutId;
	}

	public static ViewHolder obtain(int layoutId, Context context,
			ViewGroup parent, View convertView) {
		// Any tag on a recycled view must be a ViewHolder, because it is cast without a check.
		if (convertView == null || convertView.getTag() == null
				|| cachedLayoutId != layoutId)
			return new ViewHolder(layoutId, context, parent);
		return (ViewHolder) convertView.getTag();
	}

	public View getRootView() {
		return rootView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int viewId) {
		// An id that is not found gets looked up again on each call, because the stored null reads
		// back as a miss.
		View v = views.get(viewId);
		if (v == null) {
			v = rootView.findViewById(viewId);
			views.put(viewId, v);
		}
		return (T) v;
	}

	public <T extends ImageView> T setImageResource(int viewId, int imageResId) {
		ImageView iv = findView(viewId);
		iv.setImageResource(imageResId);
		return (T) iv;
	}

	public <T extends TextView> T setTextColor(int viewId, int colorResId) {
		TextView tv = findView(viewId);
		// colorResId is a color resource id resolved through the holder's context, not a raw color
		// value.
		tv.setTextColor(android.support.v4.content.ContextCompat.getColor(context, colorResId));
		return (T) tv;
	}

	public void setBackgroundResource(int viewId, int backgroundResId) {
		View tv = findView(viewId);
		tv.setBackgroundResource(backgroundResId);
	}

	public <T extends TextView> T setText(int viewId, String text) {
		TextView tv = findView(viewId);
		tv.setText(text);
		return (T) tv;
	}

	public <T extends View> T setVisibility(int viewId, int visibility) {
		View v = findView(viewId);
		v.setVisibility(visibility);
		return (T) v;
	}
}
