package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.wall.model.Device;
import app.wall.model.InputChannel;

import java.util.ArrayList;

/**
 * this class used to manipulate data of inputchaninfo table<br>
 * 
 */
public class InputChanInfoAdapter {
	/**
	 * columns to retrieve<br>
	 */
	private final String[] columns = {
			"nInputChanID",
			"nDeviceID",
			"nChanNo",
			"chInputChanName",
			"nProtocol",
			"nStreamType",
			"nCodeSplitter",
			"nStreamMedia",
			"nSourceType",
			"nInputChanType" };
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
	public InputChanInfoAdapter(SQLiteDatabase db) {
		// The adapter does not open or close this database; the caller owns its lifetime.
		this.db = db;
	}

	/**
	 * insert a channel<br>
	 * 
	 * @param deviceId
	 *            ID of the device
	 * @param inChannel
	 *            a channel
	 * @return chanID of the channel
	 */
	private int insertChannel(int deviceId, InputChannel inChannel) {
		// -1 matches the failure value of SQLiteDatabase.insert, so callers test one value.
		if (null == inChannel) {
			return -1;
		}

		ContentValues values = toContentValues(deviceId, inChannel);

		long chanID = db.insert("inputchaninfo",
				null, values);
		if (-1L == chanID) {
			return -1;
		}
		else {
			// The row ID is narrowed from long to int.
			return (int) chanID;
		}
	}

	/**
	 * convert a channel to values<br>
	 * 
	 * @param deviceId
	 *            ID of the device
	 * @param inChannel
	 *            a channel
	 * @return values
	 */
	private ContentValues toContentValues(int deviceId, InputChannel inChannel) {
		ContentValues values = new ContentValues();
		// The channel ID is written explicitly, not left to the database to assign.
		values.put("nInputChanID",
				inChannel.getChanId());
		values.put("nDeviceID", deviceId);
		values.put("nChanNo",
				inChannel.getChanNo());
		values.put("chInputChanName",
				inChannel.getName());
		values.put("nProtocol",
				inChannel.getProtocol());
		values.put("nStreamType",
				inChannel.getStreamType());
		values.put("nCodeSplitter",
				inChannel.getCodeSplitter());
		values.put("nStreamMedia",
				inChannel.getStreamMedia());
		// Stored as 1 or 0. The loaders treat only exactly 1 as local, so any other stored value
		// reads back as not local.
		values.put("nSourceType",
				(inChannel.isLocalSource()) ? 1 : 0);
		values.put("nInputChanType",
				inChannel.getChanType());
		return values;
	}

