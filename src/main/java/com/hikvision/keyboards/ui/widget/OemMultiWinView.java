/*
 * Shows up to sixteen clickable window tiles inside root_view and tracks which tile is selected.
 * The constructor inflates the layout and runs setup, which builds all sixteen tiles once. After
 * that, layoutWindows writes each tile's size and offsets for the current mode, and
 * updateWindowViews copies them into RelativeLayout params and sets each title from its type and
 * chan. setMode and reset re-run both steps in that order. Selection changes, from clicks or mode
 * changes, go through setSelectedItem, which passes the tile's title text to the WinItemListener.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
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

public class OemMultiWinView extends RelativeLayout implements View.OnClickListener {

    private Context context;

    /**
     * Number of visible tiles. layoutWindows handles 1, 4, 6, 8, 9 and 16, and the start value 1
     * makes the first tile fill the view.
     */
    private int mode = 1;

    private RelativeLayout rootView;

    /**
     * Holds exactly the sixteen tiles made by createWindowItems, in num order, so index i is tile
     * num i+1. The update methods rely on this when they index with a 1-based number minus one.
     */
    private List<MultiWinItem> windows = new ArrayList();

    /**
     * Tile whose container is currently in the selected state. setup sets it to the first tile, so
     * setMode can always read its num.
     */
    private MultiWinItem selectedItem = null;

    /**
     * Size taken from the last onMeasure. Until the first measure it is Integer.MAX_VALUE, and
     * that is the value setup's first layoutWindows call uses.
     */
    private int gridWidth = Integer.MAX_VALUE;

    private int gridHeight = Integer.MAX_VALUE;

    private WinItemListener winItemListener;

    /**
     * Callback for selection changes. camText is the selected tile's title as shown, for example
     * "CAM 3", "GROUP 2" or empty.
     */
    public interface WinItemListener {
        void onItemSelected(MultiWinItem item, String camText);
    }

    public OemMultiWinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OemMultiWinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Inflates into this view, so the root_view that setup looks up is a child of this
        // instance.
        inflate(getContext(), R.layout.layout_multi_win_view, this);

        setup();
    }

    // 初始化控件
    private void setup() {
        rootView = findViewById(R.id.root_view);

        // 创建窗口子项
        createWindowItems();

        // 窗口布局
        layoutWindows();

        // 更新窗口UI
        updateWindowViews();

        if (!ListUtils.isEmpty(windows)) {
            setSelectedItem(windows.get(0));    // 初始将第一个窗口子项设置为选中状态
        }
    }

    // 创建最大的分辨窗口分格子项
    private void createWindowItems() {
        // Clearing both the list and root_view first keeps tiles and child views one-to-one if
        // this runs again.
        windows.clear();
        rootView.removeAllViews();
        // 创建最大的的窗口分割项
        for (int i = 1; i <= 16; i++) {
            MultiWinItem item = new MultiWinItem();
            item.num = i;
            // Inflated without a parent, so the item layout's own root layout params are dropped.
            // updateWindowViews sets fresh RelativeLayout params on every pass.
            item.container = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.item_multi_win_view, null);
            item.titleView = item.container.findViewById(R.id.win_text);
            // The tag lets onClick map the clicked container back to its tile.
            item.container.setTag(item);
            item.container.setOnClickListener(this);
            windows.add(item);
            rootView.addView(item.container);
        }
    }

    // 更新窗口分割项
    private void updateWindowViews() {
        // Visits all sixteen tiles, so tiles hidden by layoutWindows get zero width and height
        // and, having type 0, an empty title.
        for (int i = 0; i < 16; i++) {
            MultiWinItem item = windows.get(i);
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(0,0);
            // spanRows carries the width and spanCols the height, while rowIndex and colIndex
            // carry the left and top margins, as layoutWindows fills them.
            layout.width = item.spanRows;
            layout.height = item.spanCols;
            layout.setMargins(item.rowIndex, item.colIndex, 0, 0);
            item.container.setLayoutParams(layout);
            // A type other than 0, 1 or 2 leaves the title text unchanged.
            switch(item.type){
                case 0 :
                    item.titleView.setText("");
                    break;
                case 1:
                    item.titleView.setText("CAM "+item.chan);
                    break;
                case 2:
                    item.titleView.setText("GROUP "+item.chan);
                    break;
            }
        }
    }

    // 分割窗口
    private void layoutWindows() {
        int i;
        // Each case fills the first mode tiles with pixel sizes and offsets. Integer division
        // truncates before multiplying, so with gridWidth 1000 a two-thirds width is 1000/3*2 =
        // 666.
        switch(this.mode) {
            case 1:
                MultiWinItem firstItem = windows.get(0);
                firstItem.rowIndex = 0;
                firstItem.colIndex = 0;
                firstItem.spanRows = gridWidth;     // 宽
                firstItem.spanCols = gridHeight;    // 高
                firstItem.selected = true;
                break;
            case 4:
                // Two-by-two grid. With an 800 by 600 view, tile i = 3 gets 400 by 300 at left
                // 400*(3%2) = 400 and top 300*(3/2) = 300.
                for (i = 0; i < 4; i++) {
                    windows.get(i).spanRows = gridWidth / 2;    // 宽
                    windows.get(i).spanCols = gridHeight / 2;   // 高
                    windows.get(i).rowIndex = (gridWidth / 2 * (i % 2));    // 宽坐标
                    windows.get(i).colIndex = gridHeight / 2 * (i / 2);     // 高坐标
                    windows.get(i).selected = true;
                }
                break;
            case 6:
                // One two-thirds tile sits at the top left, tiles 1 and 2 stack down the right
                // third, and tiles 3 to 5 run along the bottom third. With 900 by 600, tile i = 4
                // sits at left 300*(4-3) = 300 and top 200*2 = 400.
                for (i = 0; i < 6; i++) {
                    MultiWinItem item = windows.get(i);
                    if (i == 0) {
                        item.spanRows = gridWidth / 3 * 2;
                        windows.get(i).spanCols = gridHeight / 3 * 2;
                        windows.get(i).rowIndex = 0;
                        windows.get(i).colIndex = 0;
                    } else {
                        item.spanRows = gridWidth / 3;
                        windows.get(i).spanCols = gridHeight / 3;
                        windows.get(i).rowIndex = (i < 3 ? gridWidth / 3 * 2 : gridWidth / 3 * (i - 3));
                        windows.get(i).colIndex = (i < 3 ? gridHeight / 3 * (i - 1) : gridHeight / 3 * 2);
                    }
                    windows.get(i).selected = true;
                }
                break;

            case 8:
                // Same pattern in quarters: tile 0 covers three quarters, tiles 1 to 3 fill the
                // right column and tiles 4 to 7 the bottom row. With 800 by 600, tile i = 5 sits
                // at left 200*(5-4) = 200 and top 150*3 = 450.
                for(i = 0; i < 8; i ++){
                    MultiWinItem item = windows.get(i);
                    if(i == 0){
                        item.spanRows = gridWidth / 4 * 3;
                        windows.get(i).spanCols = gridHeight / 4 * 3;
                        windows.get(i).rowIndex = 0;
                        windows.get(i).colIndex = 0;
                    }else{
                        item.spanRows = gridWidth / 4;
                        windows.get(i).spanCols = gridHeight / 4;
                        windows.get(i).rowIndex = (i < 4 ? gridWidth / 4 * 3 : gridWidth / 4 * (i - 4));
                        windows.get(i).colIndex = (i < 4 ? gridHeight / 4 * (i - 1) : gridHeight / 4 * 3);
                    }
                    windows.get(i).selected = true;
                }
                break;

            case 9:
                // Three-by-three grid, where i % 3 picks the column and i / 3 the row.
                for(i = 0; i < 9; i ++){
                    windows.get(i).spanRows = gridWidth / 3;
                    windows.get(i).spanCols = gridHeight / 3;
                    windows.get(i).rowIndex = (gridWidth / 3 * (i % 3));
                    windows.get(i).colIndex = (gridHeight / 3 * (i / 3));
                    windows.get(i).selected = true;
                }
                break;

            case 16:
                // Four-by-four grid using every tile, which is why the hiding loop below is
                // skipped for mode 16.
                for(i = 0; i < 16; i ++){
                    windows.get(i).spanRows = gridWidth / 4;
                    windows.get(i).spanCols = gridHeight / 4;
                    windows.get(i).rowIndex = (gridWidth / 4 * (i % 4));
                    windows.get(i).colIndex = (gridHeight / 4 * (i / 4));
                    windows.get(i).selected = true;
                }
                break;
        }

        // 隐藏其他窗口
        if(mode!=16){
            for(i = mode; i < 16; i++){
                windows.get(i).spanRows = 0;
                windows.get(i).spanCols = 0;
                windows.get(i).rowIndex = 0;
                windows.get(i).colIndex = 0;
                windows.get(i).selected = false;
                windows.get(i).chan = 0;
                windows.get(i).type = 0;
                windows.get(i).recording = false;
            }
        }
    }

    // 切换窗口选中状态
    private void setSelectedItem(MultiWinItem item) {
        // Only the previously selected container is cleared before the new one is set, so at most
        // one container is in the selected state.
        if (this.selectedItem != null)
            this.selectedItem.container.setSelected(false);

        item.container.setSelected(true);
        this.selectedItem = item;

        // camText is read from the title view at this moment, so it reflects whatever
        // updateWindowViews, updateSingleWin or updateGroupWin last wrote.
        if (winItemListener != null && item != null) {
            String camText = this.selectedItem.titleView.getText().toString();
            CallerLog.logInfoLocated("setSelectedItem camText --> " + camText);
            winItemListener.onItemSelected(this.selectedItem, camText);
        }

    }

    /**
     * Goes back to a single full-size tile and empties it. layoutWindows in mode 1 clears only
     * tiles 2 to 16, so the first tile's chan, type and recording are cleared here. Its title is
     * blanked directly because updateWindowViews already ran with the old type. Selecting the tile
     * then notifies the listener with an empty camText.
     */
    public void reset(){
        mode = 1;
        layoutWindows();
        updateWindowViews();
        windows.get(0).chan = 0;
        windows.get(0).type = 0;
        windows.get(0).recording = false;
        windows.get(0).titleView.setText("");
        setSelectedItem(windows.get(0));
    }


    /**
     * Assigns a camera to tile number selectedWinNum, which is 1-based, and sets its title at once
     * without a relayout. A chan of 0 or below empties the tile. For example, chan 5 on tile 2
     * gives windows[1] type 1 and the title "CAM 5".
     */
    public void updateSingleWin(int chan, int selectedWinNum){
        CallerLog.logInfoIfEnabled("updateSingleWin --> camId:" + chan + " subWin:" + selectedWinNum);
        windows.get(selectedWinNum-1).chan = chan;
        if(chan > 0){
            windows.get(selectedWinNum-1).type = 1;
            windows.get(selectedWinNum-1).titleView.setText("CAM "+chan);
        }else{
            windows.get(selectedWinNum-1).type = 0;
            windows.get(selectedWinNum-1).titleView.setText("");
        }
    }

    /**
     * Works like updateSingleWin but marks the tile as a group, type 2, with the title "GROUP
     * num". A num of 0 or below empties it, and groupwin is 1-based.
     */
    public void updateGroupWin(int num, int groupwin){
        CallerLog.logInfoIfEnabled("GROUP --> "+ num);
        windows.get(groupwin-1).chan = num;
        if(num > 0){
            windows.get(groupwin-1).type = 2;
            windows.get(groupwin-1).titleView.setText("GROUP "+num);
        }else{
            windows.get(groupwin-1).type = 0;
            windows.get(groupwin-1).titleView.setText("");
        }
    }

    /**
     * Only stores the flag on the tile and changes nothing on screen. layoutWindows clears the
     * flag for tiles hidden by a smaller mode.
     */
    public void setWindowFlag(int selectedWinNum,boolean recording){
        windows.get(selectedWinNum-1).recording = recording;

    }


    // 自定义控件点击事件
    @Override
    public void onClick(View v) {
        // The tag set in createWindowItems is the tile that owns the clicked container.
        MultiWinItem item = (MultiWinItem)v.getTag();
        setSelectedItem(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Stores the measured size for the next layoutWindows call. It does not relayout, so a new
        // size takes effect only on the next setMode or reset.
        this.gridWidth = getMeasuredWidth();
        this.gridHeight = getMeasuredHeight();
    }

    /**
     * Switches the tile layout and keeps the selection when its number still fits the new mode;
     * otherwise it falls back to the first tile. Going from 9 to 4 with tile 7 selected selects
     * tile 1. With tile 3 selected, tile 3 is selected again, which still calls the listener.
     */
    public void setMode(int mode) {
        this.mode = mode;
        layoutWindows();
        updateWindowViews();

        Log.v("setMode -->","mode:" + mode + " mSelectWin:" + selectedItem.num);

        if( selectedItem.num > mode && !ListUtils.isEmpty(windows)){
            setSelectedItem(windows.get(0));    // 选中窗口超出当前模式时选中第一个窗口
        }else{
            setSelectedItem(windows.get(selectedItem.num-1));
        }
    }



    public void setWinItemListener(WinItemListener winItemListener) {
        this.winItemListener = winItemListener;
    }

}
