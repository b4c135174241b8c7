/*
 * Backs a checkable list of DeviceEntry rows, each showing a channel name with its device name
 * beneath, and keeps the checked count at 64 or fewer. toggleItem and selectAll write the checked
 * flag straight into the caller's entries. getSelectedCount recounts that flag on each call, and
 * getView mirrors it onto each row.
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
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.device.group.DeviceEntry;

import java.util.List;

/**
 * A group's channel picker, like UserDeviceListAdapter: at most 64 channels can be checked.
 */
public class DeviceListAdapter extends BaseAdapter {
    private LayoutInflater inflater = ((LayoutInflater) CustomApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    private List<DeviceEntry> items;

    public DeviceListAdapter(List<DeviceEntry> list) {
        this.items = list;
    }

    /**
     * Flips one entry; returns false, leaving it unchecked, when 64 are already checked.
     */
    public boolean toggleItem(int i) {
        DeviceEntry d = items.get(i);
        // Only checking is refused at the limit, and unchecking always goes through. With 64
        // checked, toggling a checked entry leaves 63 and returns true.
        if (!d.isChecked() && getSelectedCount() >= 64) {
            return false;
        }
        d.setChecked(!d.isChecked());
        notifyDataSetChanged();
        return true;
    }

    /**
     * Selecting all checks the first 64 entries.
     */
    public void selectAll(boolean selected) {
        for (int i = 0; i < items.size(); i++) {
            // The cap is by position, not by earlier state. With 100 entries, selectAll(true)
            // checks indices 0 to 63 and unchecks 64 to 99, while selectAll(false) unchecks all of
            // them.
            items.get(i).setChecked(selected && i < 64);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        // Walks the whole list on every call, so the limit check in toggleItem takes time linear
        // in the list size.
        int count = 0;
        for (DeviceEntry d : items) {
            if (d.isChecked()) {
                count++;
            }
        }
        return count;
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
        if (view == null) {
            view = inflater.inflate(R.layout.item_device_list, null);
        }
        DeviceEntry d = items.get(i);
        ImageView icon = view.findViewById(R.id.dev_img);
        TextView name = view.findViewById(R.id.dev_name_text);
        ImageView check = view.findViewById(R.id.card_select_img);
        icon.setImageResource(R.drawable.list_equipment_selector);
        name.setText(d.getChanName());
        ((TextView) view.findViewById(R.id.address_text)).setText("：" + d.getDevName());
        // The icon, name and check image all take the checked state on every bind, so a recycled
        // row never keeps an earlier row's look.
        icon.setSelected(d.isChecked());
        name.setSelected(d.isChecked());
        check.setSelected(d.isChecked());
        return view;
    }
}
