/*
 * Draws the video wall outputs as a grid sized from the local wall's row and column counts. Each
 * cell shows device and channel names, colored by output mode or LED flag, or an empty frame when
 * mode is 5. After the first bind, the selection, delete button, reset and update methods change
 * the selected cell's child view in place through gridView.getChildAt. This means selectedPosition
 * must point at a child the grid has created, and rowCount and columnCount are only set once
 * convert has run.
 */
package app.adapter;

import android.content.Context;
import android.hikvision.padsdk.JNIOutputCfg;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.model.WallInfo;
import app.util.ScreenUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

public class VideoWallOutputAdapter extends BaseListAdapter<JNIOutputCfg> {
    /**
     * Indexed by mode 0 to 4, where only mode 1 gets the controller colors and the others get the
     * decode colors. Mode 5 never reaches these arrays.
     */
    private static final int[] BG_COLORS_BY_MODE = new int[]{R.color.video_wall_decode_bg, R.color.video_wall_controller_bg, R.color.video_wall_decode_bg, R.color.video_wall_decode_bg, R.color.video_wall_decode_bg};
    private static final int[] TEXT_COLORS_BY_MODE = new int[]{R.color.video_wall_decode_text, R.color.video_wall_controller_text, R.color.video_wall_decode_text, R.color.video_wall_decode_text, R.color.video_wall_decode_text};
    private int columnCount;
    private Context context2;
    private GridView gridView;
    private OnDeleteListener onDeleteListener;
    private int rowCount;
    /**
     * -1 means no cell is selected yet.
     */
    private int selectedPosition = -1;

    class DeleteClickListener implements View.OnClickListener {
        DeleteClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Assumes setOnDeleteListener was called, because a null listener throws here.
            VideoWallOutputAdapter.this.onDeleteListener.onDelete();
        }
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    public VideoWallOutputAdapter(Context context, int i, GridView gridView) {
        super(context, i);
        this.context2 = context;
        this.gridView = gridView;
    }

    private void setItemBackground(int viewId, int resId) {
        // Every setItem helper finds the cell through getChildAt, so it works on visible child
        // indexes, not adapter positions.
        this.gridView.getChildAt(this.selectedPosition).findViewById(viewId).setBackgroundResource(resId);
    }

    private void setItemTextColor(int viewId, int colorId) {
        ((TextView) this.gridView.getChildAt(this.selectedPosition).findViewById(viewId)).setTextColor(this.context2.getResources().getColor(colorId));
    }

    private void setItemSelected(int viewId, boolean z) {
        this.gridView.getChildAt(this.selectedPosition).findViewById(viewId).setSelected(z);
    }

    private void setItemText(int viewId, String str) {
        ((TextView) this.gridView.getChildAt(this.selectedPosition).findViewById(viewId)).setText(str);
    }

    private void setItemVisibility(int viewId, int visibility) {
        this.gridView.getChildAt(this.selectedPosition).findViewById(viewId).setVisibility(visibility);
    }

    @Override
    public void convert(ViewHolder viewHolder, JNIOutputCfg item, int i) {
        // Reads the wall size on every bind, so a changed wall layout takes effect on the next
        // redraw.
        WallInfo channelList = AppState.getInstance().getLocalWall();
        this.rowCount = channelList.row;
        this.columnCount = channelList.col;
        // height of one grid row: screen height minus a fixed 72 margin, split over the rows
        float height = (((float) ScreenUtils.getScreenHeight()) - 72.0f) / ((float) this.rowCount);
        // Rounds the row edges rather than the row height so the heights add up to the full total.
        // Example: 1000 over 3 rows gives 333, 334 and 333.
        int round = Math.round((((float) (i / this.columnCount)) + 1.0f) * height) - Math.round((((float) (i / this.columnCount)) + 0.0f) * height);
        ViewGroup.LayoutParams layoutParams = viewHolder.getRootView().getLayoutParams();
        layoutParams.height = round;
        viewHolder.getRootView().setLayoutParams(layoutParams);
        // Labels are row-column from 1, for example i=5 with 4 columns gives "2-2".
        viewHolder.setText(R.id.video_wall_output_num, (i / this.columnCount) + 1 + "-" + ((i % this.columnCount) + 1));
        if (this.items != null) {
            int mode = this.items.get(i).mode;
            // mode 5 marks an output with nothing bound to it
            if (mode != 5) {
                // 4 is View.INVISIBLE. The second call sets the same view again.
                viewHolder.setVisibility(R.id.video_wall_output_icon, 4);
                viewHolder.findView(R.id.video_wall_output_icon).setVisibility(4);
                // The LED flag overrides the mode colors.
                if (this.items.get(i).isLed > 0) {
                    viewHolder.setBackgroundResource(R.id.video_wall_output_frame, R.color.video_wall_led_bg);
                    viewHolder.setTextColor(R.id.video_wall_device_text, R.color.video_wall_led_text);
                    viewHolder.setTextColor(R.id.video_wall_output_text, R.color.video_wall_led_text);
                } else {
                    viewHolder.setBackgroundResource(R.id.video_wall_output_frame, BG_COLORS_BY_MODE[mode]);
                    viewHolder.setTextColor(R.id.video_wall_device_text, TEXT_COLORS_BY_MODE[mode]);
                    viewHolder.setTextColor(R.id.video_wall_output_text, TEXT_COLORS_BY_MODE[mode]);
                }
                viewHolder.setText(R.id.video_wall_output_text, this.items.get(i).chanName);
                viewHolder.setText(R.id.video_wall_device_text, this.items.get(i).devName);
                return;
            }
            // 0 is View.VISIBLE, which shows the add icon in an empty cell.
            viewHolder.setVisibility(R.id.video_wall_output_icon, 0);
            viewHolder.setText(R.id.video_wall_output_text, "");
            viewHolder.setText(R.id.video_wall_device_text, "");
            viewHolder.setBackgroundResource(R.id.video_wall_output_frame, R.drawable.bg_tvwall);
        }
    }

