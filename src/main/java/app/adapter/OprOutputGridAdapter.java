/*
 * Draws the visible slice of a video wall as a grid of output cells and reports which output the
 * user picks. selectRange takes the full wall from AppState by source type, while the start and
 * end rows and columns bound the slice on screen. setRange moves that slice, and setOutputs moves
 * it and also supplies per-output configs. getView sizes and colours each cell. selectPosition and
 * clearSelection move a blue or black line between cells and call the listener, and both map a
 * grid position to an index in the full-wall configs.
 */
package app.adapter;

import android.content.Context;
import android.hikvision.padsdk.JNIOutputCfg;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.MapSize;
import app.model.WallInfo;
import app.util.CallerLog;
import app.util.ScreenUtils;
import app.logging.AppLog;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;

public class OprOutputGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private OnSelectListener listener;
    /**
     * -1 means no cell is selected; otherwise it is a position in the visible slice, not an index
     * into outputs.
     */
    private int selectedPosition = -1;// 选中的位置
    private int sourceType;
    /**
     * Configs for the whole wall in row-major order. This is null until setOutputs, and while it
     * is null getView draws no content and selectPosition returns early.
     */
    private JNIOutputCfg[] outputs = null;
    private int startRow, startCol, endRow, endCol;

    /**
     * Indexed by an output's mode for non-LED outputs: mode 1 takes the controller colours, and
     * modes 0, 2, 3 and 4 take the decode colours.
     */
    private static final int[] decodeBgColors = new int[]{R.color.video_wall_decode_bg,
            R.color.video_wall_controller_bg, R.color.video_wall_decode_bg, R.color.video_wall_decode_bg,
            R.color.video_wall_decode_bg,};
    private static final int[] decodeTextColors = new int[]{R.color.video_wall_decode_text,
            R.color.video_wall_controller_text, R.color.video_wall_decode_text, R.color.video_wall_decode_text,
            R.color.video_wall_decode_text};

    private GridView grid;


    public OprOutputGridAdapter (Context context, GridView grid, int sourceType) {
        this.context = context;
        inflater = LayoutInflater.from (context);
        this.sourceType = sourceType;
        this.grid = grid;
        startRow = 1;
        startCol = 1;
        endRow = selectRange ().row;
        endCol = selectRange ().col;
    }

    // 根据来源类型选择视频墙，其他类型默认使用 5 对应的墙
    private WallInfo selectRange () {
        if (sourceType == 5) {
            return AppState.getInstance ().getLocalWall ();
        } else if (sourceType == 1) {
            return AppState.getInstance ().getIsmcWall ();
        } else if (sourceType == 4) {
            return AppState.getInstance ().getHcWall ();
        } else if (sourceType == 102) {
            return AppState.getInstance ().getHikCentralWall ();
        } else {
            return AppState.getInstance ().getLocalWall ();
        }
    }


    //取消已选中的项
    public void clearSelection () {
        // Acts only when a cell is selected: its line goes back to black, the index resets and the
        // listener gets (null, false). The stored index is used as the grid's child index, and a
        // listener must already be set.
        if (selectedPosition != -1) {
            grid.getChildAt (selectedPosition).findViewById (R.id.video_wall_output_line).
                    setBackgroundResource (R.drawable.shape_rectangle_black);
            selectedPosition = -1;
            listener.onSelected (null, false);
        }
    }

    @Override
    public boolean areAllItemsEnabled () {
        return false;
    }

    public void setListener (OnSelectListener listener) {
        this.listener = listener;
    }

    public void setRange (MapSize mapSize) {
        startRow = mapSize.rowStart;
        endRow = mapSize.rowEnd;
        startCol = mapSize.colStart;
        endCol = mapSize.colEnd;
        notifyDataSetChanged ();
    }

    /**
     * Range and configs are replaced together before one redraw, so the redraw maps the new slice
     * onto the new configs.
     */
    public void setOutputs (JNIOutputCfg[] jniOutputCfgs, MapSize mapSize) {
        startRow = mapSize.rowStart;
        endRow = mapSize.rowEnd;
        startCol = mapSize.colStart;
        endCol = mapSize.colEnd;
        this.outputs = jniOutputCfgs;
        notifyDataSetChanged ();
    }

    /**
     * 高亮选中的输出通道
     */
    public void selectPosition (int position) {
        //选中的时候，如果显示输出资源为空，不处理
        if (outputs == null) {
            Log.i ("OprOutputAdapter", "setSelectedPosition null");
            return;
        }


        //当前选择的输出小屏 position
        if (selectedPosition != -1) {
//            视频墙的行数*列数
            int rangeCount = (endRow - startRow + 1) * (endCol - startCol + 1);

            // 之前选中的位置已超出当前范围时只清除记录
            if (selectedPosition + 1 > rangeCount) {
                selectedPosition = -1;
            } else {
                grid.getChildAt (selectedPosition).findViewById (R.id.video_wall_output_line).
                        setBackgroundResource (R.drawable.shape_rectangle_black);
            }
        }
        selectedPosition = position;
        grid.getChildAt (position).findViewById (R.id.video_wall_output_line).
                setBackgroundResource (R.drawable.shape_rectangle_blue);
        // Visible columns. A count of zero is logged and replaced by 1 so that the division and
        // modulo below can run.
        int col = endCol - startCol + 1;
        if (col == 0) {
            AppLog.logWarnPair ("OutputAdapter --> ", "wall col  can not be zero !");
            col = 1;
        }
        // Maps a slice position to a full-wall index. The slice row is position / col and the
        // column is position % col; each is offset by the slice start and laid out with the wall's
        // own column count. For a 4-column wall showing rows 2 to 3 and columns 2 to 3, col is 2,
        // and position 3 gives (1 + 1) * 4 + 1 + 1 = 10.
        int new_position = (position / col + startRow - 1) * selectRange ().col + (position % col) + startCol - 1;
        // A mode-5 output is reported to the listener as a null config, matching the empty icon
        // cell getView draws for it.
        if (outputs[new_position].mode == 5) {
            CallerLog.logInfoDetailed ("setSelectedPosition--outputCfg===null==");
            listener.onSelected (null, true);
        } else {
            CallerLog.logInfoDetailed ("setSelectedPosition--outputCfg===!null==");
            listener.onSelected (outputs[new_position], true);
        }
    }

    @Override
    public int getCount () {
        // Returns no cells when startCol or endRow is 0. Otherwise it returns slice rows times
        // slice columns, so rows 2 to 3 and columns 2 to 3 give 4.
        if (startCol == 0 || endRow == 0)
            return 0;
        return (endRow - startRow + 1) * (endCol - startCol + 1);
    }

    @Override
    public Object getItem (int position) {
        return null;
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        OutputCellHolder holder;
        if (null == convertView) {
            holder = new OutputCellHolder ();
            convertView = inflater.inflate (R.layout.item_video_wall_opr_output, parent, false);
            convertView.setTag (holder);
            holder.cellFrame = convertView.findViewById (R.id.video_wall_output_frame);
            holder.icon = convertView.findViewById (R.id.video_wall_output_icon);
            holder.line = convertView.findViewById (R.id.video_wall_output_line);
            holder.deviceText = convertView.findViewById (R.id.video_wall_device_text);
            holder.channelText = convertView.findViewById (R.id.video_wall_output_text);
        } else {
            holder = (OutputCellHolder) convertView.getTag ();
        }
        int row = endRow - startRow + 1;
        int col = endCol - startCol + 1;
        if (col == 0) {
            AppLog.logWarnPair ("WinAdapter --> ", "wall col  can not be zero !");
            col = 1;
        }
        if (row == 0) {
            AppLog.logWarnPair ("WinAdapter --> ", "wall row can not be zero !");
            row = 1;
        }
        // Each cell takes an equal share of the screen width and of the screen height minus 72, so
        // a height of 1272 over 3 rows gives 400 per cell.
        int cellHeight = (ScreenUtils.getScreenHeight () - 72) / row;
        int cellWidth = ScreenUtils.getScreenWidth () / (col);
        ViewGroup.LayoutParams lp = convertView.getLayoutParams ();
        lp.height = cellHeight;
        lp.width = cellWidth;
        convertView.setLayoutParams (lp);
        if (outputs != null) {
            int new_position = (position / col + startRow - 1) * selectRange ().col + (position % col) + startCol - 1;
            int mode = outputs[new_position].mode;
            // Mode 5 shows the icon with blank texts. Any other mode hides the icon and shows the
            // channel and device names, using LED colours when isLed is positive and colours by
            // mode otherwise.
            if (mode != 5) {
                holder.icon.setVisibility (View.INVISIBLE);
                if (outputs[new_position].isLed > 0) {
                    holder.cellFrame.setBackgroundResource (R.color.video_wall_led_bg);
                    holder.deviceText.setTextColor (context.getResources ().getColor (R.color.video_wall_led_text));
                    holder.channelText.setTextColor (context.getResources ().getColor (R.color.video_wall_led_text));
                } else {
                    holder.cellFrame.setBackgroundResource (decodeBgColors[mode]);
                    holder.deviceText.setTextColor (context.getResources ().getColor (decodeTextColors[mode]));
                    holder.channelText.setTextColor (context.getResources ().getColor (decodeTextColors[mode]));
                }
                holder.channelText.setText (outputs[new_position].chanName);
                holder.deviceText.setText (outputs[new_position].devName);// 设备名称
            } else {
                holder.icon.setVisibility (View.VISIBLE);
                holder.channelText.setText ("");
                holder.deviceText.setText ("");
                holder.cellFrame.setBackgroundResource (R.drawable.bg_tvwall);
            }

            // Every bind with configs resets the line to black and clears selectedPosition, so a
            // redraw drops any highlight.
            holder.line.setBackgroundResource (R.drawable.shape_rectangle_black);// 清除选中状态
            selectedPosition = -1;
        }
        return convertView;
    }


    private static class OutputCellHolder {
        private FrameLayout cellFrame;
        private ImageView icon;
        private ImageView line;
        private TextView deviceText;
        private TextView channelText;
    }

    public interface OnSelectListener {
        void onSelected (JNIOutputCfg outputCfg, Boolean isSelect);
    }
}
