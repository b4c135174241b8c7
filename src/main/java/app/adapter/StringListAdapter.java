/*
 * Lists strings in rows and marks the row at the selected index as selected, so its text view can
 * show a selected look.
 */
package app.adapter;

import android.content.Context;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

public class StringListAdapter extends BaseListAdapter<String> {


    /**
     * Starts at 0, so the first row shows as selected until setSelectedIndex changes it; an index
     * outside the list marks no row.
     */
    private int selectedIndex;

    public StringListAdapter (Context context, int resId) {
        super (context, resId);
        this.selectedIndex = 0;
    }

    @Override
    public void convert (ViewHolder holder, String item, int position) {
        // 绑定
        holder.setText (R.id.item_text, item);

        int state = (position == selectedIndex)?1:0;

        holder.findView (R.id.item_text).setSelected (state==1);
    }

    public void setSelectedIndex(int selectedIndex){
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }
}
