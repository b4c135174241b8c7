/*
 * Maps ServerInfo objects to rows of the serverinfo table, encrypting the login password with
 * AesCipher on the way in and decrypting it on the way out. insert and save both go through
 * toValues, which encrypts the password whenever encryption succeeds; getByType reverses that for
 * the first row of a given type. encryptStoredPasswords walks every stored row and rewrites its
 * password through AesCipher's reEncrypt. The two deletes remove all rows or one row by server id.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.crypto.AesCipher;
import app.model.ServerInfo;
import app.util.CallerLog;

public class ServerInfoAdapter {
    /**
     * The order fixes cursor indexes: 0 is nServerID and 5 is chServerLoginPwd, the two read by
     * encryptStoredPasswords, and getByType reads all seven in this order.
     */
    private final String[] columns = {
            "nServerID",
            "nServerType",
            "chServerAddr",
            "nServerPort",
            "chServerLoginName",
            "chServerLoginPwd",
            "nServerHttp"
            };
    
    private SQLiteDatabase database	= null;

    public ServerInfoAdapter(SQLiteDatabase database) {
        this.database = database;
    }
    
    /**
     * 将ServerInfo对象的属性转换为ContentValues对象
     * 
     * @param channel
     * @return ContentValues对象
     */
    private ContentValues toValues(ServerInfo channel) {
        ContentValues values = new ContentValues();
        
        values.put("nServerID", 	    	channel.getId());
        values.put("nServerType",			channel.getType());
        values.put("chServerAddr",	    	channel.getAddress());
        values.put("nServerPort",	    	channel.getPort());
        values.put("chServerLoginName",		channel.getUserName());
        // ContentValues keeps the last put for a key, so the encrypted value put below replaces
        // this one.
        values.put("chServerLoginPwd",		channel.getPassword());
        values.put("nServerHttp",	    	channel.getHttpFlag());

        // 密码加密后存储，加密失败时保留原值
        try {
            values.put("chServerLoginPwd", AesCipher.getInstance().encrypt(channel.getPassword()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * 向数据库中保存ServerInfo对象信息
     * 
     * @param winChannel
     * @return 行ID，失败返回-1
     */
    public int insert(ServerInfo winChannel) {
        // Returns the new row id cut to int, or -1 for a null argument or a failed insert.
        if (winChannel == null)
            return -1;
        
        ContentValues values = toValues(winChannel);
        return (int) database.insert("serverinfo", null, values);
    }

    /**
     * 将数据库中已存在的服务器登录密码使用新密钥重新加密
     * 
     * @return true - 成功
     * 			false - 失败
     */
    public boolean encryptStoredPasswords() {
        // Returns false only if the query throws or yields null. Once rows are read it returns
        // true even when single updates fail, because those failures are only logged.
        String table = "serverinfo";
        Cursor cursor;
        try {
            cursor = database.query(table, columns, null, null, null, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        if (cursor == null) {
            Log.e("ServerInfoAdapter", "Query users's ftp info failed");
            return false;
        }
        // Every row returned is re-encrypted.
        while (cursor.moveToNext()) {
            // userId here holds nServerID at index 0, which is the key the update below matches
            // on.
            int 	userId 			= cursor.getInt(0);
            String	oldServerLoginPwd	= cursor.getString(5);

            String newServerLoginPwd = AesCipher.getInstance().reEncrypt(oldServerLoginPwd);
            Log.i("ServerInfoAdapter", "changeServerEncryptionAlgorithm（）");

            // 将数据库中的ftp密码使用新密钥加密后再存储至数据库中
            String updateSql = "UPDATE serverinfo SET chServerLoginPwd=? WHERE nServerID=?";

            try {
                // Bound arguments carry both the new password and the id, so neither is spliced
                // into the SQL text; a failed update is logged and the loop goes on to the next
                // row.
                database.execSQL(updateSql, new Object[] {newServerLoginPwd, userId});
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e("ServerInfoAdapter", "changeServerEncryptionAlgorithm updateSql failed!");
                Log.e("ServerInfoAdapter", e.getMessage());
            }
        }
        cursor.close();
        return true;
    }
    
    /**
     * 删除所有服务器记录
     * 
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean deleteAll() {
        // Matching "1" removes every row and returns the count, so an empty table gives false.
        String  where = "1"; 
        
        return database.delete("serverinfo", where, null) > 0;
    }

    /**
     * 根据服务器ID删除服务器信息
     * 
     * @param 	id - 服务器ID
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean deleteById(int id) {
        // Returns false when no row has this nServerID.
        String  where  = "nServerID=" + id;
        
        return database.delete("serverinfo", where, null) > 0;
    }
    
    /**
     * 根据服务器类型获取服务器记录
     * 
     * @param 	type - 服务器类型
     * @return ServerInfo对象 
     */
    public ServerInfo getByType(int type) {
        // Returns the first row of the given type, or null when none matches or the query fails.
        // If several servers share a type, which one comes back depends on cursor order, since no
        // ordering is requested.
        String where = "nServerType=" + type; 
        Cursor cursor;
        
        try {
            cursor = database.query("serverinfo", columns, where, null, null, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }
        if (cursor == null) {
            CallerLog.logInfoLocated("Query serverInfo failed");
            return null;
        }
        if (cursor.moveToFirst()) {
            ServerInfo winChannel = new ServerInfo();
            
            // Values are read by index in columns order: 2 is chServerAddr, and 3 is nServerPort,
            // which is read here as a string and passed to setPort.
            int 	chanId 	    = cursor.getInt(0);
            int 	chanNo 		= cursor.getInt(1);
            String  name        = cursor.getString(2);
            String  ip          = cursor.getString(3);
            String  user        = cursor.getString(4);
            String  serial      = cursor.getString(5);
			int     winIndex    = cursor.getInt(6);
            
			winChannel.setId(chanId);
			winChannel.setType(chanNo);
			winChannel.setAddress(name);
			winChannel.setPort(ip);
			winChannel.setUserName(user);
            try {
                // If decryption throws, the password is left unset rather than holding the stored
                // ciphertext.
                winChannel.setPassword(AesCipher.getInstance().decrypt(serial));
            } catch (Exception e) {
                e.printStackTrace();
            }
			winChannel.setHttpFlag(winIndex);
            
            cursor.close();
            return winChannel;
        }
        cursor.close();
        return null;
    }
    
    /**
     * 更新服务器对象
     * 
     * @param 	winChannel - 将要更新的ServerInfo对象
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean save(ServerInfo winChannel) {
        // SQLite's replace inserts the row, and where it clashes with an existing row on a unique
        // or primary key it deletes that row first. The result is true only for a positive row id,
        // and winChannel must not be null.
        ContentValues values = toValues(winChannel);
        return database.replace("serverinfo", null, values) > 0;
    }
}
