/*
 * Keeps the tvwalloutputmap table, which binds an output id to each cell of a user's TV wall; a
 * cell is identified by user id, wall id, row and column. insert and update share toValues, and
 * update finds a row by all four key values, so it changes only its nOutputId. loadByUserAndWall
 * rebuilds every cell of one wall as WallOutput objects. deleteMapping drops one wall's cells, and
 * resetOutputIds sets every cell's output to 0 across all users and walls.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.model.win.WallOutput;

import java.util.ArrayList;

/**
 * 电视墙输出通道映射适配器
 *
 */
public class TvWallOutputMapAdapter {
	private SQLiteDatabase database = null;
	/**
	 * This order fixes cursor indexes 0 to 4 and the argument order passed to the WallOutput
	 * constructor.
	 */
	private String[] columns = {
			"nUserId",
			"nTvWallId",
			"nTvWallRow",
			"nTvWallColumn",
			"nOutputId"
			};
	 
	/**
	 * 构造函数
	 * 
	 * @param 	database - 可读可写的数据库实例
	 */
	public TvWallOutputMapAdapter(SQLiteDatabase database) {
		this.database = database;
	}
    
	/**
	 * 将WallOutput对象的属性转换为ContentValues对象
	 * 
	 * @param 	bounds - 待转换的WallOutput对象
	 * @return 	ContentValues对象
	 */
	private ContentValues toValues(WallOutput bounds) {
		ContentValues values = new ContentValues();
		// bounds must not be null; insert checks this, and update expects a non-null bounds.
		values.put("nUserId", 				bounds.getUserId());
		values.put("nTvWallId", 	        bounds.getWallId());
		values.put("nTvWallRow",	    	bounds.getRow());
		values.put("nTvWallColumn",	    	bounds.getColumn());
		values.put("nOutputId",	        	bounds.getOutputId());

		return values;
	}
	
	/**
	 * 向数据库中保存WallOutput对象信息
	 * 
	 * @param 	bounds - 待保存的WallOutput对象
	 * @return 	行ID，失败返回-1
	 */
	public int insert(WallOutput bounds) {
		if (bounds == null) {
			return -1;
		}
		
		ContentValues values = toValues(bounds);
		// Returns the new row id cut to int, or -1 for a null argument or a failed insert.
		return (int) database.insert("tvwalloutputmap", null, values);
	}
	
	/**
	 * 删除指定电视墙的所有映射记录
	 * 
	 * @param 	userId - 用户ID
	 * @param 	wallId - 电视墙ID
	 * 
	 * @return 	true - 成功
	 * 			false - 失败
	 */
	public boolean deleteMapping(int userId, int wallId) {
		// Removes every cell of one wall for one user, and returns true unless delete throws, even
		// when nothing matched.
		boolean result 	= true;
		String  table  	= "tvwalloutputmap";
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
	 * 删除所有的映射记录
	 * 
	 * @return 	true - 成功
	 * 			false - 失败
	 */
	public boolean deleteAll() {
		boolean result = false;
		// The where clause "1" deletes all rows and returns their count, so an empty table gives
		// false.
		String where = "1"; 
		
		result = database.delete("tvwalloutputmap", where, null) > 0;
		return result;
	}

    /**
     * 加载指定用户与电视墙的输出通道映射记录
     * 
     * @param 	outChanIds
     * 			返回参数：映射记录列表
     * 
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean loadByUserAndWall(int userId, int wallId, ArrayList<WallOutput> outChanIds) {
        WallOutput boundsInfo;
        
        Cursor cursor;
        try {
        	// List the tvwalloutputmap's entry
            String select = "nUserId=" + userId + " AND " + 
                    "nTvWallId=" + wallId;
            cursor = database.query("tvwalloutputmap", columns, select, null, null, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        if (cursor == null) {
            Log.e("TvWallOutputMapAdapter", "Query TvWallOutputMap failed");
            return false;
        }
        
        // The list is cleared only after the query succeeds, so on failure the caller's list keeps
        // its previous contents. On success it holds exactly this wall's cells, possibly none.
        outChanIds.clear();
        if (cursor.moveToFirst()) {
            do {
                int 	i_userId	= cursor.getInt(0);
                int 	i_wallId 	= cursor.getInt(1);
                int 	row 	    = cursor.getInt(2);
                int 	col 	    = cursor.getInt(3);
                int 	outputChanId= cursor.getInt(4);
                
                // 增加绑定的输出通道ID
                boundsInfo = new WallOutput(i_userId, i_wallId, row, col, outputChanId);
                outChanIds.add(boundsInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return true;
    }
    
    /**
     * 更新映射记录
     * 
     * @param 	bounds
     * 			待更新的映射对象
     * 
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean update(WallOutput bounds) {
        ContentValues values = toValues(bounds);
        String table = "tvwalloutputmap";
        // For example, a WallOutput with user 2, wall 7, row 1, column 3 and output 15 updates
        // only the row keyed 2, 7, 1, 3 and sets its nOutputId to 15; false means no such cell is
        // stored yet.
        String where = "nTvWallId=" + bounds.getWallId() + " AND " + 
                "nUserId=" + bounds.getUserId() + " AND " + 
                "nTvWallRow=" + bounds.getRow() + " AND " +
                "nTvWallColumn=" + bounds.getColumn();
        return database.update(table, values, where, null) > 0;
    }
    
    /**
	 * 重设所有的映射记录的输出通道编号
	 * 
	 * @return 	true - 成功
	 * 			false - 失败
	 */
    public boolean resetOutputIds() {
        // Clears every mapping's output id in one statement, across all users and walls, while
        // keeping the rows themselves; any exception from execSQL is caught and reported as false.
        String sql = "UPDATE tvwalloutputmap SET nOutputId=0";
        try {
        	database.execSQL(sql);
        } catch (Exception e) {
        	Log.e("TvWallOutputMapAdapter", "Update output channel id failed!");
        	return false;
        }
        
		return true;
	}
}
