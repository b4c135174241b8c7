/*
 * Keeps PadAttr settings in the padattrinfo table and treats that table as one record: load reads
 * only the first row and update rewrites every row. save and update both go through toValues, so
 * both write the same eight columns.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import app.stream.PadAttr;

/**
 * 大屏参数适配器
 *
 */
public class PadAttrAdapter {
	private SQLiteDatabase database = null;
	/**
	 * This order fixes indexes 0 to 7 in load and the argument order given to the PadAttr
	 * constructor.
	 */
	private String[] columns = {
			"nVersion",
			"chSoftwareVersion",
			"nMagic",
			"chExResolution",
			"nBright",
			"nDelay",
			"nAlarm",
			"nSadp"
			};
	 
	/**
	 * 构造函数
	 * 
	 * @param 	database - 可读可写的数据库实例
	 */
	public PadAttrAdapter(SQLiteDatabase database) {
		this.database = database;
	}
    
	/**
	 * 将PadAttr对象的属性转换为ContentValues对象
	 * 
	 * @param 	info - 待转换的PadAttr对象
	 * @return 	ContentValues对象
	 */
	private ContentValues toValues(PadAttr info) {
		ContentValues values = new ContentValues();
		values.put("nVersion", 				info.getVersion());
		values.put("chSoftwareVersion", 	info.getSoftwareVersion());
		values.put("nMagic", 		    	info.getMagic());
		values.put("chExResolution", 		info.getResolution());
		values.put("nBright", 		    	info.getBrightness());
		values.put("nDelay", 		    	info.getDelay());
		values.put("nAlarm", 		    	info.getAlarm());
		values.put("nSadp", 		    	info.getSadpStatus());

		return values;
	}
	
	/**
	 * 向数据库中保存PadAttr对象信息
	 * 
	 * @param 	info - 待保存的PadAttr对象
	 * 
	 * @return 	true - 成功
	 * 			false - 失败
	 */
	public boolean save(PadAttr info) {
		// True only for a positive row id; a failed insert returns -1 and so gives false, as does
		// a null info.
		boolean result = false;
		
		if (info == null)
			return false;
		
		ContentValues values = toValues(info);
		long rowId = database.insert("padattrinfo", null, values);
		result = (int)rowId > 0;
		return result;
	}
	
	/**
	 * 删除所有大屏系统参数记录
	 * 
	 * @return 	true - 成功
	 * 			false - 失败
	 */
	public boolean deleteAll() {
		boolean result = false;
		// The where clause "1" matches every row so that delete returns the count removed, which
		// means an empty table yields false.
		String where = "1"; 
		
		result = database.delete("padattrinfo", where, null) > 0;
		return result;
	}
	
	/**
	 * 加载数据库中的KbAttr信息
	 * 
	 * @return 	返回参数
	 */
	public PadAttr load() {
		// Returns null when the query throws, returns null or finds no rows. With several rows,
		// only the first one the cursor yields is used, since no order is requested.
		PadAttr info = null;
		String table = "padattrinfo";
		Cursor cursor;
		try {
			cursor = database.query(table, columns, null, null, null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}
		if (cursor == null) {
			Log.e("KbAttrAdapter", "Query KbAttr info failed");
			return null;
		}
		if (cursor.moveToFirst()) {
			int 	version 		= cursor.getInt(0);
			String 	softwareVersion = cursor.getString(1);
			int 	magic 			= cursor.getInt(2);
			String 	exResolution 	= cursor.getString(3);
			int     bright      	= cursor.getInt(4);
			int     delay       	= cursor.getInt(5);
			int     alarm       	= cursor.getInt(6);
			int     sadp       		= cursor.getInt(7);
				
			info = new PadAttr(
				version, 
				softwareVersion, 
				magic, 
				exResolution, 
				bright, 
				delay, 
				alarm,
			    sadp);
		}
		cursor.close();
		return info;
	}

	/**
	 * 更新数据库中的大屏参数
	 * 
	 * @param 	info - 待更新的PadAttr对象
	 * 
	 * @return 	true - 成功
	 * 			false - 失败
	 */
	public boolean update(PadAttr info) {
		boolean result = false;
		
		// A null where clause overwrites every row in padattrinfo, and the result is false on an
		// empty table, so save must have stored a row first. info must not be null, since toValues
		// reads its getters.
		ContentValues values = toValues(info);
		String table = "padattrinfo";
		result = database.update(table, values, null, null) > 0;
		return result;
	}
}
