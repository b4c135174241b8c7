/*
 * Lists PTZ patrol numbers one per row, each with a single call button. The button reports command
 * value 1 and the row's number to the listener the panel set.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

import java.util.List;

/**
 * PTZ patrol rows of PtzControlPanel: the number, and a button per command. A button sends
 * onPtzCommand(command value, number).
 */
public class PtzPatrolAdapter extends BaseListAdapter<Integer> {

    private PtzPatrolListener listener;

    public PtzPatrolAdapter(Activity activity, List<Integer> numbers, int layoutRes) {
        super(activity, numbers, layoutRes);
    }

    @Override
    public void convert(ViewHolder holder, final Integer item, int position) {
        holder.setText(R.id.ptz_item_text, String.valueOf(item));
        holder.findView(R.id.ptz_item_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time and is not null-checked, so
                // setPatrolListener must be called before any button is clicked.
                listener.onPtzCommand(1, item);
            }
        });
    }

    public void setPatrolListener(PtzPatrolListener listener) {
        this.listener = listener;
    }

    public interface PtzPatrolListener {
        void onPtzCommand(int value, int position);
    }
}
