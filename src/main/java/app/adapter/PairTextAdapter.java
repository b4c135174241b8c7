/*
 * Binds each WallInfo to a list row's text view through the BaseListAdapter convert hook.
 */
package app.adapter;

import android.content.Context;

import app.model.WallInfo;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

public class PairTextAdapter extends BaseListAdapter<WallInfo> {

    public PairTextAdapter (Context context, int id) {
        super (context, id);
    }

    @Override
    public void convert (ViewHolder holder, WallInfo item, int position) {
        // A wallId of 3 and a name of Lobby show as "3.Lobby".
        String text=item.wallId+"."+item.name;
        holder.setText (R.id.text, text);
    }
}
