/*
 * Stores one FTP configuration per user in the userftpinfo table and converts between FtpInfo
 * objects and rows. createValues builds the column set that both insert and update use, encrypting
 * the login name and password with AesCipher. getByUserId reads a row back and decrypts those two
 * columns. migrateCredentials walks every row and rewrites the two credential columns through
 * AesCipher.reEncrypt. Every method works on the SQLiteDatabase given to the constructor.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.crypto.AesCipher;
import app.model.FtpInfo;

public class UserFtpAdapter {
    private SQLiteDatabase db = null;
    /**
     * getByUserId and migrateCredentials read cursor fields by index in this order, so index 0
     * must stay nUserID, 3 chLoginName, 4 chPassword and 5 nIsFtpOpen.
     */
    private String[] columns = {"nUserID", "chFtpAddr", "chFtpPath", "chLoginName", "chPassword", "nIsFtpOpen"};

    public UserFtpAdapter(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * chFtpPath gets the path and nIsFtpOpen gets openFlag. If encryption throws, any credential
     * column not yet put is left out. Insert then gives it the column default, and update leaves
     * it unchanged.
     */
    private ContentValues createValues(FtpInfo info) {
        ContentValues values = new ContentValues();
        values.put("nUserID", info.getUserId());
        values.put("chFtpAddr", info.getAddress());
        values.put("chFtpPath", info.getPath());
        try {
            values.put("chLoginName", AesCipher.getInstance().encrypt(info.getUserName()));
            values.put("chPassword", AesCipher.getInstance().encrypt(info.getPassword()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        values.put("nIsFtpOpen", info.getOpenFlag());
        return values;
    }

    public int insert(FtpInfo info) {
        if (info == null) {
            return -1;
        }

        ContentValues initialValues = createValues(info);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. A null info also gives
        // -1, so callers can test for a negative result. The long is narrowed to int.
        return (int) db.insert("userftpinfo", null, initialValues);
    }

    public boolean deleteAll() {
        // The where clause "1" is true for every row, so the whole table is cleared. The result is
        // true only if at least one row was deleted, so an empty table gives false.
        int ret = db.delete("userftpinfo", "1", null);
        return (ret > 0 ? true : false);
    }

    // re-encrypts the stored login name and password of every row
    public boolean migrateCredentials() {

        Cursor qryCursor = null;

        try {
            qryCursor = db.query("userftpinfo", columns, null, null, null, null, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            return false;
        }

        if (qryCursor == null) {
            Log.e("UserFtpAdapter", "Query users's ftp info failed");
            return false;
        }

        // Every row is migrated. A failed UPDATE is logged, and false is returned if any UPDATE
        // failed.
        boolean migrated = true;
        while (qryCursor.moveToNext()) {
            int nId = qryCursor.getInt(0);
            String chAccount = qryCursor.getString(3);
            String chPassword = qryCursor.getString(4);

            // reEncrypt takes the stored column text directly, and its output goes straight into
            // the UPDATE without a decrypt step here.
            String chPT_Account = AesCipher.getInstance().reEncrypt(chAccount);
            String chPT_password = AesCipher.getInstance().reEncrypt(chPassword);

            // The row to rewrite is matched by nUserID alone, the id read at index 0 of the same
            // cursor row.
            String updateSql = "UPDATE userftpinfo SET chPassword='" + chPT_password + "', chLoginName='" +
                    chPT_Account + "' WHERE nUserID='" + nId + "'";
            try {
                db.execSQL(updateSql);
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e("UserFtpAdapter", "changeDevicePwdAlgorithm updateSql failed!");
                Log.e("UserFtpAdapter", e.getMessage());
                migrated = false;
            }
        }
        qryCursor.close();
        return migrated;
    }

    public FtpInfo getByUserId(int userId) {
        // For example, userId 7 gives the filter nUserID=7.
        String strSql = "nUserID=" + Integer.toString(userId);
        Cursor qryCursor = null;
        try {
            qryCursor = db.query("userftpinfo", columns, strSql, null, null, null, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            return null;
        }

        if (qryCursor == null) {
            Log.e("UserFtpAdapter", "Query users's ftp info failed");
            return null;
        }

        FtpInfo item = null;
        // Only the first matching row is read. With no match, item stays null and null is returned
        // after the cursor is closed.
        if (qryCursor.moveToFirst()) {
            int idx = 0;
            int id = qryCursor.getInt(idx++);
            String url = qryCursor.getString(idx++);
            String token = qryCursor.getString(idx++);
            String user = "";
            String pwd = "";
            String account = qryCursor.getString(idx++);
            String password = qryCursor.getString(idx++);
            // If decryption throws, user and pwd keep what was already assigned. Both stay empty
            // when the first call fails, and only pwd stays empty when the second call fails.
            try {
                user = AesCipher.getInstance().decrypt(account);
                pwd = AesCipher.getInstance().decrypt(password);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Index 5 is nIsFtpOpen, and its value becomes the last FtpInfo constructor argument.
            int port = qryCursor.getInt(idx++);

            item = new FtpInfo(id, url, token, user, pwd, port);
        }
        qryCursor.close();
        return item;
    }

    public boolean update(FtpInfo info) {
        ContentValues updateValues = createValues(info);
        // The row is found by the info's own user id. createValues writes that same id back, so
        // update cannot move a configuration to another user. The result is true only when at
        // least one row changed.
        String strSql = "nUserID=" + Integer.toString(info.getUserId());
        int ret = db.update("userftpinfo", updateValues, strSql, null);
        return (ret > 0 ? true : false);
    }
}
