/*
 * Binds DeviceHolder rows, each showing the device name and "address:port", and marks the row
 * whose holder is selected.
 */
package app.adapter;

import android.content.Context;

import app.wall.model.DeviceHolder;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

import java.util.ArrayList;

/**
 * Lists the DVRs of the remote-control screen: name and "address:port", the selected row marked.
 */
public class RemoteDeviceAdapter extends BaseListAdapter<DeviceHolder> {

    public RemoteDeviceAdapter(Context context, ArrayList<DeviceHolder> items, int viewId) {
        super(context, items, viewId);
    }

    @Override
    public void convert(ViewHolder holder, DeviceHolder item, int pos) {
        holder.setText(R.id.remote_dev_name, item.getDevice().getName());
        holder.setText(R.id.remote_dev_address, item.getDevice().getAddress() + ":" + item.getDevice().getPort());
        // The selected state goes on the row's root view and is set both ways on each bind, so a
        // recycled row drops any earlier selection.
        holder.getRootView().setSelected(item.isSelected());
    }
}
