/*
 * Binds TimeZoneInfo items as rows showing a description and a GMT offset, and marks as selected
 * the row whose zoneId equals the filter string. setFilter only stores the value and triggers no
 * refresh, so rows pick it up the next time they are bound.
 */
package app.adapter;

import android.content.Context;

import app.model.TimeZoneInfo;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

public class ZoneListAdapter extends BaseListAdapter<TimeZoneInfo> {

    private String filterValue = "";

    public ZoneListAdapter(Context context, int viewId) {
        super(context, viewId);
    }

    public void setFilter(String value) {
        this.filterValue = value;
    }

    @Override
    public void convert(ViewHolder holder, TimeZoneInfo item, int position) {
        holder.setText(R.id.zone_position_text, item.description);
        holder.setText(R.id.zone_time_text, item.gmtOffset);

        // equals is called on filterValue, so an item with a null zoneId simply fails to match,
        // while a null filter would throw NullPointerException.
        if (this.filterValue.equals(item.zoneId)) {

            holder.findView(R.id.zone_select_img).setSelected(true);
            holder.findView(R.id.zone_position_text).setSelected(true);
        } else {
            holder.findView(R.id.zone_select_img).setSelected(false);
            holder.findView(R.id.zone_position_text).setSelected(false);
        }
    }

}
