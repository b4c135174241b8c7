/*
 * Fills the device_card layout with one DeviceItem per card. Each card shows the sort key as its
 * index, the name, "address:port", and a second value under the channel_num label. The list passed
 * in is held as is, so changes to it show once the host redraws. Every card uses the IPC image and
 * hides both the select and the refresh icons.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.device.channel.DeviceItem;

import java.util.List;

/**
 * Channel cards, on the device_card layout of DeviceCardAdapter and GroupCardAdapter.
 */
public class ChannelCardAdapter extends BaseAdapter {
    private LayoutInflater inflater = ((LayoutInflater) CustomApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    private List<DeviceItem> items;

    public ChannelCardAdapter(List<DeviceItem> list) {
        this.items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused as is. Every field it shows is set again below, so no earlier
        // item's text stays on it.
        if (view == null) {
            view = inflater.inflate(R.layout.device_card, null);
        }
        // The value under the channel_num label comes from getType(), and the index comes from
        // getSortKey().
        DeviceItem item = items.get(i);
        view.findViewById(R.id.card_coin).setBackgroundResource(R.drawable.card_ipc);
        view.findViewById(R.id.card_select_img).setVisibility(View.GONE);
        view.findViewById(R.id.device_refresh).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.card_index)).setText(item.getSortKey() + "");
        ((TextView) view.findViewById(R.id.card_name)).setText(item.getName());
        ((TextView) view.findViewById(R.id.card_title_1)).setText(R.string.address);
        ((TextView) view.findViewById(R.id.card_content)).setText("：" + item.getAddress() + ":" + item.getPort());
        ((TextView) view.findViewById(R.id.card_title_2)).setText(R.string.channel_num);
        ((TextView) view.findViewById(R.id.card_content_2)).setText("：" + item.getType());
        return view;
    }
}
