/*
 * Shows the visible slice of a video wall in a RecyclerView, one cell per output, with each cell's
 * height scaled to its LED share of the wall. selectRange picks the full wall from AppState by
 * source type. setOutputs sets the slice bounds and per-output configs together, then redraws.
 * onBindViewHolder colours each cell from its config and attaches a click handler that calls
 * selectPosition. selectPosition moves the blue line and tells the OnOutputSelectListener which
 * config was picked.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hikvision.padsdk.JNIOutputCfg;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.MapSize;
import app.model.WallInfo;
import app.util.CallerLog;
import app.util.ScreenUtils;
import app.logging.AppLog;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;

public class VideoWallOprLedAdapter extends RecyclerView.Adapter<VideoWallOprLedAdapter.VideoWallViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private OnOutputSelectListener listener;
    /**
     * -1 when no cell is selected; any bind with configs resets it to -1.
     */
    private int selectedPosition = -1;// 选中的位置
    private int sourceType;
    /**
     * Configs for the whole wall in row-major order, null until setOutputs. While null, cells get
     * only a default height and a click handler.
     */
    private JNIOutputCfg[] outputs = null;
    private int startRow, startCol, endRow, endCol;

    /**
     * Indexed by mode for non-LED outputs: mode 1 takes the controller colours, and modes 0 and 2
     * to 4 take the decode colours.
     */
    private static final int[] decodeBgColors = new int[]{R.color.video_wall_decode_bg,
            R.color.video_wall_controller_bg, R.color.video_wall_decode_bg, R.color.video_wall_decode_bg,
            R.color.video_wall_decode_bg,};
    private static final int[] decodeTextColors = new int[]{R.color.video_wall_decode_text,
            R.color.video_wall_controller_text, R.color.video_wall_decode_text, R.color.video_wall_decode_text,
            R.color.video_wall_decode_text};

    private RecyclerView recyclerView;


    public VideoWallOprLedAdapter(Context context, RecyclerView recyclerView, int sourceType) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.sourceType = sourceType;
        this.recyclerView = recyclerView;
        startRow = 1;
        startCol = 1;
        endRow = selectRange().row;
        endCol = selectRange().col;
    }

    // 根据来源类型选择视频墙，其他类型默认使用 5 对应的墙
    private WallInfo selectRange() {
        if (sourceType == 5) {
            return AppState.getInstance().getLocalWall();
        } else if (sourceType == 1) {
            return AppState.getInstance().getIsmcWall();
        } else if (sourceType == 4) {
            return AppState.getInstance().getHcWall();
        } else if (sourceType == 102) {
            return AppState.getInstance().getHikCentralWall();
        } else {
            return AppState.getInstance().getLocalWall();
        }
    }

    /**
     * Finds the cell's five views once, when onCreateViewHolder inflates it.
     */
    static class VideoWallViewHolder extends RecyclerView.ViewHolder {

        protected FrameLayout cellFrame;
        protected ImageView icon;
        protected ImageView line;
        protected TextView deviceText;
        protected TextView channelText;


        public VideoWallViewHolder(View view) {
            super(view);
            cellFrame = view.findViewById(R.id.video_wall_output_frame);
            icon = view.findViewById(R.id.video_wall_output_icon);
            line = view.findViewById(R.id.video_wall_output_line);
            deviceText = view.findViewById(R.id.video_wall_device_text);
            channelText = view.findViewById(R.id.video_wall_output_text);
        }
    }

    @Override
    public void onBindViewHolder(VideoWallViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Zero rows or columns are logged and replaced by 1 so the division and modulo below can
        // run.
        int row = endRow - startRow + 1;
        int col = endCol - startCol + 1;
        if (col == 0) {
            AppLog.logWarnPair ("VideoWallOprOutputLedAdapter --> ", "wall col  can not be zero !");
            col = 1;
        }
        if (row == 0) {
            AppLog.logWarnPair ("VideoWallOprOutputLedAdapter --> ", "wall row can not be zero !");
            row = 1;
        }
        // Default height is an equal share of the screen height minus 72; it is replaced when
        // configs are present. Width is never set here.
        int cellHeight = (ScreenUtils.getScreenHeight() - 72) / row;
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.height = cellHeight;
        holder.itemView.setLayoutParams(lp);
        if (outputs != null) {
            // Maps the slice position to a full-wall index. The slice row is position / col and
            // the column is position % col; each is offset by the slice start and laid out with
            // the wall's column count. A 6-column wall showing rows 1 to 2 and columns 3 to 4 maps
            // position 2 to (1 + 0) * 6 + 0 + 2 = 8.
            int new_position = (position / col + startRow - 1) * selectRange().col + (position % col) + startCol - 1;
            final JNIOutputCfg outputCfg = outputs[new_position];
            // 按 LED 高度占总高度的比例计算行高
            double wallHeight = ScreenUtils.getScreenHeight() - 72;
            int ledH = outputCfg.ledH;
            int ledTotalH = outputCfg.ledTotalH;
            // The output's LED height as a share of its LED total height, applied to the screen
            // height minus 72. With 1200 there, ledH 1000 and ledTotalH 3000 give 400, truncated
            // to int below.
            double ledHeight = wallHeight * 1.0 / ledTotalH * ledH;
            ViewGroup.LayoutParams ledParams = holder.itemView.getLayoutParams();
            ledParams.height = (int) ledHeight;
            holder.itemView.setLayoutParams(ledParams);
            int mode = outputCfg.mode;
            // Mode 5 shows the icon and clears both texts. Other modes hide the icon and show the
            // names, with LED colours when isLed is positive.
            if (mode != 5) {
                holder.icon.setVisibility(View.INVISIBLE);
                if (outputCfg.isLed > 0) {
                    holder.cellFrame.setBackgroundResource(R.color.video_wall_led_bg);
                    holder.deviceText.setTextColor(context.getResources().getColor(R.color.video_wall_led_text));
                    holder.channelText.setTextColor(context.getResources().getColor(R.color.video_wall_led_text));
                } else {
                    holder.cellFrame.setBackgroundResource(decodeBgColors[mode]);
                    holder.deviceText.setTextColor(context.getResources().getColor(decodeTextColors[mode]));
                    holder.channelText.setTextColor(context.getResources().getColor(decodeTextColors[mode]));
                }
                holder.channelText.setText(outputCfg.chanName);
                holder.deviceText.setText(outputCfg.devName);// 设备名称
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.channelText.setText("");
                holder.deviceText.setText("");
                holder.cellFrame.setBackgroundResource(R.drawable.bg_tvwall);
            }

            // Each bind with configs puts the line back to black and forgets the selection, so a
            // redraw drops the highlight.
            holder.line.setBackgroundResource(R.drawable.shape_rectangle_black);// 清除选中状态
            selectedPosition = -1;

        }

        // The handler captures the position given at bind time and passes it to selectPosition.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPosition(position);

            }
        });
    }

    @Override
    public VideoWallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_video_wall_opr_output, parent, false);
        return new VideoWallViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Empty when startCol or endRow is 0; otherwise slice rows times columns, so rows 1 to 2
        // and columns 3 to 4 give 4.
        if (startCol == 0 || endRow == 0)
            return 0;
        return (endRow - startRow + 1) * (endCol - startCol + 1);
    }

    public void clearSelection() {
        if (selectedPosition != -1) {
            // Uses the stored position as the RecyclerView child index. The listener is called
            // without a null check here, so it must already be set.
            recyclerView.getChildAt(selectedPosition).findViewById(R.id.video_wall_output_line).
                    setBackgroundResource(R.drawable.shape_rectangle_black);
            selectedPosition = -1;
            listener.onSelected(null, false);
        }
    }


    public void setListener(OnOutputSelectListener listener) {
        this.listener = listener;
    }

    public void setOutputs(JNIOutputCfg[] jniOutputCfgs, MapSize mapSize) {
        startRow = mapSize.rowStart;
        endRow = mapSize.rowEnd;
        startCol = mapSize.colStart;
        endCol = mapSize.colEnd;
        this.outputs = jniOutputCfgs;
        notifyDataSetChanged();
    }

    /**
     * 高亮选中的输出通道
     */
    public void selectPosition(int position) {
        //选中的时候，如果显示输出资源为空，不处理
        if (outputs == null) {
            Log.i("OprOutputAdapter", "setSelectedPosition null");
            // With no configs, a set listener is told to clear its selection instead of receiving
            // a config.
            if (null != listener) {
                listener.onClearSelection();
            }
            return;
        }
        if (selectedPosition != -1) {
//            视频墙的行数*列数
            int rangeCount = (endRow - startRow + 1) * (endCol - startCol + 1);

            // 之前选中的位置已超出当前范围时只清除记录
            if (selectedPosition + 1 > rangeCount) {
                selectedPosition = -1;
            } else {
                recyclerView.getChildAt(selectedPosition).findViewById(R.id.video_wall_output_line).
                        setBackgroundResource(R.drawable.shape_rectangle_black);
            }
        }
        selectedPosition = position;
        recyclerView.getChildAt(position).findViewById(R.id.video_wall_output_line).
                setBackgroundResource(R.drawable.shape_rectangle_blue);
        int col = endCol - startCol + 1;
        if (col == 0) {
            AppLog.logWarnPair ("VideoWallOprOutputLedAdapter --> ", "wall col  can not be zero !");
            col = 1;
        }
        int new_position = (position / col + startRow - 1) * selectRange().col + (position % col) + startCol - 1;
        if (outputs[new_position].mode == 5) {
            CallerLog.logInfoDetailed("VideoWallOprOutputLedAdapter--setSelectedPosition--outputCfg===null==");
            // Without a listener the highlight still moves, but nothing is reported.
            if (listener == null) return;
            listener.onSelected(null, true);
        } else {
            CallerLog.logInfoDetailed("VideoWallOprOutputLedAdapter--setSelectedPosition--outputCfg===!null==");
            if (listener == null) return;
            listener.onSelected(outputs[new_position], true);
        }
    }


    /**
     * onSelected gets null for a mode-5 cell and when clearSelection runs, and isSelect is false
     * only in that last case. onClearSelection is sent when a cell is clicked before any configs
     * are set.
     */
    public interface OnOutputSelectListener {
        void onSelected(JNIOutputCfg outputCfg, boolean isSelect);

        void onClearSelection();
    }
}
