/*
 * Presents a form to create a group or to edit the current one, with the mode given at
 * construction. In add mode it proposes the next free id and a default name; in modify mode it
 * loads the current group from the DeviceListContract and locks the id. Saving checks the fields.
 * In add mode it then opens a ChannelListDialog and registers a pending group; in modify mode it
 * updates the group's name and turn time behind a loading indicator.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseDialog;
import com.hikvision.keyboards.ui.device.group.DeviceListContract;
import com.hikvision.keyboards.ui.device.group.GroupItem;
import com.hikvision.keyboards.ui.widget.LoadingManager;
import com.hikvision.keyboards.ui.widget.ToastUtils;

import app.setup.security.InputValidator;
import app.util.AppUtil;
import app.util.SoftInputUtils;

/**
 * Description 编辑分组的弹窗
 * 
 */
public class EditGroupDialog extends BaseDialog implements View.OnClickListener {
	private LinearLayout rootLayout;

	private TextView titleText;
	private EditText groupNameEdit;
	private EditText groupIdEdit;
	private EditText turnTimeEdit;
	private LinearLayout modifyChanBtn;
	private LinearLayout saveBtn;
	private LinearLayout cancelBtn;
	private TextView saveText;
	private Context context;

	// add:0;modify:other
	private int mode;
	/**
	 * Created fresh on each add or channel-edit click and registered with the manager through
	 * setListeners.
	 */
	private ChannelListDialog channelDialog;
	private DeviceListContract groupManager;

	public EditGroupDialog(Context context, DeviceListContract deviceManager, int mode) {
		this.context = context;
		this.groupManager = deviceManager;
		this.mode = mode;
		showDialog((Activity) context, R.layout.dlg_edit_group);
	}

	@Override
	protected void initDialogViews() {

	}

	@Override
	public void initDialogData() {
		rootLayout = findView(R.id.dlg_bg);
		
		titleText = findView(R.id.edit_group_title);

		groupNameEdit = findView(R.id.group_name_edit);
		groupIdEdit = findView(R.id.group_id_edit);
		turnTimeEdit = findView(R.id.turn_time_edit);
		modifyChanBtn = findView(R.id.modify_chan_btn);

		saveBtn = findView(R.id.save_btn);
		saveText = findView(R.id.save_text);
		cancelBtn = findView(R.id.cancel_btn);
		// Example: if findFreeId returns 3, the id field shows 3 and the name is the my_group
		// string followed by 3; the turn time starts empty and must be filled in before saving.
		if (mode == 0) {
			titleText.setText(R.string.add_group);
			modifyChanBtn.setVisibility(View.GONE);
			saveText.setText(R.string.dlg_add_channel);
			int newId = groupManager.findFreeId();
			groupIdEdit.setText("" + newId);
			groupNameEdit.setText(context.getString(R.string.my_group) + newId);
		} else {
			titleText.setText(R.string.group_info);
			modifyChanBtn.setVisibility(View.VISIBLE);
			saveText.setText(R.string.save);
			// Modify mode reads the group from getCurrentDevice and shows its count as the turn
			// time.
			GroupItem groupItem = groupManager.getCurrentDevice();
			groupIdEdit.setText("" + groupItem.getId());
			groupNameEdit.setText(groupItem.getName());
			turnTimeEdit.setText("" + groupItem.getCount());
			groupIdEdit.setEnabled(false);
		}
		// Runs in both modes, so the cursor lands after the prefilled name.
		groupNameEdit.setSelection(groupNameEdit.getText().length());
	}

	@Override
	public void initDialogListeners() {
		saveBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		modifyChanBtn.setOnClickListener(this);
		rootLayout.setOnClickListener(this);
	}

	@Override
	public void showDialogWindow() {
		super.showDialogWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			// Repeated taps inside AppUtil's rapid-click window are ignored, so a double tap does
			// not run the save twice.
			if (AppUtil.isRapidClick()) {
				return;
			}
			String name = groupNameEdit.getText().toString();
			// nameStr holds the text of the group id field, not the name.
			String nameStr = groupIdEdit.getText().toString();
			String turnTime = turnTimeEdit.getText().toString();
			if (TextUtils.isEmpty(name)) {
				ToastUtils.showWarnResource(R.string.err_group_name_null);
				return;
			}
			if (TextUtils.isEmpty(nameStr)) {
				ToastUtils.showWarnResource(R.string.err_group_num_null);
				return;
			}
			if (TextUtils.isEmpty(turnTime)) {
				ToastUtils.showWarnResource(R.string.err_group_time_null);
				return;
			}

			if (InputValidator.getGbkLength(name) > 32) {
				ToastUtils.showWarnResource(R.string.err_group_name_exceed_length);
				return;
			}

			if (InputValidator.containsPathForbiddenChar(name)) {
				ToastUtils.showFormattedWarn(R.string.group_name, R.string.err_invalid_chars);
				return;
			}

			// Accepted ranges are id 1 to 16 and turn time 10 to 10000, both inclusive; for
			// example, id 17 or turn time 5 is rejected with its own warning.
			int id = Integer.valueOf(nameStr);
			int turnEach = Integer.valueOf(turnTime);

			if (id < 1 || id > 16) {
				ToastUtils.showWarnResource(R.string.err_group_id_range);
				return;
			}
			if (turnEach < 10 || turnEach > 10000) {
				ToastUtils.showWarnResource(R.string.err_group_time_range);
				return;
			}
			// Name uniqueness is checked in both modes, but id uniqueness only when adding, since
			// the id field is locked when editing.
			if(!groupManager.isNameAvailable(name, id, mode)){
				ToastUtils.showWarnResource(R.string.err_group_name_exist);
				return;
			}
			if (mode == 0) {
				if(!groupManager.isIdAvailable(id)){
					ToastUtils.showWarnResource(R.string.err_group_id_exist);
					return;
				}
				// The channel dialog is shown and registered before the pending group is created,
				// and this dialog is not dismissed on this path.
				channelDialog = new ChannelListDialog(context, groupManager, mode);
				channelDialog.show();
				groupManager.setListeners(channelDialog);

				groupManager.createPendingDevice(name, id, turnEach);
			} else {
				LoadingManager.showWithTimeout((Activity) context);
				groupManager.updateDevice(name, turnEach);
			}
			break;
		case R.id.cancel_btn:
			dialog.dismiss();
			break;
		// Opens the channel list and closes this dialog without saving anything from the form.
		case R.id.modify_chan_btn:
			if (AppUtil.isRapidClick()) {
				return;
			}
			channelDialog = new ChannelListDialog(context, groupManager, mode);
			channelDialog.show();
			groupManager.setListeners(channelDialog);
			dialog.dismiss();
			break;
		// Tapping the background hides the keyboard, then falls through to default.
		case R.id.dlg_bg:
			SoftInputUtils.hideKeyboardForDialog(dialog);
		default:
			break;
		}
	}
}
