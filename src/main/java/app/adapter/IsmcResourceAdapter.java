/*
 * Binds wall resource entries to list rows. Type 0 entries show a region icon with the arrow
 * visible and the ID text hidden. Type 1 entries show a camera icon with the ID text visible.
 * bCasCade equal to 1 picks the cascade variant of either icon, and any other type value changes
 * no view.
 */
package app.adapter;

import android.content.Context;
import android.hikvision.padsdk.JNIWallResource;
import android.view.View;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

public class IsmcResourceAdapter extends BaseListAdapter<JNIWallResource> {

    public IsmcResourceAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }


    @Override
    public void convert(ViewHolder holder, JNIWallResource item, int position) {
        // Type 0 rows lead deeper into the tree, so the arrow is shown; type 1 rows are end items,
        // so their keyboard code is shown instead.
        if (item.type == 0) {
            holder.setImageResource(R.id.tv_wall_list_img,
                    (item.bCasCade == 1) ? R.drawable.left_menu_cascade_region_selector :  R.drawable.left_menu_region_selector);
            holder.setVisibility(R.id.tv_wall_list_arrow, View.VISIBLE);
            holder.setVisibility(R.id.tv_wall_list_id,View.GONE);
            holder.setText(R.id.tv_wall_list_text, item.name);
        } else if (item.type == 1) {
            holder.setImageResource(R.id.tv_wall_list_img,
                    (item.bCasCade == 1) ? R.drawable.left_menu_cascade_camera_selector : R.drawable.left_menu_camera_selector);
            holder.setVisibility(R.id.tv_wall_list_arrow, View.GONE);
            holder.setVisibility(R.id.tv_wall_list_id,View.VISIBLE);
            holder.setText(R.id.tv_wall_list_text, item.name);
            // A kbCode of 0 is shown as the bare label "ID: " rather than "ID: 0".
            if (item.kbCode == 0) {
                holder.setText(R.id.tv_wall_list_id, "ID: ");
            } else {
                holder.setText(R.id.tv_wall_list_id, "ID: " + item.kbCode);
            }
        }
    }
}
