/*
 * Shows an expandable list of SceneLayout groups with their WinSlot children and lets the user
 * pick a slot to add as an output through the VideoWallPresenter. The constructor creates and
 * shows the dialog, binds listeners, and at once asks the presenter to load devices behind a
 * loading indicator. setGroups() replaces the list contents when data arrives. Choosing a child
 * starts addOutput and leaves the dialog open; only the cancel button dismisses it.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.adapter.ChannelExpandableAdapter;
import app.model.win.SceneLayout;
import app.model.win.WinSlot;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.AlertDialogBase;
import com.hikvision.keyboards.ui.videowall.config.VideoWallPresenter;
import com.hikvision.keyboards.ui.widget.LoadingManager;

import java.util.ArrayList;

/**
 * the dialog to choose device to be output
 */
public class VideoWallOutputDialog extends AlertDialogBase implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {

    /**
     * Passed to the adapter when it is created. setGroups() clears and refills this same instance
     * rather than replacing it.
     */
    ArrayList<SceneLayout> groups = new ArrayList<>();
    private ExpandableListView expandableList;
    private ChannelExpandableAdapter adapter;
    private TextView cancelBtn;
    private Activity activity;
    private VideoWallPresenter presenter;

    public VideoWallOutputDialog(Activity activity, VideoWallPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        initDialog();
        bindListeners();

        //load the camera list when dialog is shown!
        notifyClosed();
    }

    /**
     * Shows a loading indicator with a timeout, then requests devices from the presenter. It is
     * called once, from the constructor.
     */
    private void notifyClosed() {
        LoadingManager.showWithTimeout(activity);
        presenter.loadDevices();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void initDialog() {
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        dialog = new AlertDialog.Builder(activity).create();
        View dialogView = inflater.inflate(R.layout.dlg_video_wall_cfg_output, null);
        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);

        // The dialog is shown before setContentView, and the list and button are then looked up on
        // the window's content.
        dialog.show();

        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(R.layout.dlg_video_wall_cfg_output);

        expandableList = window.findViewById(R.id.video_wall_expendable_list);
        adapter = new ChannelExpandableAdapter(activity, groups, expandableList);
        expandableList.setAdapter(adapter);

        cancelBtn = window.findViewById(R.id.video_wall_cancel);
    }

    /**
     * Copies the given items into groups and notifies the adapter. It needs the adapter that
     * initDialog() creates.
     */
    public void setGroups(final ArrayList<SceneLayout> groups) {
        this.groups.clear();
        this.groups.addAll(groups);
        adapter.notifyDataSetChanged();
    }

    public void bindListeners() {
        expandableList.setOnChildClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // The group and child are read through the adapter by position. Returning true marks the
        // click as handled, and the dialog stays open while the output is added.
        LoadingManager.showWithTimeout(activity);
        SceneLayout group = adapter.getGroup(groupPosition);
        WinSlot channel = adapter.getChild(groupPosition, childPosition);

        presenter.addOutput(group, channel);

        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel id is handled; other views do nothing here.
        switch (v.getId()) {
            case R.id.video_wall_cancel:
                dismissDialog();
                break;
        }
    }

}
