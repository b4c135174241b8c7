/*
 * Lists WifiInfo access points, each row showing the SSID, a summary line and a signal icon.
 * getView reuses convertView when one is given, then calls bindView. bindView picks the icon from
 * the signal level, 0 to 3, and from whether getSecurity() is positive, which selects the lock
 * variant.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.settings.wifi.core.WifiInfo;

import java.util.List;

public class WifiApListAdapter extends BaseAdapter {
    private List<WifiInfo> items;
    private LayoutInflater inflater;
    private int layoutId;

    public WifiApListAdapter(Context context, List<WifiInfo> items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        // All rows use one layout, so any convertView handed back can be rebound without a type
        // check.
        layoutId = R.layout.item_wifi_ap_list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 填充View
     */
    private void bindView(View view, WifiInfo data) {
        TextView ssid = view.findViewById(R.id.wifi_ssid_text);
        TextView summary = view.findViewById(R.id.wifi_summary_text);
        ImageView rssi = view.findViewById(R.id.wifi_rssi_icon);

        ssid.setText(data.getSsid());
        summary.setText(data.getSummary());
        // Levels 0 to 3 map to wifi_2 to wifi_5, or wifi_lock2 to wifi_lock5 when secured. For
        // example, level 2 with security 1 gives wifi_lock4. Any other level matches no case and
        // leaves the icon background unchanged, which on a reused row is the previous item's icon.
        switch (data.getSignalLevel()) {
            case 0:
                // A security value above 0 selects the lock icon; 0 or below selects the open one.
                // The same test repeats in every case.
                if (data.getSecurity() > 0) {
                    rssi.setBackgroundResource(R.drawable.wifi_lock2);
                } else {
                    rssi.setBackgroundResource(R.drawable.wifi_2);
                }
                break;
            case 1:
                if (data.getSecurity() > 0) {
                    rssi.setBackgroundResource(R.drawable.wifi_lock3);
                } else {
                    rssi.setBackgroundResource(R.drawable.wifi_3);
                }
                break;
            case 2:
                if (data.getSecurity() > 0) {
                    rssi.setBackgroundResource(R.drawable.wifi_lock4);
                } else {
                    rssi.setBackgroundResource(R.drawable.wifi_4);
                }
                break;
            case 3:
                if (data.getSecurity() > 0) {
                    rssi.setBackgroundResource(R.drawable.wifi_lock5);
                } else {
                    rssi.setBackgroundResource(R.drawable.wifi_5);
                }
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when none is offered for reuse. bindView then rewrites both
            // texts on every call.
            convertView = inflater.inflate(layoutId, parent, false);
        }

        bindView(convertView, items.get(position));

        return convertView;
    }
}
