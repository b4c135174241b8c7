/*
 * Lists text options and marks the one matching the stored selection. Both the label and its radio
 * button are highlighted.
 */
package app.adapter;

import android.content.Context;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

public class SpinnerTextAdapter extends BaseListAdapter<String> {
    private String selectedText = "";

    public SpinnerTextAdapter(Context context, int i) {
        super(context, i);
    }

    @Override
    public void convert(ViewHolder viewHolder, String str, int i) {
        viewHolder.setText(R.id.delay_time_text, str);
        // Exact string match, so no row is marked while the selection is the starting empty
        // string.
        boolean equals = this.selectedText.equals(str);
        viewHolder.findView(R.id.delay_time_text).setSelected(equals);
        viewHolder.findView(R.id.radio_btn).setSelected(equals);
    }

    public void setSelectedText(String str) {
        this.selectedText = str;
        // Rebinds every visible row so the old mark is cleared and the new one is set.
        notifyDataSetChanged();
    }
}
