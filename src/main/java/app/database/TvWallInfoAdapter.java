/*
 * Stores WallInfo records in the tvwallinfo table, where a wall is identified by the pair of user
 * id and wall id. insert and update share toValues, while update and deleteWall pick rows by that
 * pair. loadByUser reads back every wall of one user by cursor index in the order of columns.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.model.WallInfo;

import java.util.ArrayList;

/**
 * 电视墙信息适配器
 *
 */
public class TvWallInfoAdapter {
	private SQLiteDatabase database = null;
	/**
	 * Column order fixes cursor indexes 0 to 4 in loadByUser.
	 */
	private String[] columns = {
			"nUserId",
			"nTvWallId",
			"chTvWallName",
			"nTvWallRow",
			"nTvWallColumn"
			};
	 
	/**
	 * 构造函数
	 * 
	 * @param 	database - 可读可写的数据库实例
	 */
	public TvWallInfoAdapter(SQLiteDatabase database) {
		this.database = database;
	}
    
	/**
	 * 将WallInfo对象的属性转换为ContentValues对象
	 * 
	 * @param 	wall - 待转换的WallInfo对象
	 * @return 	ContentValues对象
	 */
	private ContentValues toValues(WallInfo wall) {
		ContentValues values = new ContentValues();
		// Reads the WallInfo fields directly, so wall must not be null; insert checks this, and
		// update expects a non-null wall.
		values.put("nUserId", 				wall.userId);
		values.put("nTvWallId", 	        wall.wallId);
		values.put("chTvWallName",	        wall.name);
		values.put("nTvWallRow",	    	wall.row);
		values.put("nTvWallColumn",			wall.col);

		return values;
	}
	
	/**
	 * 向数据库中保存WallInfo对象信息
	 * 
	 * @param 	wall - 待保存的WallInfo对象
	 * @return 	行ID，失败返回-1
	 */
	public int insert(WallInfo wall) {
		if (wall == null) {
			return -1;
		}
		
		ContentValues values = toValues(wall);
		// Returns the new row id cut to int, or -1 for a null wall or a failed insert.
		return (int) database.insert("tvwallinfo", null, values);
	}
	
	/**
	 * 删除当前用户下指定的tvwall记录
	 * 
	 * @param 	userId - 用户ID
	 * @param 	wallId - 电视墙ID
	 * 
	 * @return 	true - 成功
	 *			false - 失败
	 */
	public boolean deleteWall(int userId, int wallId) {
		// Returns true whenever delete does not throw, even when no wall matched; only an
		// exception gives false.
		boolean result 	= true;
		String  table  	= "tvwallinfo";
		String  where  	= "nTvWallId=" + wallId + " AND " + 
				"nUserId=" + userId;
		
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
	 * 删除所有的tvwall记录
	 * 
	 * @return 	true - 成功
	 * 			false - 失败
	 */
	public boolean deleteAll() {
		boolean result = false;
		// The where clause "1" matches all rows and makes delete return how many were removed, so
		// an empty table yields false.
		String where = "1"; 
		
		result = database.delete("tvwallinfo", where, null) > 0;
		return result;
	}

    /**
     * 加载当前用户下的所有电视墙
     * 
     * @param 	list
     * 			返回参数：电视墙对象列表
     * 
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean loadByUser(int userId, ArrayList<WallInfo> list) {
        // Appends to list without clearing it, so old entries stay if the caller reuses a list.
        // Returns false only when the query throws or returns null, and a user with no walls still
        // gives true.
        WallInfo wallInfo;
        
        Cursor cursor;
        try {
            cursor = database.query("tvwallinfo", columns, "nUserId=" + userId, null, null, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        if (cursor == null) {
            Log.e("TvWallInfoAdapter", "Query tvwallinfo failed");
            return false;
        }
        
        if (cursor.moveToFirst()) {
            do {
                wallInfo = new WallInfo();
                
                int 	i_userId	= cursor.getInt(0);
                int 	i_wallId 	= cursor.getInt(1);
                String 	name 		= cursor.getString(2);
                int 	row 	    = cursor.getInt(3);
                int 	col 	    = cursor.getInt(4);
                
                wallInfo.userId	 	= i_userId;
                wallInfo.wallId 	= i_wallId;
                wallInfo.name     	= name;
                wallInfo.row      	= row;
                wallInfo.col       	= col;
                
                // 增加至列表
                list.add(wallInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return true;
    }
    
    /**
     * 更新电视墙记录
     * 
     * @param 	wall
     * 			待更新的电视墙对象
     * 
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean update(WallInfo wall) {
        ContentValues values = toValues(wall);
        String table = "tvwallinfo";
        // Rows are matched by wall id and user id, and toValues writes those same two values back,
        // so the key stays the same while name, row and column are replaced; false means no row
        // matched.
        String where = "nTvWallId=" + wall.wallId + " AND " + 
                "nUserId=" + wall.userId;
        return database.update(table, values, where, null) > 0;
    }
}
