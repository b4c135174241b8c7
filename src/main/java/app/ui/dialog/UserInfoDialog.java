/*
 * Shows a user's name and device count with actions to change the password or to link devices,
 * built on a plain AlertDialog. The constructor only inflates the layout into the dialog. show
 * displays it, sets the same layout again as the window content, and only then binds the views and
 * listeners, so setUserInfo must be called after show. Both actions open a follow-up dialog,
 * attach it to the UserPresenter and dismiss this one.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.AlertDialogBase;
import com.hikvision.keyboards.ui.user.UserPresenter;

import app.util.AppUtil;

/**
 * Description 用户信息弹窗
 * 
 */
public class UserInfoDialog extends AlertDialogBase implements View.OnClickListener {
	private TextView userNameText;
	private TextView deviceNumText;
	private LinearLayout modifyPasswordBtn;
	private LinearLayout relateDeviceBtn;
	private LinearLayout cancelBtn;
	private UserPresenter userCallback;
	private Activity activity;
	private ModifyPasswordDialog passwordDialog;
	private DeviceListDialog relateDialog;

	public UserInfoDialog(Activity context, UserPresenter callback) {
		activity = context;
		userCallback = callback;
		style = R.layout.dlg_user_info;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		dialog = new AlertDialog.Builder(context).create();
		View dlgContent = layoutInflater.inflate(style, null);
		dialog.setView(dlgContent);
		// Tapping outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	/**
	 * Views are looked up in the dialog window, which show fills with the layout just before
	 * calling this; a null window returns early.
	 */
	public void bindViews() {
		Window dlgWindow = dialog.getWindow();
		if (null == dlgWindow) {
			return;
		}

		userNameText = dlgWindow.findViewById(R.id.user_name_text);
		deviceNumText = dlgWindow.findViewById(R.id.device_num_text);
		modifyPasswordBtn = dlgWindow
				.findViewById(R.id.modify_password_btn);
		relateDeviceBtn = dlgWindow
				.findViewById(R.id.relate_device_btn);
		cancelBtn = dlgWindow.findViewById(R.id.cancel_btn);
	}

	public void setListeners() {
		modifyPasswordBtn.setOnClickListener(this);
		relateDeviceBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	public void setUserInfo(String userName, int deviceNum) {
		userNameText.setText(userName);
		deviceNumText.setText(deviceNum + "");
	}

	public void show() {
		if (null == dialog) {
			return;
		}

		dialog.show();
		Window dlgWindow = dialog.getWindow();
		// 设置软键盘为显示状态
		dlgWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// The layout is set again on the window after show, and the views bound next come from
		// this call.
		dlgWindow.setContentView(style);
		bindViews();
		setListeners();
		// In delete mode the link-devices action is hidden.
		if (userCallback.isDeleteMode()) {
			relateDeviceBtn.setVisibility(View.GONE);
		} else {
			relateDeviceBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_password_btn:
			if (AppUtil.isRapidClick()) {
				return;
			}
			// The new dialog is shown before the name is set on it, and the name is the one
			// displayed in this dialog.
			passwordDialog = new ModifyPasswordDialog(activity, userCallback);
			passwordDialog.showDialogWindow();
			passwordDialog.setUserName(userNameText.getText().toString());
			userCallback.attachDialog(passwordDialog);
			break;
		case R.id.relate_device_btn:
			if (AppUtil.isRapidClick()) {
				return;
			}
			relateDialog = new DeviceListDialog(activity, userCallback, 1);
			relateDialog.show();
			userCallback.attachDialog(relateDialog);
			break;
		// Cancel, like both actions, reaches dismissDialog after the switch; unknown ids return
		// without dismissing, and so does a rapid repeat click.
		case R.id.cancel_btn:
			break;
		default:
			return;
		}
		dismissDialog();
	}
}
