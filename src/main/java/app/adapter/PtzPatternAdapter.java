/*
 * Lists PTZ pattern numbers with call, set and stop buttons that report command values 3, 5 and 6
 * together with the row's number. setControlsHidden hides the set and stop buttons on every row
 * and redraws, which leaves only the call button.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

import java.util.List;

/**
 * PTZ pattern rows of PtzControlPanel: the number, and a button per command. A button sends
 * onPtzCommand(command value, number).
 */
public class PtzPatternAdapter extends BaseListAdapter<Integer> {

    private PtzPatternListener listener;
    private boolean controlsHidden = false;

    public PtzPatternAdapter(Activity activity, List<Integer> numbers, int layoutRes) {
        super(activity, numbers, layoutRes);
    }

    @Override
    public void convert(ViewHolder holder, final Integer item, int position) {
        holder.setText(R.id.ptz_item_text, String.valueOf(item));
        // New listeners are attached on each bind, so a recycled row always reports its current
        // number. The listener field is read at click time and must be set before any click.
        holder.findView(R.id.ptz_item_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPtzCommand(3, item);
            }
        });
        holder.findView(R.id.ptz_item_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPtzCommand(5, item);
            }
        });
        holder.findView(R.id.ptz_item_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPtzCommand(6, item);
            }
        });
        // Visibility is set on every bind in both directions, so a recycled row always follows the
        // current flag.
        holder.setVisibility(R.id.ptz_item_set, controlsHidden ? View.GONE : View.VISIBLE);
        holder.setVisibility(R.id.ptz_item_stop, controlsHidden ? View.GONE : View.VISIBLE);
    }

    public void setPatternListener(PtzPatternListener listener) {
        this.listener = listener;
    }

    public void setControlsHidden(boolean controlsHidden) {
        this.controlsHidden = controlsHidden;
        notifyDataSetChanged();
    }

    public interface PtzPatternListener {
        void onPtzCommand(int value, int position);
    }
}
