package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

import app.crypto.AesCipher;
import app.crypto.AppCipher;
import app.crypto.Sha256Hasher;
import app.model.UserRecord;
import com.hikvision.keyboards.app.AppState;

/**
 * Rows of userinfo are keyed by nUserID. The name is stored AES-encrypted, chUserPassword holds
 * Sha256Hasher output, and chUserSalt holds the salt used in that hash.
 */
public class UserInfoAdapter {
    private SQLiteDatabase db = null;
    /**
     * Read by index elsewhere: 0 id, 1 name, 2 password, 3 limit, 4 remember, 5 salt.
     */
    static final String[] columns = {
            "nUserID",
            "chUserName",
            "chUserPassword",
            "nUserLimit",
            "nUserRemember",
            "chUserSalt",
    };

    public UserInfoAdapter(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The password column gets the hash of name, salt and password joined in that order; for
     * example "a", "s" and "p" hash "asp". The salt is also stored in its own column. If hashing
     * throws, the name already put is kept and the password is left out.
     */
    private ContentValues createValues(UserRecord item) {
        ContentValues values = new ContentValues();
        try {
            values.put("chUserName", AesCipher.getInstance().encrypt(item.getName()));
            values.put("chUserPassword", Sha256Hasher.getInstance().hashString(item.getName() + item.getSalt() + item.getPassword()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        values.put("nUserLimit", item.getLimit());
        values.put("chUserSalt", item.getSalt());
        values.put("nUserRemember", item.getRemember());
        return values;
    }

    public int insert(UserRecord item) {
        if (item == null) {
            return -1;
        }

        ContentValues initialValues = createValues(item);
        return (int) db.insert("userinfo", null, initialValues);
    }

    // re-encrypts user names and re-hashes passwords with the current salt
    public boolean migratePasswords() {
        // Each name is decrypted with AppCipher and re-encrypted with AesCipher. The stored
        // password value is rehashed together with the plain name and the salt from AppState,
        // which is read again for every row.
        Cursor qryCursor = null;
        try {
            qryCursor = db.query("userinfo", columns, null, null, null, null, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            return false;
        }

        if (qryCursor == null) {
            Log.e("UserInfoAdapter", "Query deviceinfo failed");
            return false;
        }

        if (qryCursor.moveToFirst()) {
            do {
                int nUserID = qryCursor.getInt(0);
                String chUserName = qryCursor.getString(1);
                String chUserPassword = qryCursor.getString(2);

                String chPT_Url = AppCipher.getInstance().decrypt(chUserName);
                // A name that AppCipher cannot read (null) leaves the row as it is.
                if (chPT_Url == null) {
                    continue;
                }
                String chSC_Url = AesCipher.getInstance().encrypt(chPT_Url);
                String salt = AppState.getInstance().getBusiness().getSalt64();
                String chSC_Pwd = Sha256Hasher.getInstance().hash(chUserPassword, chPT_Url, salt);
                // A failed row is logged and the loop moves on to the next row. The method returns
                // true once the query has run.
                String updateSql = "UPDATE userinfo SET chUserName='" +
                        chSC_Url + "', chUserPassword='" +
                        chSC_Pwd + "', chUserSalt='" +
                        salt + "' WHERE nUserID='" + nUserID + "'";
                try {
                    db.execSQL(updateSql);
                } catch (SQLException e) {
                    e.printStackTrace();
                    Log.e("UserInfoAdapter", "changeDevicePwdAlgorithm updateSql failed!");
                    Log.e("UserInfoAdapter", e.getMessage());
                }
            } while (qryCursor.moveToNext());
        }
        qryCursor.close();
        return true;
    }

    /**
     * Also returns true when no row matched. Returning from the catch still runs endTransaction,
     * which rolls back because setTransactionSuccessful was not reached.
     */
    public boolean deleteByUserId(int userId) {
        if (userId == 1) {
            return false;   // user 1 is never deleted
        }
        db.beginTransaction();
        try {
            db.delete("userinfo", "nUserID=" + userId, null);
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
     * Returns null when the query fails or the id is missing. The password hash is the stored one as-is,
     * and the remember column is not read into the item.
     */
    public UserRecord getByUserId(int userId) {
        String strSql = "nUserID=" + Integer.toString(userId);
        Cursor qryCursor = null;
        try {
            qryCursor = db.query("userinfo", columns, strSql, null, null, null, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            return null;
        }

        if (qryCursor == null) {
            Log.e("UserInfoAdapter", "Query userInfo failed");
            return null;
        }

        if (qryCursor.moveToFirst()) {
            UserRecord item = new UserRecord();
            int id = qryCursor.getInt(0);
            String url = qryCursor.getString(1);
            String pwd = qryCursor.getString(2);
            int limit = qryCursor.getInt(3);
            String sld = qryCursor.getString(5);

            item.setId(id);
            // setPasswordHash shares this try, so a decrypt failure leaves both the name and the
            // password hash unset.
            try {
                item.setName(AesCipher.getInstance().decrypt(url));
                item.setPasswordHash(pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            item.setLimit(limit);
            item.setSalt(sld);

            qryCursor.close();
            return item;
        } else {
            qryCursor.close();
            return null;
        }
    }

    /**
     * Returns 0 both for an empty table and for a failed query.
     */
    public int count() {
        Cursor queryCursor = null;
        try {
            queryCursor = db.query("userinfo", columns, null, null, null, null, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            return 0;
        }

        if (queryCursor == null) {
            Log.e("UserInfoAdapter", "Query userinfo failed");
            return 0;
        }
        int count = queryCursor.getCount();
        queryCursor.close();
        return count;
    }

    /**
     * Appends to outList without clearing it, and returns true for an empty table. Unlike
     * getByUserId, the password hash is set even when decryption fails.
     */
    public boolean findAll(ArrayList<UserRecord> outList) {
        Cursor qryCursor = null;
        try {
            qryCursor = db.query("userinfo", columns, null, null, null, null, null);
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            return false;
        }
        if (qryCursor == null) {
            Log.e("UserInfoAdapter", "Query userInfo failed");
            return false;
        }

        if (qryCursor.moveToFirst()) {
            do {
                UserRecord item = new UserRecord();
                int id = qryCursor.getInt(0);
                String url = qryCursor.getString(1);
                String pwd = qryCursor.getString(2);
                int limit = qryCursor.getInt(3);
                int remember = qryCursor.getInt(4);
                String sld = qryCursor.getString(5);

                item.setId(id);
                try {
                    item.setName(AesCipher.getInstance().decrypt(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                item.setPasswordHash(pwd);
                item.setLimit(limit);
                item.setRemember(remember);
                item.setSalt(sld);
                outList.add(item);
            } while (qryCursor.moveToNext());
        }
        qryCursor.close();
        return true;
    }

    public boolean updateNameAndRemember(UserRecord user) {
        ContentValues updateValues = new ContentValues();
        try {
            // The remember value is put after the name in the same try, so a throw drops both.
            updateValues.put("chUserName", AesCipher.getInstance().encrypt(user.getName()));
            updateValues.put("nUserRemember", user.getRemember());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String strSql = "nUserID=" + Integer.toString(user.getId());


        int ret = db.update("userinfo", updateValues, strSql, null);
        return (ret > 0 ? true : false);
    }

    /**
     * Stores the password hash and salt exactly as given; no hashing happens here, unlike createValues.
     */
    public boolean updatePassword(UserRecord user) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("chUserPassword", user.getPasswordHash());
        updateValues.put("chUserSalt", user.getSalt());

        String strSql = "nUserID=" + Integer.toString(user.getId());
        int ret = db.update("userinfo", updateValues, strSql, null);
        return (ret > 0 ? true : false);
    }

    /**
     * Rewrites name, password hash, limit, salt and remember for the row whose id equals the
     * item's id, which is where getByUserId puts it.
     */
    public boolean update(UserRecord user) {
        ContentValues updateValues = createValues(user);
        String strSql = "nUserID=" + Integer.toString(user.getId());
        int ret = db.update("userinfo", updateValues, strSql, null);
        return (ret > 0 ? true : false);
    }
}
