/*
 * Applies user-account requests carried in JNIWebUserInfo records to local storage and to the
 * in-memory state held by AppState. It can add a user with device and channel bindings, delete a
 * user with all dependent rows, copy stored users into caller-supplied arrays, change a password
 * or device bindings, and reset the first stored user's password. addUser, deleteUser and
 * modifyUser share AppState's busy flag. Each backs out when the flag is set, sets it while
 * working and clears it before returning. When the logged-in user's bindings change, or that user
 * is deleted by a non-admin, HomeActivity is restarted in a cleared task.
 */
package com.hikvision.keyboards.web;

import android.content.Intent;
import android.hikvision.padsdk.JNIWebUserInfo;
import android.text.TextUtils;
import android.util.Log;

import app.model.UserOutputChanMap;
import app.model.UserDeviceMap;
import app.model.UserInputChanMap;
import app.model.UserRecord;
import app.util.CallerLog;
import app.wall.model.OutputChannel;
import app.wall.model.Device;
import app.wall.model.InputChannel;
import app.crypto.Sha256Hasher;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.app.OperationDescriber;
import com.hikvision.keyboards.ui.home.HomeActivity;
import com.hikvision.keyboards.ui.user.UserModelImpl;

import java.util.ArrayList;
import java.util.List;

public class WebUserManager {
	/**
	 * Single shared instance, created by the first getInstance call.
	 */
	private static WebUserManager instance;
	
	/**
	 * Assigns a fresh salt and inserts the user, then binds each device. Returns 0 on success,
	 * including when the list is empty, and -1 when the insert yields an id of 0 or less. The busy
	 * flag is cleared here only on the device path; addUser clears it again either way.
	 */
	private int saveUserWithDevices(UserRecord user,final  List<Device> deviceInfoList) {
		user.setSalt(AppState.getInstance().getBusiness().getSalt64());
		final int userId = AppState.getInstance().getStorage().insertUser(user);
		if (userId > 0) {
			user.setId(userId);
			// The cached user list is only extended when the logged-in user has id 1.
			if( AppState.getInstance().getUserId() == 1){
				AppState.getInstance().getUsers().add(user);
			}
			if (deviceInfoList.size() <= 0) {
				return 0;
			}
			for (Device deviceInfo : deviceInfoList) {
				saveDeviceInfo(deviceInfo,userId);
			}
			AppState.getInstance().setBusy(false);
			return 0;
		}
		return -1;
	}

	public static WebUserManager getInstance() {
		if (instance == null)
			instance = new WebUserManager();
		return instance;
	}

	/**
	 * Writes one user-device row, then one user-input-channel row per input channel and one
	 * user-output-channel row per output channel. Input rows take getChanId() and output rows take
	 * getId(). A null device is only logged and produces no rows.
	 */
	private void saveDeviceInfo(Device deviceInfo, int userId) {
		if(deviceInfo == null){
			CallerLog.logInfoCaller(" ******* device is null!");
		}
		final UserDeviceMap userRelation = new UserDeviceMap();
		userRelation.setUserId(userId);
		if (deviceInfo != null){
			userRelation.setDeviceId(deviceInfo.getId());
			AppState.getInstance().getStorage().insertUserDevice(userRelation);
			if (deviceInfo.getInputChanCount() > 0){
				List<InputChannel> channelList = deviceInfo.getInputChannels();
				for (InputChannel channel : channelList){
					UserInputChanMap layout = new UserInputChanMap();
					layout.setUserId(userId);
					layout.setChanId(channel.getChanId());
					AppState.getInstance().getStorage().insertUserInputChan(layout);
				}
			}
			if (deviceInfo.getOutputChanCount() > 0){
				List<OutputChannel> channels =  deviceInfo.getOutputChannels();
				for (OutputChannel entry : channels){
					UserOutputChanMap bound = new UserOutputChanMap();
					bound.setUserId(userId);
					bound.setChanId(entry.getId());
					AppState.getInstance().getStorage().insertUserOutputChan(bound);
				}
			}
		}
	}
	
