/*
 * Stores output channels in the outputchaninfo table and rebuilds OutputChannel objects from its
 * rows, using the database handle given to the constructor. saveChannels writes a device's channel
 * list one row at a time through insertOutputChan and toValues, and each row is stamped with the
 * device's id. loadChannels, getChannel, loadAll and loadByUser read rows back by cursor index,
 * while getDeviceIdByChan reads only the device id. The deletes clear the whole table or one
 * device's rows. When a query throws, each reader returns early: null, 0 or false, or, in
 * loadChannels, no change to the device.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import app.wall.model.OutputChannel;
import app.wall.model.Device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 输出通道适配器
 *
 */
public class OutputChanAdapter {
    private SQLiteDatabase 	database 	= null;
    /**
     * Column order fixes the cursor indexes 0 to 5 used by loadChannels, getChannel,
     * getDeviceIdByChan and loadAll, so reordering it means changing each getInt and getString
     * index there.
     */
    private String[] 		columns 	= {
            "nOutputChanID",
            "nDeviceID",
            "nOutputChanNo",
            "chOutputChanName",
            "nOutputStartChan",
            "nOutputChanType",
            };
    
    /**
     * 构造函数
     * 
     * @param 	database - 可读可写的数据库实例
     */
    public OutputChanAdapter(SQLiteDatabase database) {
        this.database = database;
    }
    
    /**
     * 插入输出通道信息
     * 
     * @param 	chan - 通道对象
     */
    private int insertOutputChan(
            int 		deviceId, 
            OutputChannel chan) {
        // Returns the new row id cut to int, or -1 when chan is null or SQLiteDatabase.insert
        // returns -1 because the row could not be written.
        if (chan == null)
            return -1;
        
        ContentValues values 	= toValues(deviceId, chan);
        long 	      rowId		= database.insert("outputchaninfo", null, values);
        // The -1 test below is made on the long rowId, not on this truncated copy.
        int		      rowIndex	= (int)rowId;
        
        // 错误则返回-1
        if (-1 == rowId) 
            return -1;
        return rowIndex;
    }
    
    /**
     * 将通道对象的属性转换为ContentValues对象
     * 
     * @param 	chan
     * 			待转换的通道对象
     * @return 	ContentValues对象
     */
    private ContentValues toValues(
            int 		deviceId, 
            OutputChannel chan) {
        // Builds one outputchaninfo row, and deviceId comes from the caller rather than from the
        // channel, so the row is filed under whichever device saveChannels passes.
        ContentValues values = new ContentValues();
        
        // The channel's id becomes nOutputChanID, which is the value getChannel and
        // getDeviceIdByChan look up.
        values.put("nOutputChanID",		chan.getId());
        values.put("nDeviceID",			deviceId);
        values.put("nOutputChanNo",		chan.getChanNo());
        values.put("chOutputChanName",	chan.getChanName());
        values.put("nOutputStartChan",	chan.getStartNo());
        values.put("nOutputChanType",	chan.getType());
        return values;
    }
    
