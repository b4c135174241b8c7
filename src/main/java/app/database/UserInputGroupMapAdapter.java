/*
 * Stores per-user group definitions in userinputgroupmap, each row holding a user id, a group id,
 * a name and a turn time. createValues builds all four columns for insert and update. update finds
 * its row by the object's own user and group ids, so it can rename a group or change its turn time
 * but cannot move it. getByUserIdAndGroupId returns one group, and findByUserId appends every
 * group of a user to a caller's list.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import app.model.UserGroupMap;

/**
 * Each row is one group of a user, keyed by nUserID and nGroupID. UserGroupMap carries them with
 * the group name and the turn time.
 */
public class UserInputGroupMapAdapter {
    private SQLiteDatabase db = null;
    /**
     * Both query methods read fields by index in this order: 0 user id, 1 group id, 2 name, 3 turn
     * time.
     */
    final private String[] columns = {"nUserID", "nGroupID", "chGroupName", "nTurnTime"};

    public UserInputGroupMapAdapter(SQLiteDatabase db) {
        this.db = db;
    }

    private ContentValues createValues(UserGroupMap userGroupMap) {
        ContentValues values = new ContentValues();
        values.put("nUserID", userGroupMap.getUserId());
        values.put("nGroupID", userGroupMap.getGroupId());
        values.put("chGroupName", userGroupMap.getName());
        values.put("nTurnTime", userGroupMap.getTurnTime());
        return values;
    }

    public boolean insert(UserGroupMap userGroupMap) {
        if (userGroupMap == null) {
            return false;
        }

        ContentValues initialValues = createValues(userGroupMap);
        // The result is true only when the new row id is positive, so -1 from a failed insert
        // gives false.
        long ret = db.insert("userinputgroupmap", null, initialValues);
        return (ret > 0 ? true : false);
    }

    public boolean deleteAll() {
        // The where clause "1" matches every row. The result is true only if at least one row was
        // deleted.
        int ret = db.delete("userinputgroupmap", "1", null);
        return (ret > 0 ? true : false);
    }

    public boolean deleteByUserIdAndGroupId(int userId, int groupId) {
        String where = "nUserID=" + userId + " AND nGroupID=" + groupId;
        // The delete commits only if setTransactionSuccessful is reached before endTransaction
        // runs in finally. Deleting zero rows still returns true.
        db.beginTransaction();
        try {
            db.delete("userinputgroupmap", where, null);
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
            db.delete("userinputgroupmap", strSql, null);
            db.setTransactionSuccessful();      //set the transaction as successful.
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    public UserGroupMap getByUserIdAndGroupId(int userId, int groupId) {
        Cursor qryCursor = null;
        try {
            // For example, userId 1 and groupId 4 give nUserID=1 AND nGroupID=4.
            String strSql = "nUserID=" + userId + " AND nGroupID=" + groupId;
            qryCursor = db.query("userinputgroupmap", columns, strSql, null, null, null, null);
        } catch (Exception ex) {
            Log.e("GroupMapAdapter", "Query the user input channel group map failed!");
            return null;
        }

        if (qryCursor == null) {
            return null;
        }

        UserGroupMap item;
        // Only the first matching row is read. With no match, the cursor is closed and null is
        // returned, the same result as a failed query.
        if (qryCursor.moveToFirst()) {
            item = new UserGroupMap();
            int uid = qryCursor.getInt(0);
            int gid = qryCursor.getInt(1);
            String name = qryCursor.getString(2);
            // Index 3 is nTurnTime. It is read into retry and stored as the turn time.
            int retry = qryCursor.getInt(3);

            item.setUserId(uid);
            item.setGroupId(gid);
            item.setName(name);
            item.setTurnTime(retry);
        } else {
            qryCursor.close();
            return null;
        }

        qryCursor.close();
        return item;
    }

    /**
     * Appends to outList without clearing it. A user with no groups gives true with nothing added.
     */
    public boolean findByUserId(int userId, ArrayList<UserGroupMap> outList) {
        Cursor qryCursor = null;
        try {
            String strSql = "nUserID=" + userId;
            qryCursor = db.query("userinputgroupmap", columns, strSql, null, null, null, null);
        } catch (Exception ex) {
            Log.e("GroupMapAdapter", "Query the user input channel group map failed!");
            return false;
        }

        if (qryCursor == null) {
            return false;
        }

        if (qryCursor.moveToFirst()) {
            do {
                UserGroupMap fltUIGMpItem = new UserGroupMap();
                int uid = qryCursor.getInt(0);
                int gid = qryCursor.getInt(1);
                String name = qryCursor.getString(2);
                int retry = qryCursor.getInt(3);

                fltUIGMpItem.setUserId(uid);
                fltUIGMpItem.setGroupId(gid);
                fltUIGMpItem.setName(name);
                fltUIGMpItem.setTurnTime(retry);
                outList.add(fltUIGMpItem);
            } while (qryCursor.moveToNext());
        }

        qryCursor.close();
        return true;
    }

    public boolean update(UserGroupMap userGroupMap) {
        // A null argument gives false before createValues would dereference it.
        if (userGroupMap == null) {
            return false;
        }

        ContentValues updateValues = createValues(userGroupMap);
        int userId = userGroupMap.getUserId();
        int groupId = userGroupMap.getGroupId();
        // The key columns come from the object, and createValues writes those same values back, so
        // the matched row keeps its key. The result is true only if at least one row changed.
        String strSql = "nUserID=" + userId + " and nGroupID=" + groupId;
        int ret = db.update("userinputgroupmap", updateValues, strSql, null);
        return (ret > 0 ? true : false);
    }
}
