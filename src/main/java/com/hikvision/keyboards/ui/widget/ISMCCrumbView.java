/*
 * A horizontally scrolling crumb trail. crumbStack holds the path of resources from the root, and
 * crumbContainer holds one inflated crumb view per stack entry, tagged with its resource. Each
 * public mutator changes the stack and then calls refreshCrumbs, which matches the views to the
 * stack, styles the last crumb as current and scrolls to the right end. Clicking a crumb reports
 * its resource to the CrumbClickListener and then pops the stack back to it, so the listener must
 * be set before any crumb is clicked.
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

import android.support.v4.content.ContextCompat;
import app.util.CallerLog;

import com.hikvision.keyboards.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * ISMC面包屑栈
 */
public class ISMCCrumbView extends HorizontalScrollView {

    public interface CrumbClickListener {
        void onCrumbClicked(JNIWallResource resource);
    }

    /**
     * Index 0 is the root and the last element is the current crumb; the entries line up
     * one-to-one with crumbContainer's children after each refresh.
     */
    private Stack<JNIWallResource> crumbStack;
    private CrumbClickListener itemClickListener;
    private LinearLayout crumbContainer;
    private int lightColor;
    private int darkColor;
    /**
     * Replaced by setRoot and resetRoot, and returned by getRoot.
     */
    private JNIWallResource rootResource;  // 根资源

    public ISMCCrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        crumbStack = new Stack<>();
        lightColor = ContextCompat.getColor(context, R.color.crumb_view_light_color);
        darkColor = ContextCompat.getColor(context, R.color.crumb_view_dark_color);
        initContainer(context);
    }

    /**
     * 最后一个面包屑使用深色并隐藏图标，其他使用浅色并显示图标
     *
     * @param lastOne 是否为最后一个面包屑
     */
    private void updateCrumbStyle(View view, boolean lastOne) {
        TextView crumbTxt = view.findViewById(R.id.crumb_name);
        ImageView crumbIcon = view.findViewById(R.id.crumb_icon);
        int visibility;
        if (lastOne) {
            crumbTxt.setTextColor(darkColor);
            visibility = GONE;
        } else {
            crumbTxt.setTextColor(lightColor);
            visibility = VISIBLE;
        }
        crumbIcon.setVisibility(visibility);
    }

    private void initContainer(Context context) {
        crumbContainer = new LinearLayout(context);
        crumbContainer.setOrientation(LinearLayout.HORIZONTAL);
        crumbContainer.setPadding(10, 0, 10, 0);
        crumbContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(crumbContainer);
    }

    /**
     * 刷新面包屑布局
     */
    private void refreshCrumbs() {
        // Reuses existing views as long as their tags match the stack, rebuilds from the first
        // mismatch onward, and trims extra views at the end.
        int stackSize = crumbStack.size();
        int viewCount = crumbContainer.getChildCount();
        // 按栈内容同步面包屑
        for (int i = 0; i < stackSize; i++) {
            JNIWallResource resource = crumbStack.get(i);
            // 如果已有该面包屑，且与栈中的不一样，则移除其后所有面包屑
            if (i < viewCount && crumbContainer.getChildAt(i).getTag() != resource) {
                for (int j = i; j < viewCount; j++) {
                    // Always removes at index i, because each removal shifts the later views down
                    // into that slot.
                    crumbContainer.removeViewAt(i);
                }
                viewCount = i;
            }
            // 新增面包屑
            if (i < viewCount) {
                continue;
            }

            View crumbView = LayoutInflater.from(getContext()).inflate(R.layout.item_crumb_layout, null);
            TextView crumbText = crumbView.findViewById(R.id.crumb_name);
            crumbText.setText(resource.name);
            crumbView.setTag(resource);
            crumbView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    synchronized (this) {
                        JNIWallResource clickedResource = (JNIWallResource) view.getTag();
                        JNIWallResource headResource = crumbStack.get(crumbStack.size() - 1);
                        // The listener runs before the pop, and the pop takes effect at once; a
                        // later popToCrumb to the same resource from refreshChannels then leaves
                        // the stack unchanged.
                        itemClickListener.onCrumbClicked(clickedResource);
                        popToCrumb(clickedResource);
                    }
                }
            });
            crumbContainer.addView(crumbView);
        }
        // 去掉多余的面包屑
        int childCount = crumbContainer.getChildCount();
        // Handles pops where every remaining view matched, e.g. stack [A] with views [A, B, C]
        // leaves [A].
        while (childCount > stackSize) {
            crumbContainer.removeViewAt(childCount - 1);
            childCount--;
        }
        // 更新每个面包屑的样式
        for (int i = 0; i < childCount; i++) {
            View child = crumbContainer.getChildAt(i);
            // Only the last child gets the dark style with its icon hidden.
            updateCrumbStyle(child, i >= childCount - 1);
        }
        // Posted so that the scroll runs after the new crumbs have been laid out and the full
        // width is known.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * 入栈
     */
    public void pushCrumb(JNIWallResource resource) {
        crumbStack.push(resource);
        refreshCrumbs();
    }

    /**
     * 重设根资源
     */
    public void setRoot(JNIWallResource resource) {
        crumbStack.clear();
        rootResource = resource;
        crumbStack.push(resource);
        refreshCrumbs();
    }

    /**
     * Starts a new one-entry stack with a fresh root named rootName.
     */
    public void resetRoot(String rootName) {
        crumbStack.clear();
        rootResource = new JNIWallResource(-1,
                0, rootName, "", 0);
        crumbStack.push(rootResource);
        refreshCrumbs();
    }

    /**
     * 获取总资源组
     */
    public JNIWallResource getRoot() {
        return rootResource;
    }

    /**
     * 构建单项显示的面包屑（根目录显示时）
     *
     * @param rootName 根资源名称
     */
    public void showOnlyRoot(String rootName) {
        CallerLog.logInfoSimple("onlyRootCrumb numCrumbs --> " + crumbContainer.getChildCount());
        // Removing every view first makes refreshCrumbs inflate all crumbs anew instead of reusing
        // matching ones.
        crumbContainer.removeAllViews();
        crumbStack.clear();
        JNIWallResource rootResource = new JNIWallResource(-1,
                0, rootName, "", 0);
        crumbStack.push(rootResource);
        refreshCrumbs();
    }

    /**
     * 把栈结构pop到指定面包屑位置
     *
     * @param resource 目标面包屑对应的资源
     */
    public void popToCrumb(JNIWallResource resource) {
        // Keeps the entries up to and including the first one equal to resource, e.g. [R, G1, G2,
        // G3] popped to G1 gives [R, G1]; if nothing matches, the whole stack is kept.
        List<JNIWallResource> newStackList = new ArrayList<>();
        for (int i = 0; i < crumbStack.size(); i++) {
            newStackList.add(crumbStack.get(i));
            if (crumbStack.get(i).equals(resource))
                break;
        }
        crumbStack.clear();
        crumbStack.addAll(newStackList);
        refreshCrumbs();
    }

    public void setItemClickListener(CrumbClickListener listener) {
        itemClickListener = listener;
    }

}