	/**
	 * Returns -1 when busy, when dest is null or when devIdx is null. Otherwise it resolves each
	 * device index and returns saveUserWithDevices' result.
	 */
	protected int addUser(final JNIWebUserInfo dest) {
		if (AppState.getInstance().isBusy()) {

			CallerLog.logInfo(" ********** 键盘本地设备忙");
			return -1;
		}
		AppState.getInstance().setBusy(true);
		if (dest == null) {
			AppState.getInstance().setBusy(false);
			return -1;
		}
		AppState.getInstance().setBusy(true);
		final UserRecord user = new UserRecord();
		user.setName(dest.userName);
		user.setPassword(dest.passWord);
		if(dest.devIdx == null){
			CallerLog.logInfoCaller("**** user.devIdx == null !");
			AppState.getInstance().setBusy(false);
			return -1;
		}
		final int devCount = dest.devIdx.length;
		final ArrayList<Device> deviceInfoList = new ArrayList<>();
		Device device = null;
		// Resolution stops at the first unknown index. For example, devIdx {3,9,5} with device 9
		// missing binds only device 3.
		for (int i = 0; i < devCount; i++){
			device = AppState.getInstance().getStorage().getDevice(dest.devIdx[i]);
			if(device == null){
				CallerLog.logInfoCaller("********* DeviceInfo = null,break");
				break;
			}
			deviceInfoList.add(device);
		}
		final int retCode = saveUserWithDevices(user,deviceInfoList);
		AppState.getInstance().setBusy(false);
		return retCode;
	}

