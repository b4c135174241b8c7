/*
 * Shows a set of clickable window tiles whose count is the mode, placing each tile by pixel
 * margins computed from this view's measured size. Building always runs populateItems, then
 * computeLayout, then layoutItems, then selects the first tile; the constructor and setMode both
 * follow that order. The selected tile is tracked in selectedItem and reported to a
 * WinItemListener, and the camera methods write CAM n titles into the tiles.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.model.MultiWinItem;
import app.util.CallerLog;
import app.util.ListUtils;

import com.hikvision.keyboards.R;

import java.util.ArrayList;
import java.util.List;

public class MultiWinView extends RelativeLayout implements View.OnClickListener {

    /**
     * computeLayout places tiles only for 1, 4, 6, 8, 9 and 16.
     */
    private int mode = 1;

    private RelativeLayout rootView;
    private Context context;

    private List<MultiWinItem> items = new ArrayList<MultiWinItem>();

    private MultiWinItem selectedItem = null;

    private WinItemListener winItemListener;

    /**
     * Until the first onMeasure, these hold Integer.MAX_VALUE, and that is what the constructor's
     * computeLayout sees. onMeasure only stores new sizes, so they take effect on the next
     * setMode.
     */
    private int measuredWidth = Integer.MAX_VALUE;

    private int measuredHeight = Integer.MAX_VALUE;

    public MultiWinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiWinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        RelativeLayout.inflate(getContext(), R.layout.layout_multi_win_view, this);
        setup();
    }

    /**
     * rootView must be found first because populateItems adds the tiles to it.
     */
    private void setup() {
        rootView = findViewById(R.id.root_view);
        populateItems();
        computeLayout();
        layoutItems();
        if (!ListUtils.isEmpty(items)) {
            setSelectedItem(items.get(0));
        }
    }

    /**
     * Rebuilds every tile from scratch, so old titles are lost. Each container carries its item as
     * a tag so onClick can recover it, and num is one-based.
     */
    private void populateItems() {
        items.clear();
        rootView.removeAllViews();
        for (int i = 1; i <= mode; i++) {
            MultiWinItem item = new MultiWinItem();
            item.num = i;
            item.container = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_multi_win_view, null);
            item.titleView = item.container.findViewById(R.id.win_text);
            item.container.setTag(item);
            item.container.setOnClickListener(this);
            items.add(item);
            rootView.addView(item.container);
        }
    }

    /**
     * spanRows becomes the width, spanCols the height, rowIndex the left margin and colIndex the
     * top margin, all in pixels.
     */
    private void layoutItems() {
        for (MultiWinItem item : items) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
            params.width = item.spanRows;
            params.height = item.spanCols;
            params.setMargins(item.rowIndex, item.colIndex, 0, 0);
            item.container.setLayoutParams(params);
        }
    }

    /**
     * Indexes items from 0 to mode-1, so populateItems must already have created mode items.
     */
    private void computeLayout() {
        switch (mode) {
            case 1:
                items.get(0).rowIndex = 0;
                items.get(0).colIndex = 0;
                items.get(0).spanRows = measuredWidth;
                items.get(0).spanCols = measuredHeight;
                items.get(0).selected = true;
                break;
            case 4:
                // i%2 picks the column and i/2 the row, so i=3 sits at (width/2, height/2).
                for (int i = 0; i < 4; i++) {
                    items.get(i).spanRows = measuredWidth / 2;
                    items.get(i).spanCols = measuredHeight / 2;
                    items.get(i).rowIndex = (measuredWidth / 2) * (i % 2);
                    items.get(i).colIndex = (measuredHeight / 2) * (i / 2);
                    items.get(i).selected = true;
                }
                break;
            case 6:
                // Item 0 takes two thirds of each side at the top left. Items 1 and 2 stack down
                // the right column, and items 3 to 5 run along the bottom. With width 900, item 0
                // is 600 wide, items 1 and 2 sit at x=600, and items 3 to 5 sit at x=0, 300 and
                // 600.
                for (int i = 0; i < 6; i++) {
                    if (i == 0) {
                        items.get(i).spanRows = (measuredWidth / 3) * 2;
                        items.get(i).spanCols = (measuredHeight / 3) * 2;
                        items.get(i).rowIndex = 0;
                        items.get(i).colIndex = 0;
                    } else if (i < 3) {
                        items.get(i).spanRows = (measuredWidth / 3);
                        items.get(i).spanCols = (measuredHeight / 3);
                        items.get(i).rowIndex = (measuredWidth / 3) * 2;
                        items.get(i).colIndex = (measuredHeight / 3) * (i - 1);
                    } else if (i < 6) {
                        items.get(i).spanRows = (measuredWidth / 3);
                        items.get(i).spanCols = (measuredHeight / 3);
                        items.get(i).rowIndex = (measuredWidth / 3) * (i - 3);
                        items.get(i).colIndex = (measuredHeight / 3) * 2;
                    }
                    items.get(i).selected = true;

                }
                break;
            case 8:
                // The same pattern in quarters: one three-quarter tile, three tiles down the right
                // column and four along the bottom.
                for (int i = 0; i < 8; i++) {

                    if (i == 0) {
                        items.get(i).spanRows = (measuredWidth / 4) * 3;
                        items.get(i).spanCols = (measuredHeight / 4) * 3;
                        items.get(i).rowIndex = 0;
                        items.get(i).colIndex = 0;
                    } else if (i < 4) {
                        items.get(i).spanRows = (measuredWidth / 4);
                        items.get(i).spanCols = (measuredHeight / 4);
                        items.get(i).rowIndex = (measuredWidth / 4) * 3;
                        items.get(i).colIndex = (measuredHeight / 4) * (i - 1);
                    } else if (i < 8) {
                        items.get(i).spanRows = (measuredWidth / 4);
                        items.get(i).spanCols = (measuredHeight / 4);
                        items.get(i).rowIndex = (measuredWidth / 4) * (i - 4);
                        items.get(i).colIndex = (measuredHeight / 4) * 3;
                    }
                    items.get(i).selected = true;
                }
                break;
            case 16:
                // i%4 is the column and i/4 the row, so i=5 is the second tile of the second row.
                for (int i = 0; i < 16; i++) {
                    items.get(i).spanRows = measuredWidth / 4;
                    items.get(i).spanCols = measuredHeight / 4;
                    items.get(i).rowIndex = (measuredWidth / 4) * (i % 4);
                    items.get(i).colIndex = (measuredHeight / 4) * (i / 4);
                    items.get(i).selected = true;
                }
                break;
            case 9:
                for (int i = 0; i < 9; i++) {
                    items.get(i).spanRows = measuredWidth / 3;
                    items.get(i).spanCols = measuredHeight / 3;
                    items.get(i).rowIndex = (measuredWidth / 3) * (i % 3);
                    items.get(i).colIndex = (measuredHeight / 3) * (i / 3);
                    items.get(i).selected = true;
                }
                break;
        }
    }

    /**
     * Moves the selected state from the old container to the new one. If a listener is set, it
     * then reports the tile's one-based num and its title text, which is either empty or CAM n.
     */
    private void setSelectedItem(MultiWinItem item) {
        if (selectedItem != null) {
            selectedItem.container.setSelected(false);
        }
        if (item != null) {
            item.container.setSelected(true);
            selectedItem = item;
        }
        if (winItemListener != null && selectedItem != null) {
            String camText = selectedItem.titleView.getText().toString();
            CallerLog.logInfoLocated("setSelectedItem camText --> " + camText);
            winItemListener.onCamChanged(selectedItem.num, camText);
        }
    }

    /**
     * Reads the selected window number before setMode rebuilds the tiles, so selectedItem must
     * already be set; the constructor does this. Afterwards the same window is reselected if it
     * still exists: window 5 with a new list of 4 falls back to window 1. Entries of 0 or less
     * leave a tile untitled.
     */
    public void refreshCamList(List<Integer> camList) {
        int windowIndex = selectedItem.num;
        setMode(camList.size());
        for (int i = 0; i < camList.size(); i++) {
            if (camList.get(i) > 0) {
                items.get(i).titleView.setText("CAM " + camList.get(i));
            } else {
                items.get(i).titleView.setText("");
            }
        }
        MultiWinItem vw;
        if (windowIndex <= camList.size()) {
            vw = items.get(windowIndex - 1);
        } else {
            vw = items.get(0);
        }
        setSelectedItem(vw);
    }

    /**
     * Titles the tiles like refreshCamList, but the selection stays on the first tile that setMode
     * picks.
     */
    public void setCamTexts(List<Integer> cams) {
        setMode(cams.size());
        for (int i = 0; i < cams.size(); i++) {
            if (cams.get(i) > 0) {
                items.get(i).titleView.setText("CAM " + cams.get(i));
            } else {
                items.get(i).titleView.setText("");
            }
        }
    }

    /**
     * windowIndex is one-based and must not exceed the current tile count.
     */
    public void setCamId(int camId, int windowIndex) {
        CallerLog.logInfoIfEnabled("camId --> " + camId);
        if (camId > 0) {
            items.get(windowIndex - 1).titleView.setText("CAM " + camId);
        } else {
            items.get(windowIndex - 1).titleView.setText("");
        }

    }

    /**
     * The tag is the item stored by populateItems.
     */
    @Override
    public void onClick(View v) {
        setSelectedItem((MultiWinItem) v.getTag());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = this.getMeasuredWidth();
        measuredHeight = this.getMeasuredHeight();
    }

    public void setMode(int mode) {
        this.mode = mode;
        populateItems();
        computeLayout();
        layoutItems();
        if (!ListUtils.isEmpty(items)) {
            setSelectedItem(items.get(0));
        }
    }

    public void setWinItemListener(WinItemListener winItemListener) {
        this.winItemListener = winItemListener;
    }

    /**
     * windowIndex is the tile's one-based num.
     */
    public interface WinItemListener {
        void onCamChanged(int windowIndex, String camName);
    }
}
