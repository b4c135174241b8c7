/*
 * Shows user devices as rows with an icon, name, address and a select mark, all driven by each
 * item's own selected flag. The toggle, select-all and count methods read and write that flag on
 * the shared list. Each change calls notifyDataSetChanged, so getView rebinds the rows from the
 * flags.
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
import com.hikvision.keyboards.ui.user.UserItem;

import java.util.List;

public class UserDeviceListAdapter extends BaseAdapter {
    /**
     * Gets the inflater from the application context, so the adapter needs no activity.
     */
    private LayoutInflater inflater = ((LayoutInflater) CustomApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    private List<UserItem> items;

    public UserDeviceListAdapter(List<UserItem> list) {
        this.items = list;
    }

    private void bindItem(View view, UserItem d) {
        ImageView devImage = view.findViewById(R.id.dev_img);
        TextView nameText = view.findViewById(R.id.dev_name_text);
        TextView addressText = view.findViewById(R.id.address_text);
        ImageView selectImage = view.findViewById(R.id.card_select_img);
        devImage.setImageResource(R.drawable.list_equipment_selector);
        nameText.setText(d.getName());
        // The prefix is a full-width colon, followed by address, an ASCII colon and the port.
        addressText.setText("：" + d.getAddress() + ":" + d.getPort());
        boolean isSelected = d.isSelected();
        // Selection is shown only through the selected state of the icon, name and mark, so their
        // drawables and colors must be state-list resources.
        devImage.setSelected(isSelected);
        nameText.setSelected(isSelected);
        selectImage.setSelected(isSelected);
    }

    public void toggleItem(int i) {
        // Throws if i is outside the list, like getItem.
        UserItem d = (UserItem) getItem(i);
        d.setSelected(!d.isSelected());
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean z) {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i).setSelected(z);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts by a full pass over the list each time it is called, so it costs one loop per call.
     */
    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isSelected()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflates with no parent, so the row's root layout params from XML are not applied.
            // Recycled views are rebound in full by bindItem.
            view = this.inflater.inflate(R.layout.item_device_list, null);
        }
        bindItem(view, this.items.get(i));
        return view;
    }
}