	protected void deleteUser(final JNIWebUserInfo dest) {
		if(AppState.getInstance().isBusy()){
			CallerLog.logInfo(" ********** 键盘本地设备忙");
			return;
		}
		AppState.getInstance().setBusy(true);
		if (dest == null) {
			AppState.getInstance().setBusy(false);
			return;
		}
		final int userId = dest.userIdx;
		final UserRecord user = AppState.getInstance().getStorage().getUser(userId);
		// The name is read before the rows are removed, so that the log entry below can still show
		// it.
		String nickName = user == null ? "" : user.getName();
		AppState.getInstance().getStorage().deleteWall( userId, 1);
		AppState.getInstance().getStorage().deleteWallOutputs(userId, 1);
		AppState.getInstance().getStorage().deleteUserDevices(userId);
		AppState.getInstance().getStorage().deleteUser(userId);
		AppState.getInstance().getStorage().deleteUserInputChans(userId);
		AppState.getInstance().getStorage().deleteUserOutputChans(userId);
		AppState.getInstance().getStorage().deleteUserGroups(userId);
		AppState.getInstance().getStorage().deleteUserGroupChans(userId);
		AppState.getInstance().getBusiness().writeLog(3, 119,"admin", OperationDescriber.describeOperation(101,nickName));
		AppState.getInstance().setBusy(false);
		// An admin only drops the user from the cached list. A non-admin who deleted their own
		// account is sent back to a fresh HomeActivity.
		if(AppState.getInstance().isAdmin()){
			AppState.getInstance().getUsers().remove(AppState.getInstance().findUserById(userId));
		}else{
			if(AppState.getInstance().getUserId() == userId){
				Intent intent = new Intent(CustomApplication.getInstance(), HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				CustomApplication.getInstance().startActivity(intent);
			}
		}
	}

	/**
	 * dest needs at least as many elements as there are stored users, and each devIdx array must
	 * already be large enough for that user's devices. Returns the user count, or -1 either when
	 * dest is null or when a user with devices has a null devIdx. In that case earlier entries
	 * stay filled.
	 */
	protected synchronized int queryUsers(final JNIWebUserInfo[] dest) {
		if (dest == null) {
			return -1;
		}
		ArrayList<UserRecord> list = new ArrayList<>();
		AppState.getInstance().getStorage().loadUsers(list);
		int count = list.size();
		ArrayList<Integer> deviceIds = null;
		for(int i = 0; i < count; i++ ){
			final UserRecord user = list.get(i);
			dest[i].userIdx = user.getId();
			dest[i].userName = user.getName();
			// The password field receives the stored hash, not a plaintext value, and nullPasw is
			// always reported as 0.
			dest[i].passWord = user.getPasswordHash();
			dest[i].nullPasw = 0;
			dest[i].userSalt = user.getSalt();

			deviceIds = new ArrayList<>();
			AppState.getInstance().getStorage().loadUserDeviceIds(user.getId(),deviceIds);

			int deviceCount = deviceIds.size();
			for (int j = 0; j < deviceCount; j++){
				if (dest[i].devIdx == null) {
					return -1;
				}
				dest[i].devIdx[j] = (int)deviceIds.get(j);
			}
			dest[i].devCount = deviceCount;
		}
		return count;
	}

	/**
	 * userId identifies the caller and dest.userIdx the user being edited. result stays 0 unless
	 * the device sync runs and reports otherwise.
	 */
	protected int modifyUser(final int userId, final JNIWebUserInfo dest) {
		if(AppState.getInstance().isBusy()){
			CallerLog.logInfo(" ********** 键盘本地设备忙");
			return -1;
		}
		AppState.getInstance().setBusy(true);
		if (dest == null) {
			AppState.getInstance().setBusy(false);
			return -1;
		}
		UserModelImpl oper = new UserModelImpl();
		int result = 0;
		boolean hasModDevice = false;
		int userIdx = dest.userIdx;
		final UserRecord user = AppState.getInstance().getStorage().getUser(userIdx);
		// The password is only rewritten when one is supplied and the hash of name, salt and new
		// password (the recipe initPassword also uses) differs from the stored hash.
		if(user != null  && !TextUtils.isEmpty(dest.passWord) && !user.getPasswordHash().equals(Sha256Hasher.getInstance().hashString(user.getName()+user.getSalt()+dest.passWord))){
			user.setPassword(dest.passWord);
			oper.saveUserSync(user);
		}
		// Device bindings are only changed when user 1 edits another user
		if (userId == 1 && dest.userIdx != 1) {
			ArrayList<Integer> deviceIds = new ArrayList<Integer>();
			ArrayList<Integer> removeDevice = new ArrayList<Integer>();
			ArrayList<Integer> addDevice = new ArrayList<Integer>();

			AppState.getInstance().getStorage().loadUserDeviceIds(userIdx, deviceIds);

			int total = dest.devCount;
			int i = 0;
			int j = 0;
			// Bound devices missing from the request are removed
			for (Integer deviceId : deviceIds) {
				i = 0;
				while (i < total) {
					// Because one side is an int, the Integer is unboxed, so devices are compared
					// by value.
					if(deviceId == dest.devIdx[i]){
						break;
					}
					i++;
				}
				if(i >= total) {
					removeDevice.add(deviceId);
				}
			}

			// Requested devices not yet bound are added
			for (i = 0; i < total; i++) {
				j = 0;
				while (j < deviceIds.size()) {
					// The int on the right forces unboxing of the stored Integer, so this is a
					// value comparison.
					if(deviceIds.get(j) == dest.devIdx[i]){
						break;
					}
					j++;
				}
				if (j == deviceIds.size()) {
					addDevice.add(dest.devIdx[i]);
				}
			}

			result = oper.syncUserDevices(userIdx, removeDevice, addDevice);
			if (removeDevice.size() > 0 || addDevice.size() > 0) {
				hasModDevice = true;
			}
		}

		AppState.getInstance().setBusy(false);
		// The log is written only on success. The actor's name comes from userId, and the target's
		// name comes from the record loaded before any change.
		if(result == 0){
			String nickName = "";
			final UserRecord modUser = AppState.getInstance().getStorage().getUser(userId);
			if(modUser != null){
				nickName = modUser.getName();
			}
			String oldName = "";
			if(user != null && user.getName() != null){
				oldName = user.getName();
			}
			AppState.getInstance().getBusiness().writeLog(3, 119, nickName, OperationDescriber.describeOperation(106,oldName));
		}
		CallerLog.logInfo("**** hasModDevice = " + hasModDevice);
		// The restart happens only when bindings actually changed and the edited user is the one
		// currently logged in.
		if(hasModDevice && userIdx == AppState.getInstance().getUserId()){
			Log.d("Web modifyUser","modifyUser");
			Intent intent = new Intent(CustomApplication.getInstance(), HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			CustomApplication.getInstance().startActivity(intent);
		}
		return result;
	}

	/**
	 * Requires a non-empty password and salt, then overwrites the first user returned by
	 * loadUsers. The application password is set only when setAppActive(1) returns 0, yet the
	 * method returns 0 either way.
	 */
	public int initPassword(final JNIWebUserInfo dest){
		if(dest == null || (TextUtils.isEmpty(dest.passWord)) || (TextUtils.isEmpty(dest.userSalt))){
			return -1;
		}
		ArrayList<UserRecord> list = new ArrayList<UserRecord>();
		AppState.getInstance().getStorage().loadUsers(list);
		final UserRecord user = list.get(0);
		user.setPassword(dest.passWord);
		user.setSalt(dest.userSalt);
		AppState.getInstance().getStorage().updateUser(user);
		if( AppState.getInstance().getBusiness().setAppActive(1) == 0){
			AppState.getInstance().getBusiness().setAppPwd(Sha256Hasher.getInstance().hashString(user.getName()+user.getSalt()+ dest.passWord),user.getSalt());
		}
		return 0;
	}
}
