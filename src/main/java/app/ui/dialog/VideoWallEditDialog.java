/*
 * Lets the user edit the local video wall's name, row count and column count, and pushes the
 * result to the VideoWallPresenter. The constructor builds, shows and fills the dialog from
 * AppState's local wall and then binds listeners, so the dialog is visible as soon as it is
 * created. On save the input is validated, and a new WallInfo with the same user and wall ids is
 * stored back into AppState. The name listener then receives the display name, and the presenter
 * is given the wall and asked to load outputs. Save and cancel end with a dismiss; a failed check
 * or any other click returns with the dialog still open.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.model.WallInfo;
import app.setup.security.InputValidator;
import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.ui.base.AlertDialogBase;
import com.hikvision.keyboards.ui.videowall.config.VideoWallPresenter;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

/**
 * the edit dialog of video wall name,row,col and so on
 */
public class VideoWallEditDialog extends AlertDialogBase implements View.OnClickListener {

    /**
     * Called without a null check on a valid save, so it must be set before save is pressed.
     */
    private OnNameChosenListener nameListener;
    private EditText nameEdit;
    private EditText colEdit;
    private EditText rowEdit;
    private TextView saveBtn;
    private TextView cancelBtn;
    private Activity activity;
    private VideoWallPresenter presenter;

    public VideoWallEditDialog(Activity activity, VideoWallPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        showDialog();
        bindListeners();
    }

    public void showDialog() {

        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        dialog = new AlertDialog.Builder(activity).create();
        View dialogView = inflater.inflate(R.layout.dlg_edit_video_wall, null);
        dialog.setView(dialogView);
        dialog.setCanceledOnTouchOutside(false);

        // The dialog is shown before setContentView, and the fields are then looked up on the
        // window's content.
        dialog.show();

        final Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setContentView(R.layout.dlg_edit_video_wall);

        WallInfo displayWall = AppState.getInstance().getLocalWall();

        //input
        nameEdit = window.findViewById(R.id.video_wall_name);
        nameEdit.setText(displayWall.name);
        // Places the cursor after the pre-filled name.
        nameEdit.setSelection(nameEdit.getText().length());

        rowEdit = window.findViewById(R.id.video_wall_row);
        rowEdit.setText(String.valueOf(displayWall.row));

        colEdit = window.findViewById(R.id.video_wall_col);
        colEdit.setText(String.valueOf(displayWall.col));

        //button
        saveBtn = window.findViewById(R.id.video_wall_save);
        cancelBtn = window.findViewById(R.id.video_wall_cancel);

    }

    public void bindListeners() {
        // Clicks on the three edit fields also reach onClick, land in the default branch, and
        // leave the dialog open.
        nameEdit.setOnClickListener(this);
        rowEdit.setOnClickListener(this);
        colEdit.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    public void setNameListener(final OnNameChosenListener listener) {
        nameListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Breaks to the dismiss after the switch without changing anything.
            case R.id.video_wall_cancel:
                break;

            case R.id.video_wall_save:
                String wallName = nameEdit.getText().toString().trim();
                // displayName starts as the plain name and gains a prefix only when the presenter
                // reports a video wall device. The forbidden-character check runs on the trimmed
                // name, before the empty check.
                String displayName = wallName;//displayname

                //过滤敏感字符
                if (InputValidator.containsPathForbiddenChar(wallName)) {
                    ToastUtils.showFormattedWarn(R.string.video_wall_name, R.string.err_invalid_chars);
                    return;
                }

                // The prefix is the local wall's wallId followed by a dot; for example, wallId 3
                // and name Lobby give "3.Lobby". Only the listener sees this form, while the
                // stored WallInfo keeps the plain name.
                if (presenter.hasVideoWallDevice()) {
                    displayName = AppState.getInstance().getLocalWall().wallId + "." + wallName;
                }

                if (TextUtils.isEmpty(wallName)) {
                    ToastUtils.showWarnResource(R.string.video_wall_name_err_null);
                    return;
                }

                // Row and column text are not trimmed. An entry like " 4", or a value too large
                // for an int, fails Integer.valueOf and shows the range warning.
                if (TextUtils.isEmpty(rowEdit.getText().toString())) {
                    ToastUtils.showWarnResource(R.string.video_wall_row_err_null);
                    return;
                }

                if (TextUtils.isEmpty(colEdit.getText().toString())) {
                    ToastUtils.showWarnResource(R.string.video_wall_col_err_null);
                    return;
                }

                WallInfo videoWall = AppState.getInstance().getLocalWall();
                int row;
                try {
                    row = Integer.valueOf(rowEdit.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtils.showWarnResource(R.string.video_wall_row_range);
                    return;
                }
                int col;
                try {
                    col = Integer.valueOf(colEdit.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtils.showWarnResource(R.string.video_wall_col_range);
                    return;
                }
                // Accepted ranges are 1 to 16 rows and 1 to 20 columns; for example, row 17 or
                // column 0 is rejected.
                if (row < 1 || row > 16) {
                    ToastUtils.showWarnResource(R.string.video_wall_row_range);
                    return;
                }

                if (col < 1 || col > 20) {
                    ToastUtils.showWarnResource(R.string.video_wall_col_range);
                    return;
                }

                // The new WallInfo keeps the current local wall's userId and wallId and takes the
                // edited name, row and col. AppState is updated before the listener and the
                // presenter run.
                WallInfo displayWall = new WallInfo(videoWall.userId, videoWall.wallId, wallName, row, col);
                AppState.getInstance().setLocalWall(displayWall);
                nameListener.onNameChosen(displayName);
                // The loading indicator appears before the presenter calls, and setWall runs
                // before loadOutputs.
                LoadingManager.showWithTimeout(activity);
                presenter.setWall(displayWall);
                presenter.loadOutputs();
                break;

            default:
                // Returning here skips the dismiss below.
                return;
        }
        // Reached only after cancel or a fully valid save.
        dialog.dismiss();
    }

    public interface OnNameChosenListener {
        /**
         * Receives the display name, which may carry the wallId prefix.
         */
        void onNameChosen(String name);
    }
}
