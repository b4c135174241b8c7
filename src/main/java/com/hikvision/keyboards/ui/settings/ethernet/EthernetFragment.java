/*
 * Shows and edits wired Ethernet settings. onCreateView inflates the layout, binds its views,
 * creates an EthernetPresenter and wires each control to it. The presenter answers by calling
 * updateNetwork with a NetworkConfig. The presenter is built in onCreateView, started in onStart
 * and stopped in onStop, so broadcasts reach the screen only while it is visible. The switch turns
 * the interface on or off, the two radios pick DHCP or static addressing, and the two buttons open
 * an EthernetEditDialog. In this class only updateNetwork changes control state, enabling,
 * selecting and dimming the frame of whichever mode is active.
 */
package com.hikvision.keyboards.ui.settings.ethernet;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.model.NetworkConfig;
import app.ui.dialog.EthernetEditDialog;
import app.util.CallerLog;

import com.hikvision.keyboards.R;

public class EthernetFragment extends Fragment implements EthernetView {

    private Switch ethernetSwitch;

    private RelativeLayout staticIpFrame;
    private RelativeLayout dhcpIpFrame;
    private TextView staticIpText;
    private TextView dhcpIpText;
    private ImageView dhcpIpRadio;
    private ImageView staticIpRadio;
    private LinearLayout staticIpModifyButton;
    private LinearLayout dhcpIpDetailButton;


    private EthernetController presenter;
    private EthernetEditDialog ipEditDialog;

    private LinearLayout rootLayout;

    /**
     * Stores the string resource id R.string.set_ethernet, not its text, in the arguments under
     * set_fragment_tag_key.
     */
    public static EthernetFragment newInstance() {
        EthernetFragment fragment = new EthernetFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("set_fragment_tag_key", R.string.set_ethernet);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each id must exist in fragment_set_ethernet. A missing one leaves its field null, and
     * setListeners or updateNetwork then fails with a NullPointerException.
     */
    private void bindViews(View view) {
        ethernetSwitch = view.findViewById(R.id.set_ethernet_switch);
        staticIpFrame = view.findViewById(R.id.static_ip_frame);
        dhcpIpFrame = view.findViewById(R.id.dhcp_ip_frame);
        staticIpText = view.findViewById(R.id.static_ip_text);
        dhcpIpText = view.findViewById(R.id.dhcp_ip_text);
        staticIpModifyButton = view.findViewById(R.id.static_ip_modify_btn);
        dhcpIpDetailButton = view.findViewById(R.id.dhcp_ip_detail_btn);
        staticIpRadio = view.findViewById(R.id.set_static_ip_radio);
        dhcpIpRadio = view.findViewById(R.id.set_dhcp_ip_radio);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The cast requires the layout's root element to be a LinearLayout.
		rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_set_ethernet,
                container, false);
        bindViews(rootLayout);
        // A new presenter is made on every view creation. It is made after bindViews and before
        // setListeners, because the listeners call into it and must not see null. It also holds
        // this fragment as its view.
        presenter = new EthernetPresenter(getActivity(), this);
        setListeners();
        return rootLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
        // Reads the current connect state, registers for ethernet broadcasts and pushes state to
        // updateNetwork. It must be balanced by the stop in onStop.
        presenter.start();
	}

    private void setListeners() {
        ethernetSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also fires when updateNetwork calls setChecked and the value actually changes,
                // so the presenter receives enableEthernet with the state it just reported.
                presenter.enableEthernet(isChecked);
            }
        });
        staticIpModifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one dialog at a time. A tap while the previous dialog is showing is
                // ignored, and the field is replaced only once that dialog is gone.
                if (ipEditDialog != null && ipEditDialog.isDialogShowing()) {
                    return;
                }

                // true marks the static-address entry; the DHCP detail button below passes false.
                ipEditDialog = new EthernetEditDialog(getActivity(), presenter, true);
                ipEditDialog.showDialog();
            }
        });
        dhcpIpDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ipEditDialog != null && ipEditDialog.isDialogShowing()) {
                    return;
                }

                ipEditDialog = new EthernetEditDialog(getActivity(), presenter, false);
                ipEditDialog.showDialog();
            }
        });
        staticIpRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reconfigures eth0 at once. The radios take clicks only while updateNetwork has
                // enabled them, which it does only when linkUp is true.
                presenter.switchToStaticIp();
            }
        });
        dhcpIpRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.switchToDhcp();
            }
        });
    }

    @Override
	public void onStop() {
        super.onStop();
        // Unregisters the presenter's receiver, so it must pair with the start in onStart.
        presenter.stop();
    }

    @Override
    public void updateNetwork(NetworkConfig networkState) {
        // A null state leaves every control unchanged.
        if (networkState == null) {
            return;
        }

        CallerLog.logInfoSimple("********** updateNetwork ");

        if (networkState.linkUp == true) {
            ethernetSwitch.setChecked(true);
            staticIpRadio.setEnabled(true);
            dhcpIpRadio.setEnabled(true);
            // dhcp 1 is DHCP. The inactive mode's frame is dimmed to 0.6 alpha, its address text
            // is cleared and its button is disabled.
            if (networkState.dhcp == 1) {
                staticIpFrame.setEnabled(false);
                dhcpIpFrame.setEnabled(true);

                staticIpFrame.setAlpha(0.6f);
                dhcpIpFrame.setAlpha(1f);

                dhcpIpText.setText(networkState.ip);
                staticIpText.setText("");

                dhcpIpRadio.setSelected(true);
                staticIpRadio.setSelected(false);

                staticIpModifyButton.setEnabled(false);
                dhcpIpDetailButton.setEnabled(true);
            } else {
                staticIpFrame.setEnabled(true);
                dhcpIpFrame.setEnabled(false);

                staticIpFrame.setAlpha(1f);
                dhcpIpFrame.setAlpha(0.6f);

                staticIpText.setText(networkState.ip);
                dhcpIpText.setText("");

                dhcpIpRadio.setSelected(false);
                staticIpRadio.setSelected(true);

                staticIpModifyButton.setEnabled(true);
                dhcpIpDetailButton.setEnabled(false);
            }
        } else {
            // With the link down, both frames are disabled and dimmed and neither radio is
            // selected. Both address texts keep whatever they last showed.
            ethernetSwitch.setChecked(false);
            staticIpFrame.setEnabled(false);
            dhcpIpFrame.setEnabled(false);

            staticIpRadio.setSelected(false);
            dhcpIpRadio.setSelected(false);

            staticIpModifyButton.setEnabled(false);
            dhcpIpDetailButton.setEnabled(false);

            staticIpFrame.setAlpha(.6f);
            dhcpIpFrame.setAlpha(.6f);
            staticIpRadio.setEnabled(false);
            dhcpIpRadio.setEnabled(false);
        }
    }
}
