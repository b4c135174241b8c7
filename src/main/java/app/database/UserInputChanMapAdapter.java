/*
 * Reads and writes rows of userinputchanmap, each linking a user to a channel with a group index
 * and an access frequency. createValues supplies the four data columns for both insert and update
 * and leaves nMapID to the table. findByUserId rebuilds objects from cursor rows in the order of
 * columns. The delete methods remove rows by user, by channel, by both, or the whole table.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import app.model.UserInputChanMap;

/**
 * Each row of userinputchanmap links a user to a channel. UserInputChanMap carries its user id,
 * channel id, group index and access frequency, and the map id goes through resetBounds.
 */
public class UserInputChanMapAdapter {
    private SQLiteDatabase db = null;
    /**
     * findByUserId reads fields by index in this order, so nMapID must stay at 0 and nAccessFreq
     * at 4.
     */
    private final String[] columns = {"nMapID", "nUserID", "nChanID", "nGroupIndex", "nAccessFreq"};

    public UserInputChanMapAdapter(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * nMapID is not put, so insert lets the table assign the id and update never changes it.
     */
    private ContentValues createValues(UserInputChanMap userInputChanMap) {
        ContentValues values = new ContentValues();
        values.put("nUserID", userInputChanMap.getUserId());
        values.put("nChanID", userInputChanMap.getChanId());
        values.put("nGroupIndex", userInputChanMap.getGroupIndex());
        values.put("nAccessFreq", userInputChanMap.getAccessFreq());
        return values;
    }

    public boolean insert(UserInputChanMap userInputChanMap) {
        if (userInputChanMap == null) {
            return false;
        }

        ContentValues initialValues = createValues(userInputChanMap);
        // The new row id, or -1 on failure, reaches resetBounds either way. The result is true
        // only for a positive id.
        int ret = (int) db.insert("userinputchanmap", null, initialValues);
        userInputChanMap.resetBounds(ret);
        return (ret > 0 ? true : false);
    }

    public boolean deleteAll() {
        // The where clause "1" matches every row. The result is true only if at least one row was
        // deleted, so an empty table gives false.
        int ret = db.delete("userinputchanmap", "1", null);
        return (ret > 0 ? true : false);
    }

    public boolean deleteByUserId(int userId) {
        // The delete commits only if setTransactionSuccessful is reached before endTransaction
        // runs in finally. Deleting zero rows still returns true, and false comes only from an
        // exception.
        db.beginTransaction();
        try {
            db.delete("userinputchanmap", "nUserID=" + userId, null);
            db.setTransactionSuccessful();      //set the transaction as successful.
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    public boolean deleteByChanId(int chanId) {
        db.beginTransaction();
        try {
            db.delete("userinputchanmap", "nChanID=" + chanId, null);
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
        db.beginTransaction();
        try {
            // Both conditions must hold. For example, userId 2 and chanId 9 give nUserID=2 AND
            // nChanID=9.
            String where = "nUserID=" + userId + " AND nChanID=" + chanId;
            db.delete("userinputchanmap", where, null);
            db.setTransactionSuccessful();      //set the transaction as successful.
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * Appends to outList without clearing it. A user with no rows gives true with nothing added,
     * and false means only that the query failed or gave no cursor.
     */
    public boolean findByUserId(int userId, ArrayList<UserInputChanMap> outList) {
        Cursor qryCursor = null;
        try {
            String strSql = "nUserID=" + userId;
            qryCursor = db.query("userinputchanmap", columns, strSql, null, null, null, null);
        } catch (Exception ex) {
            Log.e("UserInputChanMapAdapter", "Query the user input channel map failed!");
            return false;
        }

        if (qryCursor == null) {
            return false;
        }

        if (qryCursor.moveToFirst()) {
            do {
                UserInputChanMap item = new UserInputChanMap();
                int mapId = qryCursor.getInt(0);
                int userId2 = qryCursor.getInt(1);
                int chanId = qryCursor.getInt(2);
                int grpIdx = qryCursor.getInt(3);
                int times = qryCursor.getInt(4);

                // The stored map id goes to resetBounds, the same call insert makes with a new row
                // id.
                item.resetBounds(mapId);
                item.setUserId(userId2);
                item.setChanId(chanId);
                item.setGroupIndex(grpIdx);
                item.setAccessFreq(times);
                outList.add(item);
            } while (qryCursor.moveToNext());
        }

        qryCursor.close();
        return true;
    }

    /**
     * Rows are matched by the userId and chanId arguments, while createValues writes the object's
     * userId and chanId values. This can move a row to another user or channel.
     */
    public boolean update(int userId, int chanId, UserInputChanMap userInputChanMap) {
        ContentValues updateValues = createValues(userInputChanMap);
        String strSql = "nUserID=" + userId + " AND nChanID=" + chanId;
        // The result is true only if at least one row matched. Because nMapID is omitted from the
        // values, matched rows keep their map ids.
        int ret = db.update("userinputchanmap", updateValues, strSql, null);
        return (ret > 0 ? true : false);
    }
}
