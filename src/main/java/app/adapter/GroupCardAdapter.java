/*
 * Shows a list of GroupItem objects as cards and keeps each card's check state on the item itself.
 * getView inflates a card when no view is recycled, and bindCard fills it from the item at that
 * position. toggleItem, selectAll and setAllFlag change flags on the items and then call
 * notifyDataSetChanged, so the next bindCard pass shows the new state. countSelected reads the
 * same flags back.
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
import com.hikvision.keyboards.ui.device.group.GroupItem;

import java.util.List;

public class GroupCardAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held as passed in. Check flags are therefore written to the caller's own items, and changes
     * the caller makes to the list show up at the next getCount or bind.
     */
    private List<GroupItem> devices;


    public GroupCardAdapter (List<GroupItem> devices) {
        // Uses the application context, so the adapter can be built without an activity.
        inflater = (LayoutInflater) CustomApplication.getInstance ()
                .getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        this.devices = devices;
    }


    private void bindCard (View v, GroupItem group) {
        ImageView coin = v.findViewById (R.id.card_coin);
        ImageView img = v.findViewById (R.id.card_select_img);
        TextView index = v.findViewById (R.id.card_index);
        TextView name = v.findViewById (R.id.card_name);

        TextView ipText = v.findViewById (R.id.card_title_1);
        TextView ipValue = v.findViewById (R.id.card_content);
        TextView loginStateText = v.findViewById (R.id.card_title_2);
        TextView loginStateValue = v.findViewById (R.id.card_content_2);
        ImageView refresh = v.findViewById (R.id.device_refresh);

        coin.setBackgroundResource (R.drawable.equipment_card_left_group);

        // The check image appears only for selectable items; setAllFlag sets that flag on every
        // item at once.
        if (group.isSelectable ()) {
            img.setVisibility (View.VISIBLE);
        } else {
            img.setVisibility (View.GONE);
        }

        index.setText (group.getId () + "");
        name.setText (group.getName ());


        // The card's two title and value rows are reused here. The first shows the turn time as a
        // full-width colon, the count and the seconds string, so count 10 reads "：10" followed by
        // that string.
        ipText.setText (R.string.turn_time);
        ipValue.setText ("：" + group.getCount () + CustomApplication.getInstance ().getString (R.string.second));

        loginStateText.setText (R.string.channel_amount);// 通道数
        loginStateValue.setText ("：" + group.getLevel ());
        img.setSelected (group.isChecked ());
        refresh.setVisibility (View.GONE);
    }

    public void toggleItem (int position) {
        GroupItem item = (GroupItem) getItem (position);
        item.setChecked (!item.isChecked ());
        notifyDataSetChanged ();
    }


    public void selectAll (boolean isSelectAll) {
        for (int i = 0; i < devices.size (); i++) {
            devices.get (i).setChecked (isSelectAll);
        }
        notifyDataSetChanged ();
    }

    /**
     * 获取选中设备个数
     *
     * @return 选中的设备个数
     */
    public int countSelected () {
        int count = 0;
        for (int i = 0; i < devices.size (); i++) {
            if (devices.get (i).isChecked ()) {
                count++;
            }
        }
        return count;
    }

    public void setAllFlag (boolean flag) {
        for (int i = 0; i < devices.size (); i++) {
            devices.get (i).setSelectable (flag);
        }
        notifyDataSetChanged ();
    }

    @Override
    public int getCount () {
        return devices.size ();
    }

    @Override
    public Object getItem (int position) {
        return devices.get (position);
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Inflated with no parent, so the layout params of the layout's root are not applied.
            v = inflater.inflate (R.layout.device_card, null);
        }

        bindCard (v, devices.get (position));

        return v;
    }

}
