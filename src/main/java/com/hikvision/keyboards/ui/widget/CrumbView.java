/*
 * Shows a horizontally scrolling breadcrumb trail of wall resources. A stack holds the resources
 * from the root to the current level. pushResource, resetRoot and truncateTo change the stack and
 * then call refreshCrumbs. refreshCrumbs matches the row of child views to the stack, styles the
 * last crumb as current and scrolls to the right end. Clicking an earlier crumb reports it to the
 * listener and cuts the stack back to it.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.hikvision.padsdk.JNIWallResource;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.keyboards.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CrumbView extends HorizontalScrollView {

	public interface ItemClickListener {
		/**
		 * @param wallRes
		 *            被点击的资源
		 */
		void onCrumbClick(JNIWallResource wallRes);
	}

	/**
	 * Path from the root at index 0 to the current level at the top. Each entry is also stored as
	 * the tag of its crumb view, so refreshCrumbs can match views to entries.
	 */
	private Stack<JNIWallResource> crumbStack;

	private LinearLayout crumbContainer;

	private ItemClickListener itemClickListener;

	/**
	 * Text colours resolved once in the constructor: light for ancestor crumbs, dark for the
	 * current one.
	 */
	private int lightColor, darkColor;

	public CrumbView(Context context, AttributeSet attrs) {
		super(context, attrs);

		crumbStack = new Stack<JNIWallResource>();
		lightColor = android.support.v4.content.ContextCompat.getColor(context,
				R.color.crumb_view_light_color);
		darkColor = android.support.v4.content.ContextCompat.getColor(context,
				R.color.crumb_view_dark_color);

		initContainer(context);
	}

	/**
	 * 更新面包屑的样式
	 * 
	 * @param crumb
	 *            面包屑视图
	 * @param current
	 *            当前是否为最后一级
	 */
	private void styleCrumb(View crumb, boolean current) {
		TextView nameText = crumb.findViewById(R.id.crumb_name);
		ImageView iconImage = crumb.findViewById(R.id.crumb_icon);

		int col, vis;
		if (current) {
			col = darkColor;
			vis = View.GONE;
		} else {
			col = lightColor;
			vis = View.VISIBLE;
		}

		nameText.setTextColor(col);
		iconImage.setVisibility(vis);
	}

	/**
	 * 初始化面包屑容器
	 * 
	 * @param context
	 *            上下文环境
	 */
	private void initContainer(Context context) {
		crumbContainer = new LinearLayout(context);
		crumbContainer.setOrientation(LinearLayout.HORIZONTAL);
		crumbContainer.setPadding(10, 0, 10, 0);
		crumbContainer.setGravity(Gravity.CENTER_VERTICAL);
		addView(crumbContainer);
	}

	/**
	 * Keeps existing crumb views for the longest prefix whose tags are the same objects as the
	 * stack entries, and rebuilds from the first mismatch. For example, with stack [A, B, D] and
	 * views [A, B, C, E], index 2 mismatches. C and E are removed, childCount becomes 2, and a new
	 * view for D is appended.
	 */
	private void refreshCrumbs() {
		int crumbCount = crumbStack.size();
		int childCount = crumbContainer.getChildCount();
		JNIWallResource crumbNode;
		View crumbView;

		for (int index = 0; index < crumbCount; index++) {
			crumbNode = crumbStack.get(index);
			if (index < childCount) {
				if (crumbContainer.getChildAt(index).getTag() != crumbNode) {
					// Removing at the same index childCount - index times drops every view from
					// index to the end, because each removal shifts the next view down.
					for (int i=index; i < childCount; i++) {
						crumbContainer.removeViewAt(index);
					}
					childCount = index;
				}
			}
			if (index >= childCount) {
				crumbView = LayoutInflater.from(getContext()).inflate(
						R.layout.item_crumb_layout, null);
				TextView nameText = crumbView
						.findViewById(R.id.crumb_name);
				nameText.setText(crumbNode.name);
				crumbView.setTag(crumbNode);
				crumbView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 通知外部点击了面包屑，并且截断点击面包以上的面包屑
						synchronized(this){
							JNIWallResource wallRes = (JNIWallResource) v.getTag();
							// Clicking the current (top) crumb does nothing; it is matched by
							// equals, not by identity.
							if (crumbStack.get(crumbStack.size()-1).equals(wallRes)) {
								return;
							}
							// The listener is notified before the stack is truncated, and a
							// listener must have been set before any click.
							itemClickListener.onCrumbClick(wallRes);
							truncateTo(wallRes);
						}
					}
				});
				crumbContainer.addView(crumbView);
			}
		}

		crumbCount = crumbContainer.getChildCount();
		// Drops surplus trailing views when the stack has shrunk. For example, stack [A] with
		// views [A, B, C] removes indexes 2 and then 1.
		for (int i = crumbCount; i > crumbStack.size(); i--) {
			crumbContainer.removeViewAt(i - 1);
		}

		crumbCount = crumbContainer.getChildCount();
		for (int index = 0; index < crumbCount; index++) {
			crumbView = crumbContainer.getChildAt(index);
			// Only the last view counts as current and gets dark text with its icon hidden; all
			// earlier views get light text with the icon shown.
			styleCrumb(crumbView, index >= crumbCount - 1);
		}

		// Posted so the scroll runs after the current changes have been processed, letting the new
		// crumbs count towards the scroll width.
		post(new Runnable() {

			@Override
			public void run() {
				fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * 插入面包屑到资源树中
	 * 
	 * @param wallRes
	 *            要加入的面包屑
	 */
	public void pushResource(JNIWallResource wallRes) {
		crumbStack.push(wallRes);
		refreshCrumbs();
	}

	public void resetRoot(String rooName) {
		crumbStack.clear();
		// Starts a fresh trail with one resource built from the given name; the other constructor
		// arguments are fixed.
		JNIWallResource wallRes = new JNIWallResource(-1, 0, rooName, null, 0);
		crumbStack.push(wallRes);
		refreshCrumbs();
	}

	public void truncateTo(JNIWallResource wallRes) {
		// Keeps entries up to and including the first one equal to wallRes. If none matches, the
		// whole stack is kept and only redrawn.
		List<JNIWallResource> tmpList = new ArrayList<JNIWallResource>();
		for (int i = 0; i < crumbStack.size(); i++) {
			tmpList.add(crumbStack.get(i));
			if (crumbStack.get(i).equals(wallRes)) {
				break;
			}
		}

		// 重新压栈
		crumbStack.clear();
		crumbStack.addAll(tmpList);
		refreshCrumbs();
	}

	/**
	 * 添加一个面包屑点击事件的监听器
	 * 
	 * @param listener
	 *            点击面包屑的监听器
	 */
	public void setItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

}
