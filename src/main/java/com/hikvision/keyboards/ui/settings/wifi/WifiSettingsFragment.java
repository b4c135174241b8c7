/*
 * Shows the WLAN switch and the access point list, and opens the connect, status and
 * manual-network dialogs. onCreateView builds a WifiManagerController and an adapter over the
 * controller's live list; the controller refills that list and then calls refreshList. onStart
 * starts the controller and binds a new WlanSwitchBinder to the switch. onStop stops and unbinds
 * them, and onDestroyView releases the binder.
 */
package com.hikvision.keyboards.ui.settings.wifi;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.adapter.WifiApListAdapter;
import app.ui.dialog.ManualWifiDialog;
import app.ui.dialog.WifiConnectDialog;
import app.ui.dialog.WifiStatusDialog;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.settings.wifi.core.WifiInfo;
import com.hikvision.keyboards.ui.settings.wifi.core.WlanSwitchBinder;

public class WifiSettingsFragment extends Fragment implements WifiView {

    private Switch wlanSwitch;
    private RelativeLayout footerView;
    private TextView openWlanHint;
    private Context context;
    private ListView wifiList;
    private WifiApListAdapter adapter;
    private WifiManagerController controller;
    private WifiStatusDialog detailDialog;
    private LinearLayout listFrame;
    private WlanSwitchBinder presenter;
    private ManualWifiDialog newNetworkDialog;
    private WifiConnectDialog connectDialog;
    private LinearLayout rootView;

    /**
     * context must be set first because the footer is inflated from it. Inflating with wifiList as
     * parent, without attaching, gives the footer list layout params, and it is added before
     * setupList sets the adapter.
     */
    private void bindViews(View view) {
        wlanSwitch = view.findViewById(R.id.set_wlan_switch);
        wifiList = view.findViewById(R.id.wifi_list);
        openWlanHint = view.findViewById(R.id.open_wlan_hint);
        footerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.wifi_set_other_frame, wifiList, false);
        wifiList.addFooterView(footerView);
        listFrame = view.findViewById(R.id.wifi_list_frame);
    }

    public static WifiSettingsFragment newInstance() {
        WifiSettingsFragment fragment = new WifiSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("set_fragment_tag_key", R.string.set_wlan);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupList() {
        // The adapter gets the controller's list object itself, so later changes appear after
        // notifyDataSetChanged without passing in a new list.
        adapter = new WifiApListAdapter(getActivity(), controller.getAccessPoints());
        wifiList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        wifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The footer row has no data object, so its position yields null and is ignored.
                WifiInfo info = (WifiInfo) adapterView.getItemAtPosition(i);
                if (info == null) {
                    return;
                }
                // Unsaved open networks connect at once with no password, and unsaved secured ones
                // ask for a password. Every saved network, whatever its security, opens the status
                // dialog.
                if (info.getConfiguration() == null && info.getSecurity() == 0) {
                    //开放wifi
                    controller.connect(info, null);
                } else if (info.getConfiguration() == null && info.getSecurity() > 0) {
                    // Each dialog guard drops the click while the previous instance is still
                    // showing, so at most one of each kind is opened from here.
                    if (connectDialog != null && connectDialog.isShowing()) {
                        return;
                    }
                    //加密wifi
                    connectDialog = new WifiConnectDialog(context, controller, info);
                    connectDialog.showDialog();
                } else {
                    //wifi详情
                    if (detailDialog != null && detailDialog.isDialogShowing()) {
                        return;
                    }
                    detailDialog = new WifiStatusDialog(context, controller, info);
                    detailDialog.showDialog();
                }
            }
        });
        wifiList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newNetworkDialog != null && newNetworkDialog.isShowing()) {
                    return;
                }
                newNetworkDialog = new ManualWifiDialog(context, controller);
                newNetworkDialog.show();

            }
        });
    }

    @Override
    public void refreshList() {
        // The null check covers calls made before setupList has run.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void setListVisible(boolean visible) {
        // The hint and the list frame are shown one at a time, never together.
        if (visible) {
            openWlanHint.setVisibility(View.GONE);
            listFrame.setVisibility(View.VISIBLE);
        } else {
            openWlanHint.setVisibility(View.VISIBLE);
            listFrame.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_set_wlan, container, false);
        context = getActivity();
        bindViews(rootView);
        // The controller's constructor also requests a scan. setupList must follow it, because the
        // adapter takes the controller's list.
        controller = new WifiManagerController(getActivity(), this);
        setupList();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * A new binder is made on every start; the previous one was only unbound in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        controller.start();
        presenter = new WlanSwitchBinder(getActivity(), wlanSwitch);
        presenter.bind(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        controller.stop();
        if (presenter != null) {
            presenter.unbind();
        }
    }
}