    public void resetOutput(int i) {
        // Only i equal to 0 clears the cell. Any other value does nothing.
        if (i == 0) {
            setItemVisibility(R.id.video_wall_output_del, 4);
            setItemVisibility(R.id.video_wall_output_icon, 0);
            setItemText(R.id.video_wall_device_text, "");
            setItemText(R.id.video_wall_output_text, "");
            setItemBackground(R.id.video_wall_output_frame, R.drawable.bg_tvwall);
            setItemSelected(R.id.video_wall_output_icon, false);
            // Setting mode to 5 on the stored item makes a later convert draw this cell as empty
            // too.
            getItem(this.selectedPosition).mode = 5;
        }
    }

    public void hideDeleteButton() {
        // Skips when nothing is selected or the position is beyond rows times columns.
        if (this.selectedPosition != -1 && this.selectedPosition + 1 <= this.rowCount * this.columnCount) {
            this.gridView.getChildAt(this.selectedPosition).findViewById(R.id.video_wall_output_del).setVisibility(View.INVISIBLE);
            this.gridView.getChildAt(this.selectedPosition).findViewById(R.id.video_wall_output_del).setOnClickListener(null);
        }
    }

    public void showDeleteButton() {
        // Has no bounds check, so it needs a valid selectedPosition first.
        this.gridView.getChildAt(this.selectedPosition).findViewById(R.id.video_wall_output_del).setVisibility(View.VISIBLE);
        this.gridView.getChildAt(this.selectedPosition).findViewById(R.id.video_wall_output_del).setOnClickListener(new DeleteClickListener());
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void setSelectedPosition(int i) {
        if (getItems().isEmpty()) {
            Log.i("CfgOutputAdapter", "setSelectedPosition null");
            return;
        }
        // Clears the old cell's highlight before moving the selection, but only when the old index
        // is in range.
        if (!(this.selectedPosition == -1 || this.selectedPosition + 1 > this.rowCount * this.columnCount)) {
            setItemBackground(R.id.video_wall_output_line, R.drawable.shape_rectangle_black);
            setItemSelected(R.id.video_wall_output_icon, false);
        }
        this.selectedPosition = i;
        setItemBackground(R.id.video_wall_output_line, R.drawable.shape_rectangle_blue);
        setItemSelected(R.id.video_wall_output_icon, true);
    }

    public void updateOutput(JNIOutputCfg jNIOutputCfg) {
        // Stores the new config first so the styling below and later rebinds read the same item.
        this.items.set(this.selectedPosition, jNIOutputCfg);
        int i = this.items.get(this.selectedPosition).mode;
        if (i != 5) {
            setItemVisibility(R.id.video_wall_output_icon, 4);
            if (jNIOutputCfg.isLed > 0) {
                setItemBackground(R.id.video_wall_output_frame, R.color.video_wall_led_bg);
                setItemTextColor(R.id.video_wall_device_text, R.color.video_wall_led_text);
                setItemTextColor(R.id.video_wall_output_text, R.color.video_wall_led_text);
            } else {
                setItemBackground(R.id.video_wall_output_frame, BG_COLORS_BY_MODE[i]);
                setItemTextColor(R.id.video_wall_device_text, TEXT_COLORS_BY_MODE[i]);
                setItemTextColor(R.id.video_wall_output_text, TEXT_COLORS_BY_MODE[i]);
            }
            setItemText(R.id.video_wall_device_text, this.items.get(this.selectedPosition).devName);
            setItemText(R.id.video_wall_output_text, this.items.get(this.selectedPosition).chanName);
            return;
        }
        setItemVisibility(R.id.video_wall_output_icon, 0);
        setItemText(R.id.video_wall_device_text, "");
        setItemText(R.id.video_wall_output_text, "");
        setItemBackground(R.id.video_wall_output_frame, R.drawable.bg_tvwall);
    }
}
