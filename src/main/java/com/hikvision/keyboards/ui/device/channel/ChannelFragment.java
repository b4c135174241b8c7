/*
 * Channel tab of the device screen: shows input channels as cards in a grid fed by a
 * DevicePresenterImpl. The presenter calls back through the DeviceView methods here to fill the
 * list, toggle the empty text, clear the search field and dismiss loading. The search button and
 * text watcher drive filtering and reloading, and a card tap opens an edit dialog wired to the
 * presenter. Admin-only import and export pass through a U disk check, admin verification and then
 * a file dialog. While resumed it subscribes to event 4, so those dialogs close when the disk is
 * removed.
 */
package com.hikvision.keyboards.ui.device.channel;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.ChannelCardAdapter;
import app.ui.dialog.EditChannelDialog;
import app.ui.dialog.FileImportDialog;
import app.ui.dialog.FilePathDialog;
import app.ui.dialog.VerifyAdminDialog;
import app.util.AppUtil;
import app.util.CallerLog;
import app.util.EventDispatcher;
import app.util.SoftInputUtils;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChannelFragment extends Fragment implements View.OnClickListener, DeviceView {
    private LinearLayout root;
    private EditText searchEdit;
    private GridView channelGrid;
    private List<DeviceItem> channels;
    private TextView emptyText;
    private ImageView searchButton;
    private ImageView importButton;
    private ImageView exportButton;
    private EditChannelDialog editor;
    private ChannelCardAdapter channelAdapter;
    private DevicePresenter presenter;
    private VerifyAdminDialog diskPicker;
    private FileImportDialog importer;
    private FilePathDialog exporter;
    /**
     * Dismisses whichever of the three dialogs has been created; each field keeps only the most
     * recent instance.
     */
    private Observer uDiskObserver = new Observer() {
        public void update(Observable o, Object arg) {
            Log.v("uDiskObserver -->", "channel");
            if (diskPicker != null) {
                diskPicker.dismissDialog();
            }
            if (importer != null) {
                importer.dismissDialog();
            }
            if (exporter != null) {
                exporter.dismissDialog();
            }
        }
    };

    private void initViews() {
        importButton = root.findViewById(R.id.import_channel_btn);
        exportButton = root.findViewById(R.id.export_channel_btn);
        searchButton = root.findViewById(R.id.channel_search_btn);
        searchEdit = root.findViewById(R.id.channel_search_edit);
        channelGrid = root.findViewById(R.id.channel_list_grid);
        emptyText = root.findViewById(R.id.channel_null_text);
        // showDevices refills this same list object and then notifies the adapter, rather than
        // building a new list.
        channels = new ArrayList();
        channelAdapter = new ChannelCardAdapter(channels);
        channelGrid.setAdapter(channelAdapter);
        // Import and export are shown only to the admin.
        if (!AppState.getInstance().isAdmin()) {
            importButton.setVisibility(View.GONE);
            exportButton.setVisibility(View.GONE);
        }
    }

    public static ChannelFragment newInstance() {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        // DeviceActivity.showFragment compares key 1 against index 1, so it skips reloading a
        // channel tab that is already shown.
        args.putInt("device_fragment_tag_key", 1);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindListeners() {
        importButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the field is emptied, a refresh the presenter has flagged as pending
                // reloads the full list, and the flag is cleared so it runs once.
                if (TextUtils.isEmpty(s.toString()) && presenter.isRefreshPending()) {
                    presenter.refreshList();
                    presenter.setRefreshPending(false);
                }
            }
        });
        channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoftInputUtils.hideKeyboardForActivity(getActivity());
                // Rapid repeat taps are dropped after the keyboard is hidden.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                // The dialog is shown before the channel is bound; the presenter then gets the
                // dialog as its completion listener and the same item as the selected channel.
                editor = new EditChannelDialog(getActivity(), presenter);
                editor.showDialogWindow();
                DeviceItem item = (DeviceItem) channelAdapter.getItem(position);
                editor.bindChannel(item);
                presenter.setCompletionListener(editor);
                presenter.setSelectedChannel(item);
            }
        });
    }

    @Override
    public void setDeviceListVisible(boolean flag) {
        // Passing true hides the empty-list text; passing false shows it.
        emptyText.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    @Override
    public void execute() {
        LoadingManager.dismiss();
    }

    public void showLoading() {
        LoadingManager.showWithTimeout(getActivity());
    }

    @Override
    public void onClick(View v) {
        SoftInputUtils.hideKeyboardForActivity(getActivity());
        switch (v.getId()) {
            case R.id.channel_search_btn /*2131558645*/:
                // An empty query is ignored and no search is run.
                String inputPhrase = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(inputPhrase)) {
                    presenter.searchDevices(inputPhrase);
                    SoftInputUtils.hideKeyboardForActivity(getActivity());
                }
                return;
            case R.id.import_channel_btn /*2131558711*/:
                // Import and export both drop rapid taps first, then warn and stop if no U disk is
                // mounted, and only open the file dialog after the admin dialog reports success.
                if (AppUtil.isRapidClick()) {
                    return;
                }
                if (!AppUtil.isUDiskMounted()) {
                    ToastUtils.showWarnResource(R.string.u_disk_no_find);
                    return;
                }
                diskPicker = new VerifyAdminDialog(getActivity());
                diskPicker.showDialogWindow();
                diskPicker.setSuccessListener(new VerifyAdminDialog.OnSuccessListener() {
                    public void onSuccess() {
                        importer = new FileImportDialog(getActivity(), 3);
                        importer.showDialogWindow();
                        importer.setListener(new FileImportDialog.ImportListener() {
                            public void onPathSelected(String path) {
                                // The loading dialog is shown before importChannels and is not
                                // dismissed here; execute is the view method that dismisses it.
                                showLoading();
                                CallerLog.logInfoSimple("onImport --> " + path);
                                presenter.importChannels(path);
                                importer.dismissDialog();
                            }
                        });
                    }
                });
                return;
            case R.id.export_channel_btn /*2131558712*/:
                if (AppUtil.isRapidClick()) {
                    return;
                }
                if (!AppUtil.isUDiskMounted()) {
                    ToastUtils.showWarnResource(R.string.u_disk_no_find);
                    return;
                }
                diskPicker = new VerifyAdminDialog(getActivity());
                diskPicker.showDialogWindow();
                diskPicker.setSuccessListener(new VerifyAdminDialog.OnSuccessListener() {
                    public void onSuccess() {
                        exporter = new FilePathDialog(getActivity(), 4);
                        exporter.showDialogWindow();
                        exporter.setListener(new FilePathDialog.ExportListener() {
                            public void onExport(String path) {
                                // Loading is shown before exportChannels and dismissed as soon as
                                // that call returns.
                                showLoading();
                                presenter.exportChannels(path);
                                LoadingManager.dismiss();
                                exporter.dismissDialog();
                            }
                        });
                    }
                });
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The presenter must exist before bindListeners and the final refreshList, which both use
        // it; the layout is inflated without attaching it to the container.
        presenter = new DevicePresenterImpl(this);
        root = (LinearLayout) inflater.inflate(R.layout.fragment_channel, container, false);
        initViews();
        bindListeners();
        presenter.refreshList();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("NotificationCenter -->", "unRegister");
        // Paired with onResume, so event 4 is handled only while this fragment is resumed.
        EventDispatcher.getInstance().unsubscribe(4, uDiskObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("NotificationCenter -->", "register");
        EventDispatcher.getInstance().subscribe(4, uDiskObserver);
    }

    @Override
    public void clearSearchInput() {
        // Setting empty text fires afterTextChanged, which reloads the list if a refresh is
        // pending.
        searchEdit.setText("");
    }

    @Override
    public void showDevices(List<DeviceItem> deviceItems) {
        // Replaces the contents in place, then redraws the grid.
        channels.clear();
        channels.addAll(deviceItems);
        channelAdapter.notifyDataSetChanged();
    }
}
