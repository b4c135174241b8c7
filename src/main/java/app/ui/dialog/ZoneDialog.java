/*
 * Presents a list of time zones and reports the one the user taps. The caller supplies the list
 * through setZones after construction. The current zone id from DateTimeUtils goes to the adapter
 * as its filter. Picking a zone only calls the listener; the cancel button is the only thing here
 * that closes the dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.model.TimeZoneInfo;
import app.adapter.ZoneListAdapter;
import app.util.DateTimeUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;

import java.util.List;

/**
 * @Description: 时区设置列表对话框
 */
public class ZoneDialog extends BaseDialog {

    private ListView zoneList;

    private ZoneListAdapter zoneAdapter;
    private ZoneListener listener;

    public ZoneDialog(Activity activity) {
        showDialog(activity, R.layout.dlg_set_zone);
    }

    /**
     * Left empty because the zones arrive later through setZones, not while the views are set up.
     */
    @Override
    protected void initDialogViews() {

    }

    @Override
    protected void initDialogData() {
        zoneList = contentView.findViewById(R.id.dlg_list);
        zoneAdapter = new ZoneListAdapter(activity, R.layout.item_zone_list);
        zoneList.setAdapter(zoneAdapter);
    }

    @Override
    protected void initDialogListeners() {
        contentView.findViewById(R.id.dlg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        zoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The dialog stays open after a pick. A listener must already be set, because it
                // is called without a null check.
                listener.onZoneSelected(zoneAdapter.getItem(position));
            }
        });
    }

    /**
     * Relies on zoneAdapter having been created in initDialogData. The filter is set before the
     * items, so the adapter has the device's current zone id when the list arrives.
     */
    public void setZones(List<TimeZoneInfo> list) {
        zoneAdapter.setFilter(DateTimeUtils.getTimeZoneId());
        zoneAdapter.setItems(list);
    }

    public void setListener(ZoneListener listener) {
        this.listener = listener;
    }

    public interface ZoneListener {
        void onZoneSelected(TimeZoneInfo zone);
    }
}
