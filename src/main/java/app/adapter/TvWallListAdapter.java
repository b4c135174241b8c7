/*
 * Binds JNIWallResource items into TV wall list rows through BaseListAdapter's convert hook. Type
 * 3 entries show the TV wall icon, the name and an "ID: code" line without the arrow. Type 1
 * entries show the control centre icon, the name and the arrow, with the ID hidden.
 */
package app.adapter;

import android.content.Context;
import android.hikvision.padsdk.JNIWallResource;
import android.view.View;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

public class TvWallListAdapter extends BaseListAdapter<JNIWallResource> {

    public TvWallListAdapter(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public void convert(ViewHolder holder, JNIWallResource data, int position) {
        // Any other type sets nothing on the holder, and each branch writes both visibilities so
        // neither branch relies on the other's state.
        if (data.type == 3) {
            holder.setVisibility(R.id.tv_wall_list_arrow, View.GONE);
            holder.setVisibility(R.id.tv_wall_list_id, View.VISIBLE);
            holder.setImageResource(R.id.tv_wall_list_img, R.drawable.left_menu_tv_wall_selector);
            holder.setText(R.id.tv_wall_list_text, data.name);
            holder.setText(R.id.tv_wall_list_id, "ID: " + data.code);
        } else if (data.type == 1) {
            holder.setVisibility(R.id.tv_wall_list_arrow, View.VISIBLE);
            holder.setVisibility(R.id.tv_wall_list_id, View.GONE);
            holder.setImageResource(R.id.tv_wall_list_img, R.drawable.left_menu_control_center_selector);
            holder.setText(R.id.tv_wall_list_text, data.name);
        }
    }

}
