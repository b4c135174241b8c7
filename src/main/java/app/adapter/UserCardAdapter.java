/*
 * Puts each UserInfo on the device_card layout and keeps two flags in the items themselves. The
 * marked flag shows or hides the check image, and the selected flag sets its checked look and is
 * the one counted. The caller's list is held directly, so the caller can read both flags from its
 * own items. Every toggle and bulk change redraws the whole list.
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
import com.hikvision.keyboards.ui.user.UserInfo;

import java.util.List;

/**
 * Shows UserInfo entries on the device card layout: id, name and the count of related devices.
 * Selection is written into the items, where the delete reads it.
 */
public class UserCardAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<UserInfo> users;

    public UserCardAdapter(List<UserInfo> users) {
        inflater = (LayoutInflater) CustomApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.users = users;
    }

    private void bindCard(View v, UserInfo user) {
        // The first row, labelled with the device_amount string, shows getRole(). The second row
        // and the refresh icon are hidden.
        ImageView img = v.findViewById(R.id.card_select_img);
        ((TextView) v.findViewById(R.id.card_index)).setText(user.getId() + "");
        ((TextView) v.findViewById(R.id.card_name)).setText(user.getName());
        ((TextView) v.findViewById(R.id.card_title_1)).setText(R.string.device_amount);
        ((TextView) v.findViewById(R.id.card_content)).setText("：" + user.getRole());
        v.findViewById(R.id.card_title_2).setVisibility(View.GONE);
        v.findViewById(R.id.card_content_2).setVisibility(View.GONE);
        v.findViewById(R.id.device_refresh).setVisibility(View.GONE);
        // Visibility comes from the marked flag and the checked look from the selected flag, so a
        // card whose check image is hidden can still be selected and counted.
        img.setVisibility(user.isMarked() ? View.VISIBLE : View.GONE);
        img.setSelected(user.isSelected());
    }

    public void toggleItem(int position) {
        // Flips the selection even while the check image is hidden. An out-of-range position
        // throws from List.get.
        UserInfo user = (UserInfo) getItem(position);
        user.setSelected(!user.isSelected());
        notifyDataSetChanged();
    }

    public void selectAll(boolean selectAll) {
        for (UserInfo user : users) {
            user.setSelected(selectAll);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts selected items whether or not they are marked, so after selectAll(true) it returns
     * users.size() even if no card shows its check image.
     */
    public int getSelectedCount() {
        int count = 0;
        for (UserInfo user : users) {
            if (user.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Shows or hides the check image on every card; the selection is left as it is.
     */
    public void setAllEnabled(boolean enabled) {
        for (UserInfo user : users) {
            user.setMarked(enabled);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled cards are fully rebound by bindCard, which sets both visibility and selected
        // state every time.
        if (v == null) {
            v = inflater.inflate(R.layout.device_card, null);
        }
        bindCard(v, users.get(position));
        return v;
    }
}
