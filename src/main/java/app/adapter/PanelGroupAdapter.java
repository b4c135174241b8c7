/*
 * Binds each channel group to a row showing its id and name, a dwell line and a channel count.
 * Null groups leave the row as it was bound before.
 */
package app.adapter;

import android.content.Context;

import app.wall.model.ChannelGroup;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

import java.util.List;

public class PanelGroupAdapter extends BaseListAdapter<ChannelGroup> {
    public PanelGroupAdapter(Context context, List<ChannelGroup> list, int i) {
        super(context, list, i);
    }

    @Override
    public void convert(ViewHolder viewHolder, ChannelGroup channelGroup, int i) {
        if (channelGroup != null) {
            // A null name becomes empty, so the label reads, for example, "3_" instead of
            // "3_null".
            String str = channelGroup.getName() != null ? channelGroup.getName() : "";
            viewHolder.setText(R.id.panel_group_name, channelGroup.getGroupId() + "_" + str);
            // The dwell text is the start index followed by the localized seconds word, for
            // example ": 10" plus that word and a trailing space.
            viewHolder.setText(R.id.dwell_time_text, ": " + channelGroup.getStartIndex() + CustomApplication.getInstance().getString(R.string.second) + " ");
            viewHolder.setText(R.id.chan_num_text, ": " + channelGroup.getCount());
        }
    }
}
