/*
 * Maintains userinputgroupchanmap, which places channels into numbered groups for each user.
 * insert writes the three columns of a UserGroupChanMap. The delete methods remove rows by
 * channel, by user and channel, by user and group index, by user, or the whole table, and every
 * delete except deleteAll runs in its own transaction. updateChanId moves each reference from one
 * channel id to another. No method in this class reads rows back.
 */
package app.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.model.UserGroupChanMap;

/**
 * Each row links a user, a group index and a channel id; UserGroupChanMap carries them.
 */
public class UserInputGroupChanMapAdapter {
    private SQLiteDatabase db = null;

    public UserInputGroupChanMapAdapter(SQLiteDatabase db) {
        this.db = db;
    }

    private ContentValues createValues(UserGroupChanMap userGroupChan) {
        ContentValues values = new ContentValues();
        values.put("nUserID", userGroupChan.getUserId());
        values.put("nGroupIndex", userGroupChan.getGroupIndex());
        values.put("nChanID", userGroupChan.getChanId());
        return values;
    }

    public boolean insert(UserGroupChanMap userGroupChan) {
        if (userGroupChan == null) {
            return false;
        }

        ContentValues initialValues = createValues(userGroupChan);
        // Only the sign of the row id is used. It is not stored on the object, and -1 from a
        // failed insert gives false.
        long ret = db.insert("userinputgroupchanmap", null, initialValues);
        return (ret > 0 ? true : false);
    }

    public boolean deleteAll() {
        // The where clause "1" matches every row. The result is true only if at least one row was
        // deleted.
        int ret = db.delete("userinputgroupchanmap", "1", null);
        return (ret > 0 ? true : false);
    }

    public boolean deleteByChanId(int chanId) {
        String strSql = "nChanID=" + Integer.toString(chanId);

        // The delete commits only if setTransactionSuccessful is reached before endTransaction
        // runs in finally. Deleting zero rows still returns true.
        db.beginTransaction();
        try {
            db.delete("userinputgroupchanmap", strSql, null);
            db.setTransactionSuccessful();      //set the transaction as successful.
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    public boolean deleteByUserIdAndChanId(int userId, int chanId) {
        String strSql = "nUserID=" + Integer.toString(userId) + " AND nChanID=" + Integer.toString(chanId);
        db.beginTransaction();
        try {
            db.delete("userinputgroupchanmap", strSql, null);
            db.setTransactionSuccessful();      //set the transaction as successful.
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    public boolean deleteByUserIdAndGroupIndex(int userId, int groupIndex) {
        // For example, userId 3 and groupIndex 1 give nUserID=3 AND nGroupIndex=1, which empties
        // that one group for that user.
        String strSql = "nUserID=" + Integer.toString(userId) + " AND nGroupIndex=" + Integer.toString(groupIndex);
        db.beginTransaction();
        try {
            db.delete("userinputgroupchanmap", strSql, null);
            db.setTransactionSuccessful();      //set the transaction as successful.
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    public boolean deleteByUserId(int userId) {
        String strSql = "nUserID=" + Integer.toString(userId);
        db.beginTransaction();
        try {
            db.delete("userinputgroupchanmap", strSql, null);
            db.setTransactionSuccessful();      //set the transaction as successful.
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    public boolean updateChanId(int currId, int destId) {
        // Rewrites nChanID in every row that held currId, across all users and groups. For
        // example, currId 5 and destId 8 turn each 5 into 8. The result is true even when no row
        // matched, and false only if execSQL throws.
        String updateSql = "UPDATE userinputgroupchanmap SET nChanID=" + destId + " WHERE nChanID=" + currId;
        try {
            db.execSQL(updateSql);
        } catch (Exception e) {
            Log.e("GroupChanMapAdpt", "Update group id fail!");
            return false;
        }
        return true;
    }
}
