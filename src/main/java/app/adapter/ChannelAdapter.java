/*
 * Binds each InputChannel to one text row of item_channel. The name is prefixed with either its
 * channel number or its channel ID, chosen by a mode flag the caller sets.
 */
package app.adapter;

import android.content.Context;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

import java.util.ArrayList;

import app.wall.model.InputChannel;

/**
 * Rows of CustomChanList: "id_name" (mode 0, all channels) or "chanNo_name" (mode 1, the
 * channels of one device).
 */
public class ChannelAdapter extends BaseListAdapter<InputChannel> {

    private int mode = 0;

    public ChannelAdapter(Context context, ArrayList<InputChannel> channels) {
        super(context, channels, R.layout.item_channel);
    }

    @Override
    public void convert(ViewHolder holder, InputChannel item, int position) {
        // Mode 1 uses getChanNo. Mode 0 or any other value uses getChanId, so a channel with ID 7
        // named "Gate" reads "7_Gate".
        int number = mode == 1 ? item.getChanNo() : item.getChanId();
        holder.setText(R.id.chan_item_text, number + "_" + item.getName());
    }

    /**
     * Rows already drawn keep the old prefix until the host refreshes the list.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
