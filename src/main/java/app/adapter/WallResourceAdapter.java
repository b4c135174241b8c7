/*
 * Binds each JNIWallResource to a row with an icon, an arrow, an ID field and a name label, and
 * picks which of these are shown from the resource's type.
 */
package app.adapter;

import android.content.Context;
import android.hikvision.padsdk.JNIWallResource;
import android.view.View;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

/**
 * 视频墙资源适配器
 *
 */
public class WallResourceAdapter extends BaseListAdapter<JNIWallResource> {

    public WallResourceAdapter (Context context, int resId) {
        super (context, resId);
    }

    @Override
    public void convert (ViewHolder holder, JNIWallResource item, int position) {
        // 根据item 的 type 去绑定
        int type = item.type;

        // Types 0 and 1 set the same views and differ only in the icon. Type 2 hides the arrow and
        // shows the ID field instead. Any other type matches no case, so convert changes none of
        // the row's views.
        switch (type) {
            case 0:
                // 显示 图标 箭头
                holder.setImageResource (R.id.tv_wall_list_img, R.drawable.left_menu_control_center_selector);
                holder.setVisibility (R.id.tv_wall_list_arrow, View.VISIBLE);

                // 隐藏 视频源
                holder.setVisibility (R.id.tv_wall_list_id, View.GONE);

                //显示标签
                holder.setText (R.id.tv_wall_list_text, item.name);
                break;

            case 1:
                // 显示图标
                holder.setImageResource (R.id.tv_wall_list_img, R.drawable.left_menu_region_selector);
                holder.setVisibility (R.id.tv_wall_list_arrow, View.VISIBLE);

                // 隐藏 视频源
                holder.setVisibility (R.id.tv_wall_list_id, View.GONE);

                //显示标签
                holder.setText (R.id.tv_wall_list_text, item.name);
                break;

            case 2:
                // 显示图标
                holder.setImageResource (R.id.tv_wall_list_img, R.drawable.left_menu_camera_selector);
                // 隐藏箭头
                holder.setVisibility (R.id.tv_wall_list_arrow, View.GONE);

                //显示视频源
                holder.setVisibility (R.id.tv_wall_list_id, View.VISIBLE);
                //显示标签
                holder.setText (R.id.tv_wall_list_text, item.name);
                // Shows kbCode after the "ID: " prefix, so 12 reads "ID: 12".
                holder.setText (R.id.tv_wall_list_id, "ID: " + (item.kbCode));
                break;
        }
    }

}