    /**
     * 保存设备的通道信息
     * 
     * @param 	dev - Device对象
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean saveChannels(Device dev) {
        // A null device gives false. An empty channel list gives true with nothing written. The
        // list returned by getOutputChannels must not be null.
        if (dev == null)
            return false;
        
        // Inserts stop at the first failed channel and return false, and rows already written for
        // earlier channels stay in the table because no transaction wraps the loop. For example,
        // with three channels where the second insert returns -1, one row is stored and the third
        // is never tried.
        List<OutputChannel> chans = dev.getOutputChannels();
        Iterator<OutputChannel> it = chans.iterator();
        while (it.hasNext()) {
            OutputChannel chanInfo = it.next();
            
            // 保存单个通道
            long result = insertOutputChan(dev.getId(), chanInfo);
            if (-1 == result)
                return false;
        }
        return true;
    }
    
    /**
     * 删除所有的通道记录
     * 
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean deleteAll() {
        // The where clause "1" matches every row and makes delete return how many it removed, so
        // an empty table gives false even though nothing failed.
        String  where  = "1";
        
        return database.delete("outputchaninfo", where, null) > 0;
    }
    
    /**
     * 删除设备下的所有通道记录
     * 
     * @param 	deviceId
     * 			设备ID
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean deleteByDevice(int deviceId) {
        // Unlike deleteAll, this returns true whenever delete does not throw, even when the device
        // had no rows; only an exception yields false.
        boolean result 	= true;
        String  table  	= "outputchaninfo";
        String  where  	= "nDeviceID=?";
        // The device id goes in as a bound argument rather than being spliced into the where text.
        String[] args	= {String.valueOf(deviceId)};
        
        // 启动SQL事务处理机制，此机制将成批SQL语句转换成SQL事务
        database.beginTransaction();
        try {
            database.delete(table, where, args);
            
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
     * 加载设备的输出通道信息
     * 
     * @param 	dev - 设备对象
     * 
     * @return 	无
     */
    public void loadChannels(Device dev) {
        // dev must not be null, since its id builds the filter. The device's channel list is
        // replaced with the rows read here, so a device with no stored rows ends up with an empty
        // list, while a failed query leaves its old list in place.
        OutputChannel chanInfo;
        ArrayList<OutputChannel> chans 	= new ArrayList<OutputChannel>();
        String  table 		= "outputchaninfo";
        // The device's id is matched against nDeviceID, the same value saveChannels writes.
        String  select 		= "nDeviceID=" + dev.getId();
        Cursor  cursor;
        
        try {
            cursor = database.query(table, columns, select, null, null, null, null);
        } catch(SQLiteException e) {
            e.printStackTrace();
            return;
        }
        if (cursor.moveToFirst()) {
            do {
                int sortKey 		= cursor.getInt(0);
                // Index 1 is nDeviceID, as in getChannel, loadAll and loadByUser.
                int deviceId 		= cursor.getInt(1);
                int chanNo 			= cursor.getInt(2);
                String chanName 	= cursor.getString(3);
                int startChan		= cursor.getInt(4);
                int chanType		= cursor.getInt(5);
                
                // 新建一个输出通道对象
                chanInfo = new OutputChannel();
                chanInfo.setId(sortKey);
                chanInfo.setDeviceId(deviceId);
                chanInfo.setChanNo(chanNo);
                chanInfo.setChanName(chanName);
                chanInfo.setType(chanType);
                chanInfo.setStartNo(startChan);
                // Only this loader links each channel back to its device; getChannel, loadAll and
                // loadByUser leave that link unset.
                chanInfo.setDevice(dev);
                
                // 添加到通道列表
                chans.add(chanInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        // 添加到设备中
        dev.setOutputChannels(chans);
    }
    
    /**
     * 根据编号获取设备的ID
     * 
     * @param 	chanId
     * 			通道ID
     * 
     * @return 指定通道的设备ID
     */
    public int getDeviceIdByChan(int chanId) {
        // Returns the nDeviceID of the first row whose nOutputChanID equals chanId, or 0 when no
        // row matches or the query throws, so a stored device id of 0 cannot be told apart from a
        // miss.
        String  table 		= "outputchaninfo";
        String  where 		= "nOutputChanID=" + chanId;
        int 	sortKey 	= 0;
        Cursor  cursor;
        
        // 执行对指定通道编号查询操作
        try {
            cursor = database.query(table, columns, where, null, null, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return 0;
        }
        if (cursor.moveToFirst()) {
            // Here sortKey takes index 1, nDeviceID, not index 0 as in the loaders.
            sortKey = cursor.getInt(1);
        }
        cursor.close();
        
        // 返回设备ID
        return sortKey;
    }
    
    /**
     * 获取输出通道信息
     * 
     * @param 	chanId
     * 			输出通道ID
     * @return 	返回指定通道记录的通道对象
     */
    public OutputChannel getChannel(int chanId) {
        // Returns a new OutputChannel built from the first row whose nOutputChanID equals chanId,
        // or null when none matches or the query throws; the result carries the device id but no
        // Device reference.
        OutputChannel chan 	= null;
        String  table 	= "outputchaninfo";
        String  where 	= "nOutputChanID=" + chanId;
        Cursor  cursor;
        
        // 执行对指定ID的查询操作
        try {
            cursor = database.query(table, columns, where, null, null, null, null);
        } catch(SQLiteException e) {
            e.printStackTrace();
            return null;
        }
        if (cursor.moveToFirst()) {
            // 输出通道ID
            int 	sortKey		= cursor.getInt(0);
            // 所属设备ID
            int 	deviceId 	= cursor.getInt(1);
            // 输出通道编号
            int 	chanNo 		= cursor.getInt(2);
            // 输出通道名称
            String 	chanName 	= cursor.getString(3);
            // 输出启始通道
            int 	startChan 	= cursor.getInt(4);
            // 输出通道类型
            int 	chanType 	= cursor.getInt(5);
            
            // 构建输出通道对象
            chan 	= new OutputChannel();
            chan.setId(sortKey);
            chan.setDeviceId(deviceId);
            chan.setChanNo(chanNo);
            chan.setChanName(chanName);
            chan.setStartNo(startChan);
            chan.setType(chanType);
        }
        
        // 关闭游标，返回查询结果
        cursor.close();
        return chan;
    }
    
    /**
     * 加载数据库中的输出通道
     * 
     * @param 	channels - 通道列表（返回参数）
     * 
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean loadAll(ArrayList<OutputChannel> channels) {
        // Rows are appended to channels without clearing it first, so a non-empty list keeps its
        // old entries and may end up holding a channel twice. Returns false only when the query
        // throws; an empty table still gives true.
        OutputChannel chanInfo;
        String  table  	= "outputchaninfo";
        Cursor  cursor;
        try {
            cursor = database.query(table, columns, null, null, null, null, null);
        } catch(SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        if (cursor.moveToFirst()) {
            do {
                // 输出通道ID
                int 	sortKey 	= cursor.getInt(0);
                // 所属设备ID
                int 	deviceId 	= cursor.getInt(1);
                // 输出通道编号
                int 	chanNo 		= cursor.getInt(2);
                // 输出通道名称
                String 	chanName 	= cursor.getString(3);
                // 输出启始通道
                int		startChan 	= cursor.getInt(4);
                // 输出通道类型
                int		chanType 	= cursor.getInt(5);
                
                // 新建一个输出通道对象
                chanInfo = new OutputChannel();
                chanInfo.setId(sortKey);
                chanInfo.setDeviceId(deviceId);
                chanInfo.setChanNo(chanNo);
                chanInfo.setChanName(chanName);
                chanInfo.setStartNo(startChan);
                chanInfo.setType(chanType);
                // 添加到通道列表
                channels.add(chanInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return true;
    }

    /**
     * 加载指定用户的输出通道
     * 
     * @param 	channels - 通道列表（返回参数）
     * @param 	userId - 用户ID
     * 
     * @return 	true - 成功
     * 			false - 失败
     */
    public boolean loadByUser(ArrayList<OutputChannel> channels, int userId) {
        OutputChannel chanInfo;
        // The inner join keeps only channels that have a useroutputchanmap row for userId, and a
        // channel mapped twice to the same user comes back twice. Reading indexes 0 to 5 assumes
        // that outputchaninfo.* yields its columns in the same order as the columns array. Like
        // loadAll, this appends to channels.
        String sql = "select outputchaninfo.* from outputchaninfo inner join useroutputchanmap on " +
                "outputchaninfo.nOutputChanID=useroutputchanmap.nChanID where useroutputchanmap.nUserID=" + userId;
        
        Cursor  cursor;
        try {
            cursor = database.rawQuery(sql, null);
        } catch(SQLiteException e) {
            e.printStackTrace();
            return false;
        }
        if (cursor.moveToFirst()) {
            do {
                // 输出通道ID
                int 	sortKey 	= cursor.getInt(0);
                // 所属设备ID
                int 	deviceId 	= cursor.getInt(1);
                // 输出通道编号
                int 	chanNo 		= cursor.getInt(2);
                // 输出通道名称
                String 	chanName 	= cursor.getString(3);
                // 输出启始通道
                int		startChan 	= cursor.getInt(4);
                // 输出通道类型
                int		chanType 	= cursor.getInt(5);
                
                // 新建一个输出通道对象
                chanInfo = new OutputChannel();
                chanInfo.setId(sortKey);
                chanInfo.setDeviceId(deviceId);
                chanInfo.setChanNo(chanNo);
                chanInfo.setChanName(chanName);
                chanInfo.setStartNo(startChan);
                chanInfo.setType(chanType);
                // 添加到通道列表
                channels.add(chanInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return true;
    }
}
