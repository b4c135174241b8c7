/*
 * Binds JNIWallResource items into list rows through BaseListAdapter's convert hook, choosing
 * icon, arrow and ID line from the item's type field. Type 4 rows show the camera icon, the name
 * and an "ID: code" line with no arrow. Types 1 and 2 show their own icon, the name and the arrow,
 * with the ID line hidden.
 */
package app.adapter;

import android.content.Context;
import android.hikvision.padsdk.JNIWallResource;
import android.view.View;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

public class KpsResourceAdapter extends BaseListAdapter<JNIWallResource> {

    public KpsResourceAdapter(Context context, int viewId) {
        super(context, viewId);
    }

    @Override
    public void convert(ViewHolder holder, JNIWallResource item, int pos) {
        // Each branch sets both the arrow and the ID visibility, so no view keeps a state from one
        // of the other types. Types other than 1, 2 and 4 set nothing on the holder.
        if (item.type == 4) {
            holder.setImageResource(R.id.tv_wall_list_img, R.drawable.left_menu_camera_selector);
            holder.setVisibility(R.id.tv_wall_list_arrow, View.GONE);
            holder.setVisibility(R.id.tv_wall_list_id, View.VISIBLE);
            holder.setText(R.id.tv_wall_list_text, item.name);
            holder.setText(R.id.tv_wall_list_id, "ID: " + item.code);
        } else if (item.type == 1) {
            holder.setImageResource(R.id.tv_wall_list_img, R.drawable.left_menu_control_center_selector);
            holder.setVisibility(R.id.tv_wall_list_arrow, View.VISIBLE);
            holder.setVisibility(R.id.tv_wall_list_id, View.GONE);
            holder.setText(R.id.tv_wall_list_text, item.name);
        } else if (item.type == 2) {
            holder.setImageResource(R.id.tv_wall_list_img, R.drawable.left_menu_region_selector);
            holder.setVisibility(R.id.tv_wall_list_arrow, View.VISIBLE);
            holder.setVisibility(R.id.tv_wall_list_id, View.GONE);
            holder.setText(R.id.tv_wall_list_text, item.name);
        }
    }


}
