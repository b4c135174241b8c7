/*
 * Shows strings as radio-style rows in which only the row at selectedIndex has its text and radio
 * button selected. setSelectedIndex stores the index and calls notifyDataSetChanged so every
 * visible row is rebound with the new choice.
 */
package app.adapter;

import android.content.Context;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

public class SpinnerListAdapter extends BaseListAdapter<String> {

    /**
     * -1 matches no position, so no row starts selected.
     */
    private int selectedIndex = -1;

    public SpinnerListAdapter(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        holder.setText(R.id.delay_time_text, data);
        if (position == selectedIndex) {
            holder.findView(R.id.delay_time_text).setSelected(true);
            holder.findView(R.id.radio_btn).setSelected(true);
        } else {
            holder.findView(R.id.delay_time_text).setSelected(false);
            holder.findView(R.id.radio_btn).setSelected(false);
        }
    }


    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }

}
