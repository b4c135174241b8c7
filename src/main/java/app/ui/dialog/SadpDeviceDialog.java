package app.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;
import com.hikvision.keyboards.ui.device.devicelist.DeviceView;
import com.hikvision.keyboards.ui.device.devicelist.SadpDeviceItem;

/**
 * "Add all": the devices SADP found on the network; the checked ones are added with the user name
 * and password asked by AutoAddDeviceDialog.
 */
public class SadpDeviceDialog extends BaseDialog {
    private final DeviceView presenter;
    private ListView deviceList;
    private BaseListAdapter<SadpDeviceItem> adapter;

    public SadpDeviceDialog(Activity activity, DeviceView presenter) {
        this.presenter = presenter;
        showDialog(activity, R.layout.dlg_sadp_device);
    }

    @Override
    protected void initDialogData() {
        deviceList = findView(R.id.dlg_list);
        adapter = new BaseListAdapter<SadpDeviceItem>(activity, R.layout.item_set_spinner_list) {
            @Override
            public void convert(ViewHolder holder, SadpDeviceItem item, int position) {
                holder.setText(R.id.delay_time_text, item.getDescription() + "  " + item.getIp() + ":" + item.getPort());
                holder.findView(R.id.radio_btn).setSelected(item.isChecked());
                holder.findView(R.id.delay_time_text).setEnabled(!item.isSelected());
            }
        };
        deviceList.setAdapter(adapter);
    }

    @Override
    protected void initDialogListeners() {
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SadpDeviceItem item = adapter.getItems().get(position);
                item.setChecked(!item.isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        findView(R.id.add_device_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoAddDeviceDialog autoAddDialog = new AutoAddDeviceDialog(activity, presenter);
                presenter.setListener(autoAddDialog);
                autoAddDialog.showDialogWindow();
            }
        });
        findView(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    @Override
    protected void initDialogViews() {
        refreshDeviceList();
    }

    public void refreshDeviceList() {
        adapter.setItems(presenter.getSadpDevices());
    }
}