	/**
	 * insert channels to database<br>
	 * 
	 * @param device
	 *            the device
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean insertChannels(Device device) {
		if (null == device) {
			return false;
		}

		// No transaction: on the first failed insert it returns false, and channels inserted
		// before it stay in the table. A device with no channels returns true.
		ArrayList<InputChannel> inChannels = device.getInputChannels();
		for (InputChannel inChannel : inChannels) {
			int chanID = insertChannel(device.getId(), inChannel);
			if (-1 == chanID) {
				return false;
			}
		}

		return true;
	}

	/**
	 * delete all channels<br>
	 * 
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean deleteAllChannels() {
		// The where clause "1" makes delete return the removed row count, so an empty table gives
		// false.
		return db.delete("inputchaninfo", "1", null) > 0;
	}

	/**
	 * this method used to delete all channels of a device in a transaction<br>
	 * 
	 * @param deviceId
	 *            ID of the device
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean deleteChannelsByDevice(int deviceId) {
		// Unlike deleteAllChannels, this returns true even when the device had no channels.
		boolean bRet = false;
		// operate inchannel table
		db.beginTransaction();
		try {
			db.delete("inputchaninfo",
					"nDeviceID=" + deviceId,
					null);

			db.setTransactionSuccessful();
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached; an exception
			// before it rolls the delete back.
			db.endTransaction();
		}
		return bRet;
	}

	/**
	 * this method used to load all channels of a device<br>
	 * 
	 * @param device
	 *            out param, a device whose channels are replaced by the
	 *            loaded ones
	 * @return nothing (if load failed, the device won't change)
	 */
	public void loadChannels(Device device) {
		// The list is built separately and swapped in at the end, so a failed query leaves the
		// device's channels untouched.
		ArrayList<InputChannel> inChannels = new ArrayList<InputChannel>();

		Cursor cursor = null;
		try {
			cursor = db.query("inputchaninfo",
					columns, "nDeviceID="
							+ device.getId(), null, null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return;
		}

		if (cursor.moveToFirst()) {
			do {
				// Reads by position, so the order below must match the columns array.
				int cursorIndex = 0;

				int chanId = cursor.getInt(cursorIndex++);
				int deviceId = cursor.getInt(cursorIndex++);
				int chanNo = cursor.getInt(cursorIndex++);
				String chanName = cursor.getString(cursorIndex++);
				int protocol = cursor.getInt(cursorIndex++);
				int streamType = cursor.getInt(cursorIndex++);
				int codeSplitter = cursor.getInt(cursorIndex++);
				int streamMedia = cursor.getInt(cursorIndex++);
				int sourceType = cursor.getInt(cursorIndex++);
				int chanType = cursor.getInt(cursorIndex++);

				InputChannel inputChannel = new InputChannel();

				inputChannel.setChanId(chanId);
				inputChannel.setDeviceId(deviceId);
				inputChannel.setChanNo(chanNo);
				inputChannel.setName(chanName);
				inputChannel.setProtocol(protocol);
				inputChannel.setStreamType(streamType);
				inputChannel.setCodeSplitter(codeSplitter);
				inputChannel.setStreamMedia(streamMedia);
				inputChannel.setLocalSource(sourceType == 1);
				inputChannel.setChanType(chanType);
				// Only this loader links each channel back to its device; the other loaders leave
				// the device unset.
				inputChannel.setDevice(device);

				inChannels.add(inputChannel);
			} while (cursor.moveToNext());
		}

		cursor.close();

		// A device with no rows gets an empty list, not its old channels.
		device.setInputChannels(inChannels);
	}

	/**
	 * this method used to load all channels from database<br>
	 * 
	 * @param allChannels
	 *            out param, a list used to load all channels from database
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean loadAllChannels(ArrayList<InputChannel> allChannels) {
		Cursor cursor = null;
		try {
			cursor = db
					.query("inputchaninfo", columns,
					null, null, null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}

		// Rows are appended, so anything already in the list stays. An empty table still returns
		// true.
		if (cursor.moveToFirst()) {
			do {
				int cursorIndex = 0;

				int chanId = cursor.getInt(cursorIndex++);
				int deviceId = cursor.getInt(cursorIndex++);
				int chanNo = cursor.getInt(cursorIndex++);
				String chanName = cursor.getString(cursorIndex++);
				int protocol = cursor.getInt(cursorIndex++);
				int streamType = cursor.getInt(cursorIndex++);
				int codeSplitter = cursor.getInt(cursorIndex++);
				int streamMedia = cursor.getInt(cursorIndex++);
				int sourceType = cursor.getInt(cursorIndex++);
				int chanType = cursor.getInt(cursorIndex++);

				InputChannel inputChannel = new InputChannel();

				inputChannel.setChanId(chanId);
				inputChannel.setDeviceId(deviceId);
				inputChannel.setChanNo(chanNo);
				inputChannel.setName(chanName);
				inputChannel.setProtocol(protocol);
				inputChannel.setStreamType(streamType);
				inputChannel.setCodeSplitter(codeSplitter);
				inputChannel.setStreamMedia(streamMedia);
				inputChannel.setLocalSource(sourceType == 1);
				inputChannel.setChanType(chanType);

				allChannels.add(inputChannel);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return true;
	}

	/**
	 * this method used to load a channel <br>
	 * 
	 * @param chanId
	 *            ID of the channel 
	 * @return the channel, if channel doesn't exist, return null
	 */
	public InputChannel loadChannel(int chanId) {
		Cursor cursor = null;
		try {
			cursor = db.query("inputchaninfo",
					columns, "nInputChanID="
							+ chanId, null, null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}

		// Only the first matching row is used.
		if (cursor.moveToFirst()) {
			int cursorIndex = 0;

			int channelId = cursor.getInt(cursorIndex++);
			int deviceId = cursor.getInt(cursorIndex++);
			int chanNo = cursor.getInt(cursorIndex++);
			String chanName = cursor.getString(cursorIndex++);
			int protocol = cursor.getInt(cursorIndex++);
			int streamType = cursor.getInt(cursorIndex++);
			int codeSplitter = cursor.getInt(cursorIndex++);
			int streamMedia = cursor.getInt(cursorIndex++);
			int sourceType = cursor.getInt(cursorIndex++);
			int chanType = cursor.getInt(cursorIndex++);

			InputChannel inputChannel = new InputChannel();

			inputChannel.setChanId(channelId);
			inputChannel.setDeviceId(deviceId);
			inputChannel.setChanNo(chanNo);
			inputChannel.setName(chanName);
			inputChannel.setProtocol(protocol);
			inputChannel.setStreamType(streamType);
			inputChannel.setCodeSplitter(codeSplitter);
			inputChannel.setStreamMedia(streamMedia);
			inputChannel.setLocalSource(sourceType == 1 ? true : false);
			inputChannel.setChanType(chanType);
			cursor.close();
			return inputChannel;
		}
		cursor.close();
		return null;
	}

	/**
	 * load input channels by group <br>
	 * 
	 * @param userID
	 *            ID of the user
	 * @param groupIndex
	 *            the index (number) of group
	 * @param svChannelList
	 *            out param, a list used to load input channels in the group
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean loadChannelsByGroup(int userID, int groupIndex,
			ArrayList<InputChannel> svChannelList) {
		// With an inner join, the user and group conditions give the same rows whether written in
		// ON or in WHERE. A channel mapped more than once to the same user and group is returned
		// once per mapping. Columns are read by position from inputchaninfo.*, so the table order
		// must match the columns array.
		String queryInputChanInfoByGroupSql = "select inputchaninfo.* from inputchaninfo"
				+ " inner join userinputgroupchanmap"
				+ " on inputchaninfo.nInputChanID=userinputgroupchanmap.nChanID"
				+ " and nUserID="
				+ userID
				+ " and nGroupIndex=" 
				+ groupIndex
				+ " where userinputgroupchanmap.nUserID="
				+ "'" + userID + "'"
				+ " and userinputgroupchanmap.nGroupIndex="
				+ "'" + groupIndex + "'";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(queryInputChanInfoByGroupSql, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}
		if (cursor.moveToFirst()) {
			do {
				int cursorIndex = 0;

				int chanId = cursor.getInt(cursorIndex++);
				int deviceId = cursor.getInt(cursorIndex++);
				int chanNo = cursor.getInt(cursorIndex++);
				String chanName = cursor.getString(cursorIndex++);
				int protocol = cursor.getInt(cursorIndex++);
				int streamType = cursor.getInt(cursorIndex++);
				int codeSplitter = cursor.getInt(cursorIndex++);
				int streamMedia = cursor.getInt(cursorIndex++);
				int sourceType = cursor.getInt(cursorIndex++);
				int chanType = cursor.getInt(cursorIndex++);

				InputChannel inputChannel = new InputChannel();

				inputChannel.setChanId(chanId);
				inputChannel.setDeviceId(deviceId);
				inputChannel.setChanNo(chanNo);
				inputChannel.setName(chanName);
				inputChannel.setProtocol(protocol);
				inputChannel.setStreamType(streamType);
				inputChannel.setCodeSplitter(codeSplitter);
				inputChannel.setStreamMedia(streamMedia);
				inputChannel.setLocalSource(sourceType == 1);
				inputChannel.setChanType(chanType);

				svChannelList.add(inputChannel);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return true;
	}
	
	/**
	 * this method used to load all channels based on mapping from usermapping to inputchannel  <br>
	 * 
	 * @param svChannelList
	 *            out param, a list used to load all channels from database
	 * @param userID
	 * 			  ID of the user
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean loadChannelsByUser(ArrayList<InputChannel> svChannelList, int userID) {

		// A channel mapped to the user more than once is returned once per mapping.
		String queryInputChannelsMapByUserSql = "select inputchaninfo.* from inputchaninfo"
				+ " inner join userinputchanmap"
				+ " on inputchaninfo.nInputChanID=userinputchanmap.nChanID"
				+ " where userinputchanmap.nUserID="
				+ "'" + userID + "'";
			
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(queryInputChannelsMapByUserSql, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}
		if (cursor.moveToFirst()) {
			do {
				int cursorIndex = 0;

				int chanId = cursor.getInt(cursorIndex++);
				int deviceId = cursor.getInt(cursorIndex++);
				int chanNo = cursor.getInt(cursorIndex++);
				String chanName = cursor.getString(cursorIndex++);
				int protocol = cursor.getInt(cursorIndex++);
				int streamType = cursor.getInt(cursorIndex++);
				int codeSplitter = cursor.getInt(cursorIndex++);
				int streamMedia = cursor.getInt(cursorIndex++);
				int sourceType = cursor.getInt(cursorIndex++);
				int chanType = cursor.getInt(cursorIndex++);

				InputChannel inputChannel = new InputChannel();

				inputChannel.setChanId(chanId);
				inputChannel.setDeviceId(deviceId);
				inputChannel.setChanNo(chanNo);
				inputChannel.setName(chanName);
				inputChannel.setProtocol(protocol);
				inputChannel.setStreamType(streamType);
				inputChannel.setCodeSplitter(codeSplitter);
				inputChannel.setStreamMedia(streamMedia);
				inputChannel.setLocalSource(sourceType == 1);
				inputChannel.setChanType(chanType);

				svChannelList.add(inputChannel);

				
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		return true;
	}
	
	/**
	 * this method used to update a channels<br>
	 * 
	 * @param deviceID
	 *            device ID (of the channel)
	 * @param modifiedChannel
	 *            the modified channel
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean updateChannel(int deviceID, InputChannel modifiedChannel) {
		// update the channel in db
		ContentValues values = toContentValues(deviceID, modifiedChannel);
		return db.update("inputchaninfo", values,
				"nInputChanID="
						+ modifiedChannel.getChanId(), null) > 0;
	}

	/**
	 * update channel id<br>
	 * 
	 * @param oldChannelId old id
	 * @param newChannelId new id
	 * @return true indicates database operation successful, false otherwise
	 */
	public boolean updateChannelId(int oldChannelId,int newChannelId) {
		// Only inputchaninfo changes; rows in the map tables that hold the old ID keep it.
		String updateSql = "UPDATE inputchaninfo"
				+ " SET nInputChanID="
				+ newChannelId + " WHERE nInputChanID=" + oldChannelId;
		
		try {
			// execSQL gives no row count, so true is returned even when no channel had the old ID.
			db.execSQL(updateSql);
			return true;
		} catch (Exception e) {
			Log.e("InputChanInfoAdapter", "Update input channel id failed!");
			return false;
		}
	}
}
