/*
 * Shows the local video wall as a grid of output cells and passes user actions to a
 * VideoWallCfgPresenter, which calls back through the VideoWallView methods to refresh the grid
 * adapter. initData starts a load of all cells behind a loading indicator. A tap on an empty cell
 * (mode 5) creates the output dialog, while a long press on a bound cell shows the adapter's
 * delete button, whose callback asks the presenter to delete the selected output. The edit button
 * opens the wall edit dialog, and a chosen name replaces the title. initData uses the views, so it
 * needs initViews to have run first.
 */
package com.hikvision.keyboards.ui.videowall.config;

import android.hikvision.padsdk.JNIOutputCfg;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.VideoWallOutputAdapter;
import app.model.win.SceneLayout;
import app.ui.dialog.VideoWallEditDialog;
import app.ui.dialog.VideoWallOutputDialog;
import app.util.AppUtil;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;
import com.hikvision.keyboards.ui.widget.LoadingManager;

import java.util.ArrayList;

/**
 * 电视墙配置界面
 */
public class VideoWallCfgActivity extends BaseUsbActivity implements VideoWallView, View.OnClickListener {
    private ImageView backButton;
    private ImageView editButton;
    private TextView titleText;
    private GridView outputGridView;
    private VideoWallEditDialog editPopup;
    private VideoWallOutputDialog wallConfigDialog;

    private VideoWallPresenter presenter;

    @Override
    public void applyColumnCount() {
        // The grid wraps after col cells, which matches the row-major order loadOutputs builds:
        // with 3 columns, list index 4 is shown at row 2, column 2.
        outputGridView.setNumColumns(AppState.getInstance().getLocalWall().col);
    }

    @Override
    public void showDevices(ArrayList<SceneLayout> devices) {
        // Fills the output dialog created by the last tap on an empty cell with the devices and
        // slots the model loaded.
        wallConfigDialog.setGroups(devices);
    }

    @Override
    public void reloadWall() {
        // The presenter calls this after a successful bind, so the output dialog closes once the
        // cell is updated.
        wallConfigDialog.dismissDialog();
    }

    @Override
    public void showOutputs(ArrayList<JNIOutputCfg> outputs) {
        outputAdapter.setItems(outputs);
    }

    @Override
    public void showOutputUpdated(JNIOutputCfg outputCfg) {
        outputAdapter.updateOutput(outputCfg);
    }

    @Override
    public void showOutputRemoved(int i) {
        // By this point the presenter has already set the selected output's mode back to 5.
        outputAdapter.resetOutput(i);
    }

    /**
     * Created in initViews; every show method above writes into it.
     */
    private VideoWallOutputAdapter outputAdapter;

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.title_back);
        editButton = findViewById(R.id.title_edit);
        titleText = findViewById(R.id.title_text);
        outputGridView = findViewById(R.id.output_grid_view);

        outputAdapter = new VideoWallOutputAdapter(this, R.layout.item_video_wall_cfg_output, outputGridView);
        outputGridView.setAdapter(outputAdapter);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        outputGridView.setOnItemClickListener(outputClickListener);
        outputGridView.setOnItemLongClickListener(outputLongClickListener);
        outputAdapter.setOnDeleteListener(removeCallback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_wall_cfg;
    }

    @Override
    protected void initData() {
        presenter = new VideoWallCfgPresenter(this);
        if (presenter.hasVideoWallDevice()) {
            // When a multWall device is present the title joins id and name, so wall 2 named Lobby
            // shows as 2.Lobby.
            titleText.setText(AppState.getInstance().getLocalWall().wallId + "." + AppState.getInstance().getLocalWall().name);
        } else {
            titleText.setText(AppState.getInstance().getLocalWall().name);
        }
        // The presenter's loadOutputs callbacks dismiss this indicator on both success and
        // failure.
        LoadingManager.showWithTimeout(this);
        presenter.loadOutputs();     // 加载输出列表
    }

    /**
     * 输出项点击事件
     */
    AdapterView.OnItemClickListener outputClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (AppUtil.isRapidClick()) {
                return;
            }

            // Clears any delete button left from an earlier long press before making the new
            // selection.
            outputAdapter.hideDeleteButton();
            outputAdapter.setSelectedPosition(position);
            // The presenter keeps this cell: addOutput binds at its row and column, and
            // deleteOutput removes it.
            presenter.setSelectedOutput(outputAdapter.getItem(position));
            // Mode 5 is what loadOutputs gives cells with no stored config, so only empty cells
            // open a new output dialog.
            if (outputAdapter.getItem(position).mode == 5) {
                wallConfigDialog = new VideoWallOutputDialog(activity, presenter);
            }
        }
    };

    /**
     * 输出项长按事件，用于显示删除按钮
     */
    AdapterView.OnItemLongClickListener outputLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            outputAdapter.hideDeleteButton();
            outputAdapter.setSelectedPosition(position);
            presenter.setSelectedOutput(outputAdapter.getItem(position));
            // An empty cell behaves as it does on a tap; a cell that is already bound shows the
            // delete button instead.
            if (outputAdapter.getItem(position).mode == 5) {
                wallConfigDialog = new VideoWallOutputDialog(activity, presenter);
            } else {
                outputAdapter.showDeleteButton();
            }
            // Returning true consumes the long press, so the item click listener does not also
            // run.
            return true;
        }
    };

    VideoWallEditDialog.OnNameChosenListener nameCallback = new VideoWallEditDialog.OnNameChosenListener() {
        @Override
        public void onNameChosen(String name) {
            // The name arrives as the title shows it: the dialog adds the wall id prefix, as
            // initData does.
            titleText.setText(name);
        }
    };

    VideoWallOutputAdapter.OnDeleteListener removeCallback = new VideoWallOutputAdapter.OnDeleteListener() {
        @Override
        public void onDelete() {
            // The presenter's delete callbacks dismiss this indicator on either outcome.
            LoadingManager.showWithTimeout(activity);
            presenter.deleteOutput();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back: {
                finish();
                break;
            }
            case R.id.title_edit: {
                if (AppUtil.isRapidClick()) {
                    return;
                }
                // A new dialog is built on each tap, and the name listener must be set on it for
                // the title to follow a rename.
                editPopup = new VideoWallEditDialog(this, presenter);
                editPopup.setNameListener(nameCallback);
                break;
            }
        }
    }
}
