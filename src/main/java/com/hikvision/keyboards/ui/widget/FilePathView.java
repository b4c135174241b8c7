/*
 * Shows a horizontally scrolling breadcrumb trail of directories, rooted at the path stored under
 * the u_disk_path preference. A stack of File objects runs from the root to the current folder.
 * pushFile, resetToRoot and truncateTo change it, and then refreshPath rebuilds the crumb row from
 * the first mismatch, styles the last crumb as current and scrolls to the end. Clicking an earlier
 * crumb reports that File to the listener and cuts the stack back to it.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.PrefsUtils;

import com.hikvision.keyboards.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FilePathView extends HorizontalScrollView {

	public interface ItemClickListener {
		/**
		 * @param path
		 *            被点击的路径
		 */
		void onPathClick(File path);
	}

	private Stack<File> pathStack;

	private LinearLayout crumbContainer;

	private ItemClickListener itemClickListener;

	private int lightColor, darkColor;

	public FilePathView(Context context, AttributeSet attrs) {
		super(context, attrs);

		pathStack = new Stack<File>();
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

	private void refreshPath() {
		int crumbCount = pathStack.size();
		int childCount = crumbContainer.getChildCount();
		File crumbNode;
		View crumbView;

		for (int index = 0; index < crumbCount; index++) {
			crumbNode = pathStack.get(index);
			if (index < childCount) {
				// Matching here is by object identity, while clicks and truncateTo compare path
				// strings. A different File object with the same path at this index therefore
				// rebuilds the views from here onward.
				if (crumbContainer.getChildAt(index).getTag() != crumbNode) {
					// Each removal at index shifts the next view down, so childCount - index
					// removals clear the tail.
					for (int i = index; i < childCount; i++) {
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
				// The root crumb shows a fixed label rather than the directory name.
				if (index == 0) {
					nameText.setText(R.string.set_config_u_disk);
				}else{
					nameText.setText(crumbNode.getName());
				}
				crumbView.setTag(crumbNode);
				crumbView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 通知外部点击了面包屑，并且截断点击面包以上的面包屑
						synchronized (this) {
							File curNode = (File) v.getTag();
							// A click is ignored when the stack is empty or when it hits the
							// current (top) crumb, compared by path string.
							if (pathStack.size() - 1 >= 0) {
								if (pathStack.get(pathStack.size() - 1)
										.getPath().equals(curNode.getPath())) {
									return;
								}
							} else {
								return;
							}
							// The listener is notified before truncation, and a listener must have
							// been set before any click.
							itemClickListener.onPathClick(curNode);
							truncateTo(curNode);
						}
					}
				});
				crumbContainer.addView(crumbView);
			}
		}

		crumbCount = crumbContainer.getChildCount();
		// Trims trailing views when the stack is shorter than the row. For example, one stack
		// entry with 3 views removes indexes 2 and then 1.
		for (int i = crumbCount; i > pathStack.size(); i--) {
			crumbContainer.removeViewAt(i - 1);
		}

		crumbCount = crumbContainer.getChildCount();
		for (int index = 0; index < crumbCount; index++) {
			crumbView = crumbContainer.getChildAt(index);
			// Only the last crumb is dark with its icon hidden; all earlier ones are light with
			// the icon shown.
			styleCrumb(crumbView, index >= crumbCount - 1);
		}

		// Posted so the scroll runs after the current changes have been processed and the new
		// crumbs count towards the width.
		post(new Runnable() {

			@Override
			public void run() {
				fullScroll(View.FOCUS_RIGHT);
			}
		});
	}

	public void pushFile(File path) {
		pathStack.push(path);
		refreshPath();
	}

	public void resetToRoot() {
		pathStack.clear();
		// The root path is read from preferences on each reset, but the root crumb's label does
		// not depend on it.
		String pathDir = PrefsUtils.getString("u_disk_path");
		File crumb = new File(pathDir);
		pathStack.push(crumb);
		refreshPath();
	}

	/**
	 * Stack.peek throws EmptyStackException when no path has been pushed.
	 */
	public File getTopFile() {
		return pathStack.peek();
	}

	public void truncateTo(File curNode) {
		// Keeps entries up to and including the first whose path equals curNode's. If none
		// matches, the stack is unchanged but the row is still refreshed.
		List<File> tmpList = new ArrayList<File>();
		for (int i = 0; i < pathStack.size(); i++) {
			tmpList.add(pathStack.get(i));
			if (pathStack.get(i).getPath().equals(curNode.getPath())) {
				break;
			}
		}

		// 重新压栈
		pathStack.clear();
		pathStack.addAll(tmpList);
		refreshPath();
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
