/*
 * Same binding as the scene list, but it marks the enabled scene with the selected state rather
 * than pressed. Its items come from the base adapter, since this constructor is given no list.
 */
package app.adapter;

import android.content.Context;

import app.model.win.SceneInfo;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

import java.util.List;

public class SceneSelectAdapter extends BaseListAdapter<SceneInfo> {

    public SceneSelectAdapter(Context context,int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, SceneInfo item, int position) {
        holder.setText(R.id.tv_scene_text, item.sceneName);
        boolean selected = item.enabled;
        // The selected state lets the row's background or text selector style the enabled scene.
        holder.findView(R.id.tv_scene_text).setSelected(selected);
    }

    /**
     * Returns the sceneIdx of the first enabled scene, not its position in the list. The result is
     * -1 if no scene is enabled.
     */
    public int getSelectedIndex() {
        List<SceneInfo> data = getItems();
        for (SceneInfo item : data) {
            if (item.enabled) {
                return item.sceneIdx;
            }
        }
        return -1;
    }
}
