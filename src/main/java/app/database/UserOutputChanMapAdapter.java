/*
 * Keeps rows of useroutputchanmap, each linking a user to an output channel with an access
 * frequency. createValues is used by insert and writes the object's current map id as well. insert
 * then replaces that id with the row id the database returns. findByUserId reads rows back by
 * column index into new UserOutputChanMap objects. The delete methods remove rows by user, by
 * channel, by both, or the whole table.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.model.UserOutputChanMap;
import app.util.CallerLog;

/**
 * Each row links a user to an output channel. UserOutputChanMap carries its map id, user id,
 * channel id and access frequency.
 */
public class UserOutputChanMapAdapter {
    /**
     * findByUserId reads fields by index in this order: 0 map id, 1 user id, 2 channel id, 3
     * access frequency.
     */
    private final String[] columns = {"nMapID", "nUserID", "nChanID", "nAccessFreq"};
    private SQLiteDatabase db = null;

    public UserOutputChanMapAdapter(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * nMapID is put here as well, so the value held in mapId is written on insert instead of being
     * left to the table.
     */
    private ContentValues createValues(UserOutputChanMap userOutputChanMap) {
        ContentValues values = new ContentValues();
        values.put("nMapID", userOutputChanMap.getMapId());
        values.put("nUserID", userOutputChanMap.getUserId());
        values.put("nChanID", userOutputChanMap.getChanId());
        values.put("nAccessFreq", userOutputChanMap.getAccessFreq());
        return values;
    }

    public boolean insert(UserOutputChanMap userOutputChanMap) {
        if (userOutputChanMap == null) {
            return false;
        }

        ContentValues initialValues = createValues(userOutputChanMap);
        int ret = (int) db.insert("useroutputchanmap", null, initialValues);
        // The row id from insert, or -1 on failure, replaces mapId.
        userOutputChanMap.setMapId(ret);
        return (ret > 0 ? true : false);
    }

    public boolean deleteAll() {
        // The where clause "1" matches every row. The result is true only if at least one row was
        // deleted.
        int ret = db.delete("useroutputchanmap", "1", null);
        return (ret > 0 ? true : false);
    }

    public boolean deleteByUserId(int userId) {
        String strSql = "nUserID=" + Integer.toString(userId);

        // The delete commits only if setTransactionSuccessful is reached before endTransaction
        // runs in finally. Deleting zero rows still returns true.
        db.beginTransaction();
        try {
            db.delete("useroutputchanmap", strSql, null);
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
        db.beginTransaction();      //begin transaction to delete the map item

        try {
            db.delete("useroutputchanmap", "nChanID=" + chanId, null);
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
        // For example, userId 4 and chanId 12 give nUserID=4 AND nChanID=12.
        String where = "nUserID=" + Integer.toString(userId) + " AND nChanID=" + chanId;
        db.beginTransaction();

        try {
            db.delete("useroutputchanmap", where, null);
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
    public boolean findByUserId(int userId, ArrayList<UserOutputChanMap> outList) {
        Cursor qryCursor = null;
        try {
            String strSql = "nUserID=" + userId;
            qryCursor = db.query("useroutputchanmap", columns, strSql, null, null, null, null);
        } catch (Exception ex) {
            // The query failure is reported through CallerLog, and false tells the caller that
            // nothing was read.
            CallerLog.logInfoCaller("Query the user input channel map failed!");
            return false;
        }

        if (qryCursor == null) {
            return false;
        }

        if (qryCursor.moveToFirst()) {
            do {
                UserOutputChanMap item = new UserOutputChanMap();
                int mapId = qryCursor.getInt(0);
                int userId2 = qryCursor.getInt(1);
                int chanId = qryCursor.getInt(2);
                int times = qryCursor.getInt(3);
                // The stored map id is set directly, the same field that insert fills with the new
                // row id.
                item.setMapId(mapId);
                item.setUserId(userId2);
                item.setChanId(chanId);
                item.setAccessFreq(times);
                outList.add(item);
            } while (qryCursor.moveToNext());
        }

        qryCursor.close();
        return true;
    }


}
