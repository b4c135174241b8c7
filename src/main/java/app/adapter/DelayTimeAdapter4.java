package app.adapter;

import android.content.Context;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

/**
 * A single-choice list like DelayTimeAdapter3, whose selection is a position that callers store as
 * a value (the NTP period type, the screen-off delay index).
 */
public class DelayTimeAdapter4 extends BaseListAdapter<String> {

    private int selectedValue = -1;

    public DelayTimeAdapter4(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public void convert(ViewHolder holder, String data, int position) {
        boolean selected = position == selectedValue;
        holder.setText(R.id.delay_time_text, data);
        holder.findView(R.id.delay_time_text).setSelected(selected);
        holder.findView(R.id.radio_btn).setSelected(selected);
    }

    public int getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(int position) {
        this.selectedValue = position;
        notifyDataSetChanged();
    }
}
