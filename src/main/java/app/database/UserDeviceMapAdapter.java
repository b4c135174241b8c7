/*
 * Maintains the userdevicemap table of user id and device id pairs. insert adds one pair, and the
 * three deletes remove all pairs, every pair of one user, or one given pair. loadDeviceIds and
 * exists read pairs by cursor index following columns.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.model.UserDeviceMap;

import java.util.ArrayList;

public class UserDeviceMapAdapter {
    /**
     * Index 1, nDeviceID, is the only column that loadDeviceIds and exists read.
     */
    private String[] columns = {
            "nUserID",
            "nDeviceID"
            };
     
    private SQLiteDatabase database = null;

    public UserDeviceMapAdapter(SQLiteDatabase database) {
        this.database = database;
    }
    
    /**
     * 将UserDeviceMap对象的属性转换为ContentValues对象
     * 
     * @param  devPair
     * 
     * @return ContentValues对象
     */
    private ContentValues toValues(UserDeviceMap devPair) {
        ContentValues values = new ContentValues();
        
        int userId = devPair.getUserId();
        int devId  = devPair.getDeviceId();
        values.put("nUserID",   userId);
        values.put("nDeviceID", devId);
        return values;
    }

    /**
     * 向数据库中保存UserDeviceMap对象信息
     * 
     * @param 	devPair
     * 
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean insert(UserDeviceMap devPair) {
        // True only for a positive row id, since insert gives -1 on error; a null pair gives false
        // without touching the table.
        if (devPair == null)
            return false;
        
        ContentValues values = toValues(devPair);
        long rowId = database.insert("userdevicemap", null, values);
        return rowId > 0;
    }
    
    /**
     * 删除所有的用户ID与设备ID映射记录
     * 
     * @return  true - 成功
     * 			false - 失败
     */
    public boolean deleteAll() {
        // Matching "1" deletes every row and returns the count, so an empty table gives false.
        String  where = "1"; 
        
        return database.delete("userdevicemap", where, null) > 0;
    }

    /**
     * 删除对象用户ID的相关记录
     * 
     * @param 	userId
     * 			用户对象ID
     * 
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean deleteByUser(int userId) {
        // True whenever delete does not throw, even if the user had no pairs; an exception rolls
        // the transaction back and gives false.
        boolean result 	= true;
        String  table  	= "userdevicemap";
        String  where  	= "nUserID=" + userId;
        
        // 启动SQL事务处理机制，此机制将成批SQL语句转换成SQL事务
        database.beginTransaction();
        try {
            database.delete(table, where, null);
            
            // 将结果标记为成功
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // 结束事务处理，如果事务不成功，则回滚
            database.endTransaction();
        }
        return result;
    }

    /**
     * 删除指定用户ID与设备ID的映射记录
     * 
     * @param 	userId
     * 			用户对象ID
     * @param 	deviceId
     * 			设备对象ID
     *          
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean deleteMapping(int userId, int deviceId) {
        // As in deleteByUser, the result is true unless delete throws, whether or not the pair
        // existed. The parameter order is user then device, the reverse of exists.
        boolean result 	= true;
        String  table  	= "userdevicemap";
        String  where  	= "nUserID=" + userId + " AND " +
                "nDeviceID=" + deviceId;
        
        // 启动SQL事务处理机制，此机制将成批SQL语句转换成SQL事务
        database.beginTransaction();
        try {
            database.delete(table, where, null);
            
            // 将结果标记为成功
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            // 结束事务处理，如果事务不成功，则回滚
            database.endTransaction();
        }
        return result;
    }
    
    /**
     * 加载指定用户ID下的设备列表ID
     * 
     * @param devIds
     * 
     * @return  true - 成功
     *          false - 失败
     */
    public boolean loadDeviceIds(int userId, ArrayList<Integer> devIds) {
        // Appends the device ids of userId's pairs to devIds in cursor order without clearing it,
        // so duplicate pairs give duplicate ids. Returns false only when the query throws or
        // returns null.
        Cursor cursor;
        
        try {
            cursor = database.query("userdevicemap", columns, "nUserID=" + userId, null, null, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        if (cursor == null) {
            Log.e("UserDeviceMapAdapter", "Quary the map failed!");
            return false;
        }
        if (cursor.moveToFirst()) {
            do {
                int deviceId = cursor.getInt(1);
                devIds.add(deviceId);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return true;
    }
    
    /**
     * 存在指定的映射对象
     * 
     * @return  true - 存在
     *          false - 不存在或查询失败
     */
    public boolean exists(int devId, int userId) {
        // Parameters are device then user, the reverse of deleteMapping. Because the filter
        // already fixes nDeviceID to devId, the value read equals devId, so the result is true
        // only when the pair exists and devId is positive. For example, exists(5, 2) with pair (2,
        // 5) stored gives true, while exists(0, 2) with pair (2, 0) stored gives false.
        Cursor cursor;
        
        try {
            String select = "nUserID=" + userId + " AND " + 
                    "nDeviceID=" + devId;
            cursor = database.query("userdevicemap", columns, select, null, null, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        if (cursor == null) {
            Log.e("UserDeviceMapAdapter", "Quary the map failed!");
            return false;
        }
        boolean result = false;
        if (cursor.moveToFirst()) {
            do {
                int theId = cursor.getInt(1);
                if (theId > 0) {
                    result = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }
}
