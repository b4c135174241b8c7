package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.crypto.AesCipher;
import app.util.CallerLog;
import app.wall.model.Device;

import java.util.ArrayList;

/**
 * this class used to manipulate data of deviceinfo table<br>
 * 
 */
public class DeviceInfoAdapter {

	/**
	 * columns to retrieve<br>
	 */
	private final String[] columns = {
			"nDeviceID",
			"chDeviceName",
			"chDeviceType",
			"chDeviceAddr",
			"nDevicePort",
			"chDeviceLoginName",
			"chDeviceLoginPwd",
			"nInChannelNumber",
			"nOutChannelNumber",
			"nDeviceSDKType",
			"nFactory",
			"nDeviceFlag",
			"nDeviceMultWall",
			"nDeviceLocalType",
			"chDeviceStreamKey" };

	/**
	 * database
	 */
	private SQLiteDatabase db = null;

	/**
	 * constructor<br>
	 * 
	 * @param db
	 *            database
	 */
	public DeviceInfoAdapter(SQLiteDatabase db) {
		// The adapter does not open or close this database; the caller owns its lifetime.
		this.db = db;
	}

	/**
	 * convert a device to values<br>
	 * 
	 * @param device
	 *            device
	 * @return values
	 */
	private ContentValues toContentValues(Device device) {
		// Field-to-column pairing: nDeviceID takes the id, nDeviceSDKType the SDK type,
		// nInChannelNumber the input channel count, nOutChannelNumber the output channel count,
		// nFactory the login mode, nDeviceFlag the flags, nDeviceMultWall the multWall value and
		// nDeviceLocalType the type code. The loaders read the columns back into the same setters, so both sides must
		// change together.
		ContentValues values = new ContentValues();
		values.put("nDeviceID",
				device.getId());
		values.put("chDeviceName",
				device.getName());
		values.put("chDeviceType",
				device.getDeviceType());
		values.put("chDeviceAddr",
				device.getAddress());
		values.put("nDevicePort",
				device.getPort());
		values.put("nDeviceSDKType",
				device.getSdkType());
		// If encryption throws, the failed column and any after it are left out of the values. On
		// insert they take the column default; on update they keep the stored value.
		try {
			values.put("chDeviceLoginName",
					AesCipher.getInstance().encrypt(device.getUserName()));
			values.put("chDeviceLoginPwd",
					AesCipher.getInstance().encrypt(device.getPassword()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		values.put("nInChannelNumber",
				device.getInputChanCount());
		values.put("nOutChannelNumber",
				device.getOutputChanCount());
		values.put("nFactory",
				device.getLoginMode());

		values.put("nDeviceFlag",
				device.getFlags());
		values.put("nDeviceMultWall",
				device.getMultWall());
		values.put("nDeviceLocalType",
				device.getTypeCode());
		values.put("chDeviceStreamKey",
				device.getValidateCode());
		return values;
	}

	/**
	 * insert a device<br>
	 * 
	 * @param device
	 *            a device
	 * @return row ID of the inserted device, -1 on failure
	 */
	public int insertDevice(Device device) {
		// -1 matches the failure value of SQLiteDatabase.insert, so callers test one value.
		if (null == device) {
			return -1;
		}

		ContentValues values = toContentValues(device);
		// insert returns a long row ID, which is narrowed to int here.
		return (int) db.insert("deviceinfo",
				null, values);
	}

	/**
	 * re-encrypts the stored login names and passwords of all devices<br>
	 * 
	 * @return true indicates the devices could be queried, false otherwise
	 */
	public boolean updateDevicePwdAlgorithm() {
		// Rewrites every row's login name and password with the result of reEncrypt on the stored
		// ciphertext.
		Cursor cursor = null;

		try {
			cursor = db.query("deviceinfo",
					columns, null, null, null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}

		if (null == cursor) {
			Log.e("DeviceInfoAdapter", "Query deviceinfo failed");
			return false;
		}

		if (cursor.moveToFirst()) {
			do {
				int deviceID = cursor.getInt(0);

				// Indexes 5 and 6 are chDeviceLoginName and chDeviceLoginPwd in the columns order.
				String svDeviceLoginNameCiphertext = cursor
						.getString(5);
				String svDeviceLoginPassCiphertext = cursor
						.getString(6);

				String svDeviceLoginNamePlaintext = AesCipher.getInstance()
						.reEncrypt(svDeviceLoginNameCiphertext);
				String svDeviceLoginPassPlaintext = AesCipher.getInstance()
						.reEncrypt(svDeviceLoginPassCiphertext);

				// The bind arguments below follow placeholder order: password first, then name.
				String updateSql = "UPDATE deviceinfo SET chDeviceLoginPwd=?, "
						+ "chDeviceLoginName=? WHERE nDeviceID='"
						+ deviceID + "'";

				// A failed row is logged and skipped, so the method still returns true when some
				// rows were not rewritten.
				try {
					db.execSQL(updateSql, new Object[] {
							svDeviceLoginPassPlaintext,
							svDeviceLoginNamePlaintext });
				} catch (SQLException e) {
					e.printStackTrace();
					Log.e("DeviceInfoAdapter",
							"changeDevicePwdAlgorithm updateSql failed!");
					Log.e("DeviceInfoAdapter", e.getMessage());
				}

			} while (cursor.moveToNext());
		}

		cursor.close();

		return true;
	}

	/**
	 * delete all devices except those of local type 4 and 5<br>
	 * 
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean deleteNonLocalDevices() {
		// Under SQL NULL rules, a row whose nDeviceLocalType is NULL fails both comparisons and is
		// kept. nDeviceLocalType is written from the device type code.
		String delete = "DELETE FROM deviceinfo WHERE nDeviceLocalType != 4 AND nDeviceLocalType != 5;";

		// The statement is logged before it runs, so it appears in the log even if it fails.
		CallerLog.logInfoLocated(delete);

		try {
			db.execSQL("DELETE FROM deviceinfo WHERE nDeviceLocalType != 4 AND nDeviceLocalType != 5;");

			return true;
		} catch (Exception e) {
			Log.e("DeviceInfoAdapter", "Update input channel id failed!");
			return false;
		}
	}

	/**
	 * delete all <br>
	 * 
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean deleteAllDevices() {
		// The where clause "1" makes delete return the removed row count, so an empty table gives
		// false.
		return db.delete("deviceinfo", "1", null) > 0;
	}

	/**
	 * this method used to delete a device from database<br>
	 * 
	 * @param sortID
	 *            ID of the device
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean deleteDevice(int sortID) {
		// False when no row has this ID.
		return db.delete("deviceinfo",
				"nDeviceID=" + sortID, null) > 0;
	}

	/**
	 * this method used to load all devices from database<br>
	 * 
	 * @param svDeviceList
	 *            out param, a list used to load the devices
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean loadAllDevices(ArrayList<Device> svDeviceList) {
		Cursor cursor = null;

		try {
			cursor = db.query("deviceinfo",
					columns, null, null, null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}

		if (null == cursor) {
			Log.e("DeviceInfoAdapter", "Query deviceinfo failed");
			return false;
		}

		// Rows are appended, so anything already in the list stays. An empty table still returns
		// true.
		if (cursor.moveToFirst()) {
			do {
				Device device = new Device();

				// Reads by position, so the order below must match the columns array.
				int cursorIndex = 0;

				int deviceID = cursor.getInt(cursorIndex++);
				String deviceName = cursor.getString(cursorIndex++);
				String deviceType = cursor.getString(cursorIndex++);
				String deviceAddr = cursor.getString(cursorIndex++);
				int devicePort = cursor.getInt(cursorIndex++);
				String deviceLoginName = cursor.getString(cursorIndex++);
				String deviceLoginPass = cursor.getString(cursorIndex++);
				int deviceInChannel = cursor.getInt(cursorIndex++);
				int deviceOutChannel = cursor.getInt(cursorIndex++);
				int deviceNsdkType = cursor.getInt(cursorIndex++);
				int deviceFactory = cursor.getInt(cursorIndex++);
				int deviceFlag = cursor.getInt(cursorIndex++);
				int deviceMultWall = cursor.getInt(cursorIndex++);
				int deviceTypeCode = cursor.getInt(cursorIndex++);
				String deviceValidateCode = cursor.getString(cursorIndex++);

				device.setId(deviceID);
				device.setName(deviceName);
				device.setDeviceType(deviceType);
				device.setAddress(deviceAddr);
				device.setPort(devicePort);
				device.setSdkType(deviceNsdkType);
				// If the name fails to decrypt, the password is not attempted, and both stay at
				// the Device defaults.
				try {
					device.setUserName(AesCipher.getInstance().decrypt(
							deviceLoginName));
					device.setPassword(AesCipher.getInstance().decrypt(
							deviceLoginPass));
				} catch (Exception e) {
					e.printStackTrace();
				}

				device.setInputChanCount(deviceInChannel);
				device.setOutputChanCount(deviceOutChannel);
				device.setLoginMode(deviceFactory);

				device.setFlags(deviceFlag);
				device.setMultWall(deviceMultWall);
				device.setTypeCode(deviceTypeCode);
				device.setValidateCode(deviceValidateCode);

				svDeviceList.add(device);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return true;
	}

	/**
	 * this method used to load a device from database <br>
	 * 
	 * @param sortID
	 *            ID of the device
	 * @return the device, if nothing loaded, return null
	 */
	public Device loadDevice(int sortID) {
		Cursor cursor = null;

		try {
			cursor = db.query("deviceinfo",
					columns, "nDeviceID="
							+ sortID, null, null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}

		if (null == cursor) {
			Log.e("DeviceInfoAdapter", "Query deviceinfo failed");
			return null;
		}

		// Only the first matching row is used.
		if (cursor.moveToFirst()) {

			Device device = new Device();

			int cursorIndex = 0;

			int deviceID = cursor.getInt(cursorIndex++);
			String deviceName = cursor.getString(cursorIndex++);
			String deviceType = cursor.getString(cursorIndex++);
			String deviceAddr = cursor.getString(cursorIndex++);
			int devicePort = cursor.getInt(cursorIndex++);
			String deviceLoginName = cursor.getString(cursorIndex++);
			String deviceLoginPass = cursor.getString(cursorIndex++);
			int deviceInChannel = cursor.getInt(cursorIndex++);
			int deviceOutChannel = cursor.getInt(cursorIndex++);
			int deviceNsdkType = cursor.getInt(cursorIndex++);
			int deviceFactory = cursor.getInt(cursorIndex++);
			int deviceFlag = cursor.getInt(cursorIndex++);
			int deviceMultWall = cursor.getInt(cursorIndex++);
			int deviceTypeCode = cursor.getInt(cursorIndex++);
			String deviceValidateCode = cursor.getString(cursorIndex++);

			device.setId(deviceID);
			device.setName(deviceName);
			device.setDeviceType(deviceType);
			device.setAddress(deviceAddr);
			device.setPort(devicePort);
			device.setSdkType(deviceNsdkType);
			try {
				device.setUserName(AesCipher.getInstance().decrypt(
						deviceLoginName));
				device.setPassword(AesCipher.getInstance().decrypt(
						deviceLoginPass));
			} catch (Exception e) {
				e.printStackTrace();
			}
			device.setInputChanCount(deviceInChannel);
			device.setOutputChanCount(deviceOutChannel);
			device.setLoginMode(deviceFactory);

			device.setFlags(deviceFlag);
			device.setMultWall(deviceMultWall);
			device.setTypeCode(deviceTypeCode);
			device.setValidateCode(deviceValidateCode);

			cursor.close();

			return device;
		}

		cursor.close();
		return null;
	}

	/**
	 * this method used to load all devices from database by user ID<br>
	 * 
	 * @param svDeviceList
	 *            out param, a list used to load the devices
	 * @param userId
	 *            ID of the user
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean loadDevicesByUser(ArrayList<Device> svDeviceList, int userId) {

		// Reads deviceinfo.* by position, which assumes the table's column order equals the
		// columns array. A device mapped to the user more than once is added once per mapping.
		String queryDeviceInfoByGroupSql = "select deviceinfo.* from deviceinfo"
				+ " inner join userdevicemap"
				+ " on deviceinfo.nDeviceID=userdevicemap.nDeviceID"
				+ " where userdevicemap.nUserID="
				+ userId;

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(queryDeviceInfoByGroupSql, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}

		if (null == cursor) {
			Log.e("DeviceInfoAdapter", "Query deviceinfo failed");
			return false;
		}

		if (cursor.moveToFirst()) {
			do {
				Device device = new Device();

				int cursorIndex = 0;

				int deviceID = cursor.getInt(cursorIndex++);
				String deviceName = cursor.getString(cursorIndex++);
				String deviceType = cursor.getString(cursorIndex++);
				String deviceAddr = cursor.getString(cursorIndex++);
				int devicePort = cursor.getInt(cursorIndex++);
				String deviceLoginName = cursor.getString(cursorIndex++);
				String deviceLoginPass = cursor.getString(cursorIndex++);
				int deviceInChannel = cursor.getInt(cursorIndex++);
				int deviceOutChannel = cursor.getInt(cursorIndex++);
				int deviceNsdkType = cursor.getInt(cursorIndex++);
				int deviceFactory = cursor.getInt(cursorIndex++);
				int deviceFlag = cursor.getInt(cursorIndex++);
				int deviceMultWall = cursor.getInt(cursorIndex++);
				int deviceTypeCode = cursor.getInt(cursorIndex++);
				String deviceValidateCode = cursor.getString(cursorIndex++);

				device.setId(deviceID);
				device.setName(deviceName);
				device.setDeviceType(deviceType);
				device.setAddress(deviceAddr);
				device.setPort(devicePort);
				// Holds the stored ciphertext until the decrypt below replaces it. If decryption
				// throws, the device keeps the ciphertext as its user name.
				device.setUserName(deviceLoginName);
				device.setSdkType(deviceNsdkType);
				device.setValidateCode(deviceValidateCode);

				try {
					device.setUserName(AesCipher.getInstance().decrypt(
							deviceLoginName));
					device.setPassword(AesCipher.getInstance().decrypt(
							deviceLoginPass));
				} catch (Exception e) {
					e.printStackTrace();
				}

				device.setInputChanCount(deviceInChannel);
				device.setOutputChanCount(deviceOutChannel);
				device.setLoginMode(deviceFactory);

				device.setFlags(deviceFlag);
				device.setMultWall(deviceMultWall);
				device.setTypeCode(deviceTypeCode);

				svDeviceList.add(device);

			} while (cursor.moveToNext());
		}

		cursor.close();
		return true;
	}

	/**
	 * this method used to update a device in the database<br>
	 * 
	 * @param modifiedDevice
	 *            the modified device
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean updateDevice(Device modifiedDevice) {
		// update the device in db
		ContentValues values = toContentValues(modifiedDevice);
		return db.update("deviceinfo", values,
				"nDeviceID="
						+ modifiedDevice.getId(), null) > 0;
	}

}
