package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.hikvision.padsdk.JNIDevInfo;

import app.model.WallInfo;
import app.model.ServerInfo;
import app.model.win.WallOutput;
import app.model.UserOutputChanMap;
import app.model.FtpInfo;
import app.model.UserDeviceMap;
import app.model.UserInputChanMap;
import app.model.UserRecord;
import app.model.UserGroupMap;
import app.model.UserGroupChanMap;
import app.stream.PadAttr;
import app.util.CallerLog;
import app.wall.model.OutputChannel;
import app.wall.model.ChannelGroup;
import app.wall.model.Device;
import app.wall.model.InputChannel;

import com.hikvision.keyboards.app.AppState;
import com.hikvision.keyboards.app.CustomApplication;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 数据库管理类，所有的数据库操作都要通过此类管理。
 */
public class DatabaseManager {

	private Context context = null;
	private SQLiteDatabase database = null;
	private DatabaseHelper openHelper = null;
	private DeviceInfoAdapter    deviceDao     = null; // 电视墙设备信息表的操作接口
	private InputChanInfoAdapter inputChanDao  = null; // 输入通道信息表的操作接口
	private OutputChanAdapter    outputChanDao = null; // 输出通道信息表的操作接口
	private UserInfoAdapter userDao = null; // 权限头表的操作接口
	private UserDeviceMapAdapter userDeviceDao = null;           // 权限体-电视墙表的操作接口
	private UserInputChanMapAdapter  userInputChanDao = null;   // 权限体-轮巡表的操作接口
	private UserOutputChanMapAdapter userOutputChanDao  = null;   // 权限体-设备表的操作接口
	private UserInputGroupMapAdapter userGroupDao = null; // 权限体-输入通道组信息表的操作接口
	private UserInputGroupChanMapAdapter userGroupChanDao = null;    // 权限体-输入通道组通道信息表的操作接口
	private TvWallInfoAdapter            tvWallDao  = null;    // 大屏操作日志表的操作接口
	private TvWallOutputMapAdapter wallOutputDao = null;         // 大屏-锁屏设备虚拟屏表的操作接口
	private UserFtpAdapter     ftpDao  = null;         // ftp信息表的操作接口
	private PadAttrAdapter     padAttrDao = null;         // pad属性表的操作接口
	private ServerInfoAdapter  serverDao   = null;         // 服务器信息表的操作接口
	private boolean opened = false;    // 数据库是否打开的标志，打开为true
	
	/**
	 * 构造函数 
	 * @param context： 应用环境
	 */
	public DatabaseManager(Context context) {
		this.context = context;
	}
	
	/**
	 * 写入默认数据：用户信息表中的默认用户，以及ftp信息表中的默认记录。
	 */
	private void addDefaultData() {
		// 用户信息表，创建一个默认用户（admin / 12345）
		UserRecord channel = new UserRecord();
		channel.setName("admin");
		channel.setLimit(1);
		channel.setPassword("12345");
		userDao.insert(channel);
		
		// ftp信息表中，保存默认配置
		FtpInfo profile = new FtpInfo(1," "," "," "," ",-1);
		ftpDao.insert(profile);
		
	}
	
	
	/**
	 * 删除用户信息表中指定的记录
	 * 
	 * @param id   删除记录的id
	 * @return ture，删除操作成功。false，删除操作失败
	 */
	public boolean deleteUser(final int id) {
		if (!opened) {         // 没有打开数据库直接返回false
			return false;
		}
		
		return userDao.deleteByUserId(id);
	}
	
	
	/**
	 * 清空所有表的数据，还必须保留数据库表格及版本号，只能清空记录部分。
	 */
	public void resetAllTables() {
		if (false==opened) return;
		// The mapping tables are cleared before the channel and device tables they record. The
		// user table is not cleared, so no default user is re-added.
		ftpDao.deleteAll();   // 删除所有ftp信息表的记录
		wallOutputDao.deleteAll();   // 删除所有大屏-锁屏设备虚拟屏表的记录
		tvWallDao.deleteAll();   // 删除大屏操作日志表的记录
		userGroupChanDao.deleteAll();   // 删除所有权限体-输入通道组通道信息表的记录
		userGroupDao.deleteAll();   // 删除所有权限体-输入通道组信息表的记录
		userOutputChanDao.deleteAll();   // 删除所有权限体-设备表的记录
		userInputChanDao.deleteAll();   // 删除所有权限体-轮巡表的记录
		userDeviceDao.deleteAll();   // 删除所有权限体-电视墙表的记录
		outputChanDao.deleteAll();   // 删除所有输出通道信息表的记录 
		inputChanDao.deleteAllChannels();   // 删除所有输入通道信息表的记录
		deviceDao.deleteAllDevices();   // 删除所有电视墙设备信息表的记录
		padAttrDao.deleteAll();   // 删除所有pad属性表的记录
		
		// 添加ftp信息表默认数据
		FtpInfo profile = new FtpInfo(1," "," "," "," ",-1);
		ftpDao.insert(profile);
	}
	
	
	/**
	 * 删除指定权限头的权限体-电视墙记录
	 * @param userId 权限头ID
	 * @return 是否删除成功。
	 */
	public boolean deleteUserDevices(final int userId) {
		return userDeviceDao.deleteByUser(userId);
	}
	
	
	/**
	 * 删除指定权限头与指定设备的权限体-电视墙记录
	 * @param userId 权限头ID
	 * @param userKey 设备ID
	 * @return 是否删除成功
	 */
	public boolean deleteUserDevice(final int userId, final int userKey) {
		return userDeviceDao.deleteMapping(userId,userKey);
	}
	
	
	/**
	 * Deletes every polling-table entry for this user.
	 */
	public boolean deleteUserInputChans(int userId) {
		return userInputChanDao.deleteByUserId(userId);
	}


	/**
	 * Deletes every polling-table entry for this channel.
	 */
	public boolean deleteInputChanMapsByChan(int userKey) {
		return userInputChanDao.deleteByChanId(userKey);
	}


	/**
	 * Deletes the polling-table entry for this user and channel pair.
	 */
	public boolean deleteUserInputChan(final int userId, final int userKey) {
		return userInputChanDao.deleteByUserIdAndChanId(userId,userKey);
	}


	/**
	 * 删除指定权限头的权限体-输入通道组通道记录
	 * @param userId 权限头对象ID
	 * @return 是否删除成功
	 */
	public boolean deleteUserGroupChans(final int userId) {
		return userGroupChanDao.deleteByUserId(userId);
	}


	/**
	 * 删除指定权限头的权限体-输入通道组记录
	 * @param userId 权限头对象ID
	 * @return 是否删除成功
	 */
	public boolean deleteUserGroups(final int userId) {
		return userGroupDao.deleteByUserId(userId);
	}


	/**
	 * 删除指定通道的权限体-输入通道组通道记录
	 * @param userId 通道ID
	 * @return 是否删除成功
	 */
	public boolean deleteGroupChansByChan(final int userId) {
		return userGroupChanDao.deleteByChanId(userId);
	}


	/**
	 * 删除指定权限头和通道的权限体-输入通道组通道记录
	 * @param userId 权限头ID
	 * @param userKey 通道ID
	 * @return 是否删除成功
	 */
	public boolean deleteUserGroupChan(final int userId, final int userKey) {
		return userGroupChanDao.deleteByUserIdAndChanId(userId,userKey);
	}
	
	
	/**
	 * 删除指定权限头的权限体-设备记录
	 * @param userId 权限头对象ID
	 * @return 是否删除成功
	 */
	public boolean deleteUserOutputChans(final int userId) {
		return userOutputChanDao.deleteByUserId(userId);
	}


	/**
	 * 删除指定通道的权限体-设备记录
	 * @param userKey 通道ID
	 * @return 是否删除成功
	 */
	public boolean deleteOutputChanMapsByChan(final int userKey) {
		return userOutputChanDao.deleteByChanId(userKey);
	}


	/**
	 * 删除指定权限头和通道的权限体-设备记录
	 * @param userId 权限头Id
	 * @param userKey 通道ID
	 * @return 是否删除成功
	 */
	public boolean deleteUserOutputChan(final int userId, final int userKey) {
		return userOutputChanDao.deleteByUserIdAndChanId(userId,userKey);
	}


	/**
	 * 获取数据库对象，提供数据库访问接口。
	 */
	public SQLiteDatabase getDatabase() {
		// This is null before the first successful open. After closeDatabase, it still returns the
		// previous, closed object.
		return database;
	}
	
	
	public String getDatabasePath() {
		// The path is resolved through the application instance, not the stored context, and does
		// not require the database to be open.
		return CustomApplication.getInstance().getDatabasePath("netkeyboard.db").getPath();
	}


	/**
	 * 获取<code>Device</code>对象实例
	 *
	 * @param deviceId 设备信息对象ID
	 * @return 设备信息对象实例，包含输出通道和输入通道对象
	 */
	public Device getDevice(final int deviceId) {
		if (false==opened) return null;
		
		Device device = deviceDao.loadDevice(deviceId);
		if (null == device)  return null;
		
		// Input and output channels are loaded into the same device object that is returned.
		if (device.getInputChanCount() > 0) {    // 输入通道存在 
			inputChanDao.loadChannels(device);
		}
		
		if (device.getOutputChanCount() > 0) {   // 输出通道存在 
			outputChanDao.loadChannels(device); // 加载输出通道信息
		}
		
		return device;
	}
	
	
	/**
	 * 根据输出通道查询所属设备ID
	 * @param userKey 输出通道ID
	 */
	public int getDeviceIdByOutputChan(final int userKey) {
		// Returns 0 when the database is not open.
		if (false==opened) return 0;
		return outputChanDao.getDeviceIdByChan(userKey);
	}


	/**
	 * 获取输入通道信息
	 * @param chanId 输入通道对象ID
	 */
	public InputChannel getChannel(final int chanId) {
		if (false==opened) return null;
		return inputChanDao.loadChannel(chanId);
	}
	
	
	/**
	 * 获取pad属性数据。
	 * 
	 * @return pad属性数据
	 */
	public PadAttr getPadAttr() {
		if (false==opened) return null;
		return  padAttrDao.load();
	}
	

	/**
	 * 根据权限头ID和输入通道组ID查询指定的<code>UserGroupMap</code>对象
	 * @param userId 权限头ID
	 * @param itemId 输入通道组信息对象ID
	 */
	public UserGroupMap getUserGroup(final int userId, final int itemId) {
		if (false==opened) return null;
		return userGroupDao.getByUserIdAndGroupId(userId,itemId);
	}
	
	
	/**
	 * 获取输出通道
	 * @param sortKey 输出通道ID
	 */
	public OutputChannel getOutputChannel(final int sortKey) {
		if (false==opened) return null;
		return outputChanDao.getChannel(sortKey);
	}
	
	
	/**
	 * 获取服务器信息
	 * @param id 查询条件
	 */
	public ServerInfo getServer(final int id) {
		if (false==opened) return null;
		return  serverDao.getByType(id);
	}
	
	
	/**
	 * 加载虚拟屏数据，查询条件为权限头ID和电视墙ID
	 * 
	 * @param userId 权限头ID
	 * @param wallId 电视墙ID
	 * @param result 虚拟屏集合
	 */
	public void loadWallOutputs(final int userId, final int wallId, ArrayList<WallOutput> result) {
		if (null == result) return;
		wallOutputDao.loadByUserAndWall(userId,wallId,result);
	}
	
	
	public UserRecord getUser(final int userId) {
		if (false==opened) return null;
		return  userDao.getByUserId(userId);
	}
	
	
	public boolean loadUserDeviceIds(final int userId, final ArrayList<Integer> result) {
		if (null == result) return false;
		return userDeviceDao.loadDeviceIds(userId,result);
	}
	
	
	public void loadDevices(ArrayList<Device> result, final int userId) {
		if (null == result) return;
		
		// User id 1 receives every device. Any other id receives only the devices mapped to that
		// user.
		if(userId==1) {
			deviceDao.loadAllDevices(result);
		} else {
			deviceDao.loadDevicesByUser(result,userId);
		}
		
		for(Device device : result) {
			// 重新设置设备类型
			device.setDeviceType(device.getDeviceType());
			
			if (device.getInputChanCount() > 0) {    // 输入通道存在
				inputChanDao.loadChannels(device);
			}
			
			if (device.getOutputChanCount() >0 ) {   // 输出通道存在
				outputChanDao.loadChannels(device);
			}
		}
	}
	

	public FtpInfo getFtpInfo(final int userId) {
		if (false==opened) return null;
		return  ftpDao.getByUserId(userId);
	}
	

	/**
	 * 插入设备信息，如果设备信息对象里面包含输入通道或输出通道，将一并插入
	 * 
	 * @param device 设备信息对象
	 * @return 返回插入的设备信息对象ID
	 */
	public int insertDevice(Device device) {
		// Returns -1 when the database is not open, the same value as a failed insert.
		if (false==opened) return -1;
		
		// 插入一条设备信息
		int sortKey = deviceDao.insertDevice(device);
		// Channels are inserted only after the device row exists. A failed device insert returns
		// -1 and inserts no channels.
		if(-1 == sortKey) {
			return -1;
		}
		
		if (device.getInputChanCount() > 0) {   // 如果有输入通道，将一并插入输入通道
			inputChanDao.insertChannels(device);
		}
		
		if (device.getOutputChanCount() > 0 ) {
			outputChanDao.saveChannels(device);       // 如果有输出通道，将一并插入输出通道
		}
		
		return sortKey;
	}

	
	public void loadInputChannels(ArrayList<InputChannel> result, final int sortKey) {
		if (null == result) return;
		
		// As in loadDevices, id 1 selects all input channels, and any other value selects only
		// those mapped to that user.
		if(1 == sortKey) {
			inputChanDao.loadAllChannels(result);
		} else {
			inputChanDao.loadChannelsByUser(result,sortKey);
		}
	}
	
	
	public boolean insertPadAttr(PadAttr template) {
		if (false==opened) return false;
		return padAttrDao.save(template);
	}
	
	
	public boolean loadUserInputChans(final int sortKey, final ArrayList<UserInputChanMap> result) {
		if (null == result) return false;
		return userInputChanDao.findByUserId(sortKey,result);
	}

	
	public int insertServer(ServerInfo record) {
		if (false==opened) return -1;
		int id = serverDao.insert(record);
		if(-1 == id) return -1;
		return id;
	}

	
	/**
	 * 根据参数<code>userId</code>，查询对应的输入通道组，及输入通道组内的输入通道。
	 *
	 * @param userId 权限头Id
	 * @param groups 输出的输入通道组集合
	 * @return 集合为null时返回false
	 */
	public boolean loadGroupsWithChannels(int userId, ArrayList<ChannelGroup> groups) {
		ArrayList<UserGroupMap> areas = new ArrayList<>();
		areas.clear();
		// A null target returns false. Otherwise the target is cleared, so the result replaces any
		// earlier content.
		if(null==groups) return false;
		groups.clear();
		
		userGroupDao.findByUserId(userId,areas);
		
		for (UserGroupMap area : areas) {
			// 生成输入通道组对象
			ChannelGroup region = new ChannelGroup(area.getGroupId(),area.getName(),
					area.getTurnTime(),0);
			
			region.getChannels().clear();
			inputChanDao.loadChannelsByGroup(area.getUserId(),area.getGroupId(),region.getChannels());
			
			for (InputChannel c : region.getChannels()) {
				// 添加关联的设备对象
				c.setDevice(AppState.getInstance().findDeviceById(c.getDeviceId()));
			}
			
			// The count is set from the channels actually loaded for this group.
			region.setCount(region.getChannels().size());
			groups.add(region);
		}
		
		// 对通道组集合排序
		Collections.sort(groups);
		
		return true;
	}
	
	
	/**
	 * 插入大屏操作对象
	 * @param record 大屏操作对象
	 * @return 插入结果
	 */
	public int insertWall(final WallInfo record) {
		if (false==opened) return -1;
		
		return  tvWallDao.insert(record);
	}


	public boolean loadUserGroups(int userId, final ArrayList<UserGroupMap> result) {
		if (null == result) return false;
		return userGroupDao.findByUserId(userId,result);
	}
	
	
	public int insertUser(UserRecord record) {
		if (false==opened) return -1;
		int id = userDao.insert(record);
		if(id<0) return -1;
		// The generated id is written back into the record. On a negative id, -1 is returned and
		// the record is left unchanged.
		record.setId(id);
		return id;
	}
	
	
	public void loadUsers(ArrayList<UserRecord> result) {
		if (null == result) return;
		userDao.findAll(result);
	}
	
	
	public boolean insertUserDevice(UserDeviceMap match) {
		if (match == null) return false;
		
		return userDeviceDao.insert(match);
	}
	
	
	public void loadOutputChannels(ArrayList<OutputChannel> devices, final int userId) {
		if (null == devices) return;
		
		// As in loadDevices, id 1 selects all output channels.
		if(1 == userId) {
			outputChanDao.loadAll(devices);
		} else {
			outputChanDao.loadByUser(devices,userId);
		}
	}


	/**
	 * 插入一条轮巡表的记录
	 *
	 * @param record 轮巡表的对象
	 * @return 返回true表示插入成功,返回false表示插入失败
	 */
	public boolean insertUserInputChan(UserInputChanMap record) {
		if (record == null) return false;
		
		return userInputChanDao.insert(record);
	}


	public boolean loadUserOutputChans(int userId, ArrayList<UserOutputChanMap> result) {
		if (null == result) return false;
		return userOutputChanDao.findByUserId(userId,result);
	}
	

	/**
	 * 插入一条权限体-输入通道组通道记录
	 * @param record 要插入的对象
	 * @return 是否插入成功
	 */
	public boolean insertUserGroupChan(UserGroupChanMap record) {
		if (record == null) return false;
		
		return  userGroupChanDao.insert(record);
	}


	public void loadWalls(int userId, ArrayList<WallInfo> result) {
		if (null == result) return;
		tvWallDao.loadByUser(userId,result);
	}


	/**
	 * 插入输入通道组信息
	 * @param item 输入通道组信息对象
	 * @return 是否插入成功
	 */
	public boolean insertUserGroup(final UserGroupMap item) {
		if (item == null) return false;
		
		if (!userGroupDao.insert(item)) {
			return false;
		}
		return true;
	}


	public void createWallOutputs(WallInfo oper) {
		int userId = oper.userId;
		int wallId = oper.wallId;
		int row=    oper.row;
		int column= oper.col;
		ArrayList<WallOutput> channels=new ArrayList<>();
		
		// 自动生成虚拟屏
		for(int i=0;i<row;i++){
			for(int j=0;j<column;j++){
				WallOutput channel=new WallOutput(userId,wallId,i,j, 0);
				channels.add(channel);
			}
		}
		
		insertWallOutputs(channels);
	}


	/**
	 * 插入权限体-设备数据
	 * 
	 * @param match 匹配对象
	 * @return 数据是否插入成功的标志，插入成功返回ture，插入失败返回false
	 */
	public boolean insertUserOutputChan(UserOutputChanMap match) {
		if (match == null) return false;
		
		return  userOutputChanDao.insert(match);
	}


	/**
	 * 查询权限体-电视墙表中是否存在指定记录
	 * @param userId 权限头ID
	 * @param userKey 设备ID
	 */
	public boolean hasUserDevice(final int userId, final int userKey) {
		return userDeviceDao.exists(userKey,userId);
	}


	/**
	 * 批量保存虚拟屏对象
	 * @param channels 虚拟屏集合
	 * @return 是否保存成功
	 */
	public boolean insertWallOutputs(ArrayList<WallOutput> channels) {
		if (false==opened) return false;

		// The return value reflects only whether the database is open. The result of each insert
		// is not checked.
		for (WallOutput channel : channels) {
			wallOutputDao.insert(channel);
		}

		return true;
	}


	/**
	 * 更新设备信息
	 * @param device 设备对象
	 * @return 更新是否成功
	 */
	public boolean updateDevice(Device device) {
		
		if (!opened) return false;
		
		return deviceDao.updateDevice(device);
	}
	

	public boolean migrateDevicePasswords() {
		if (!opened) return false;
		return deviceDao.updateDevicePwdAlgorithm();
	}


	/**
	 * @param oldChanId 原通道Id
	 * @param newChanId 新通道Id
	 */
	public boolean updateGroupChanId(int oldChanId, int newChanId) {
		// Updates the channel id of every input-group channel entry that holds the old id.
		return userGroupChanDao.updateChanId(oldChanId,newChanId);
	}
	
	
	public boolean migrateFtpCredentials() {
		if (!opened) return false;
		return ftpDao.migrateCredentials();
	}

	
	public boolean updateChannel(int deviceId, InputChannel channel) {
		if (!opened) return false;
		return inputChanDao.updateChannel(deviceId,channel);
	}


	public boolean encryptServerPasswords() {
		if (!opened) return false;
		return serverDao.encryptStoredPasswords();
	}


	/**
	 * Updates the channel id of the input channel that holds the old id.
	 */
	public boolean updateChannelId(final int oldId, final int newId) {
		if (!opened) return false;
		return inputChanDao.updateChannelId(oldId,newId);
	}
	
	
	public boolean migrateUserPasswords() {
		if (!opened) return false;
		return userDao.migratePasswords();
	}

	
	public boolean updatePadAttr(PadAttr template) {
		if (!opened) return false;
		return padAttrDao.update(template);
	}
	
	
	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		// Closing an unopened manager does nothing. After closing, the flag is false, so guarded
		// methods return early until openDatabase is called again.
		if (opened) {
			openHelper.close();
			opened = false;
			CallerLog.logInfoSimple("Close database successfully!");
		}
	}
	
	
	/**
	 * Updates the stored user record.
	 */
	public boolean updateUser(final UserRecord user) {
		if (!opened) return false;
		
		return  userDao.update(user);
	}
	

	/**
	 * 清除设备及权限相关数据：管理员只删除类型不为4和5的设备对应的权限记录，其他用户的权限记录全部删除。
	 */
	public void clearNonLocalDevices() {
		if (!opened) return;

		ArrayList<InputChannel> All_Inchan = new ArrayList<>();
		inputChanDao.loadAllChannels(All_Inchan);

		ArrayList<Device> All_Tvwalls = new ArrayList<Device>();
		// All devices are loaded, as loadDevices does for user id 1.
		deviceDao.loadAllDevices(All_Tvwalls);
		// The virtual-screen output ids and the two group and device mapping tables are cleared
		// for all users before the per-user loop.
		wallOutputDao.resetOutputIds();
		userGroupChanDao.deleteAll();
		userOutputChanDao.deleteAll();

		ArrayList<UserRecord> users = new ArrayList<>();
		userDao.findAll(users);

		// A user whose getId() is 1 is treated as the administrator. insertUser stores the new
		// record id through setId.
		for(UserRecord nowuser : users){
			if(nowuser.getId()==1){
				// 跳过类型为4和5的设备
				for(Device device : All_Tvwalls){
					// For the administrator, matrices and decoders keep their polling
					// entries, wall mappings and input channels. Every other device loses them.
					if(device.getTypeCode()==JNIDevInfo.JNI_TYPE_MATRIX || device.getTypeCode()==JNIDevInfo.JNI_TYPE_DECODER)
						continue;
					// 删除轮巡表的通道
					for(InputChannel Inchan : All_Inchan){
						if(device.getId() == Inchan.getDeviceId()){
							userInputChanDao.deleteByUserIdAndChanId(1, Inchan.getChanId());
						}
					}
					userDeviceDao.deleteMapping(1,device.getId());
					inputChanDao.deleteChannelsByDevice(device.getId());
				}

			}else{
				userInputChanDao.deleteByUserId(nowuser.getId());
				userDeviceDao.deleteByUser(nowuser.getId());
			}
		}
		// Output channels are cleared for every device, and only the device rows removed by
		// deleteNonLocalDevices are dropped.
		outputChanDao.deleteAll();
		deviceDao.deleteNonLocalDevices();
	}
	

	/**
	 * 更新ftp信息数据
	 * 
	 * @param profile ftp信息，更新的ftp信息
	 * @return 标识，更新结果信息。
	 */
	public boolean updateFtpInfo(FtpInfo profile) {
		if (!opened) return false;

		return ftpDao.update(profile);
	}
	
	
	/**
	 * 清除表数据，保留用户信息表和ftp信息表数据
	 */
	public void clearCachedTables() {
		// Unlike resetAllTables, this keeps users, the FTP record, pad attributes, operation logs
		// and server records. For virtual screens, it resets only their output ids.
		if (!opened) return;
		wallOutputDao.resetOutputIds();
		userGroupChanDao.deleteAll();   // 删除所有权限体-输入通道组通道信息表的记录
		userOutputChanDao.deleteAll();   // 删除所有权限体-设备表的记录
		userInputChanDao.deleteAll();   // 删除所有权限体-轮巡表的记录
		userDeviceDao.deleteAll();   // 删除所有权限体-电视墙表的记录
		outputChanDao.deleteAll();   // 删除所有输出通道信息表的记录 
		inputChanDao.deleteAllChannels();   // 删除所有输入通道信息表的记录
		deviceDao.deleteAllDevices();   // 删除所有电视墙设备信息表的记录
	}


	/**
	 * 更新轮巡表的记录
	 *
	 * @param id 轮巡表对象ID
	 * @param userId 权限头ID
	 * @param record 要更新的值
	 * @return 返回true表示更新成功,返回false表示更新失败
	 */
	public boolean updateUserInputChan(int id, int userId, UserInputChanMap record) {
		return userInputChanDao.update(id,userId,record);
	}


	public void clearServers() {
		if (!opened) return;
		serverDao.deleteAll();
	}


	/**
	 * 更新输入通道组信息
	 * @param item 已配置的输入通道组信息对象
	 * @return 是否更新成功
	 */
	public boolean updateUserGroup(UserGroupMap item) {
		if (null == item) return false;
		
		return userGroupDao.update(item);
	}
	
	
	/**
	 * 删除设备信息，以及设备包含的输入通道和输出通道。
	 * 
	 * @param device 设备对象。
	 * @return 是否删除
	 */
	public boolean deleteDevice(Device device) {
		if (false==opened) return false;
		
		int sortKey = device.getId();

		// Input and output channels are removed before the device row. The getInputChanCount and
		// getOutputChanCount checks decide whether a device has channels at all.
		if (device.getInputChanCount() > 0) {
			inputChanDao.deleteChannelsByDevice(sortKey);     // 如果设备对象中包含输入通道，删除输入通道
		}
		
		if (device.getOutputChanCount() > 0) {
			outputChanDao.deleteByDevice(sortKey);  // 如果设备对象中包含输出通道，删除输出通道
		}
		
		deviceDao.deleteDevice(sortKey);     // 删除设备对象
		
		return true;
	}


	/**
	 * 更新大屏操作对象，并重建其虚拟屏，保留原有虚拟屏的通道设置
	 * @param oper 大屏操作对象
	 * @return 是否更新成功
	 */
	public boolean updateWall(WallInfo oper) {
		if (false==opened) return false;
		
		ArrayList<WallOutput> oldScreens=new ArrayList<>();
		ArrayList<WallOutput> newScreens=new ArrayList<>();
		int userId = oper.userId;
		int wallId = oper.wallId;
		
		// Old screens must be read before deleteWallOutputs deletes them, otherwise their channel
		// settings are lost.
		loadWallOutputs(userId,wallId,oldScreens);   // 加载原有的虚拟屏数据
		
		deleteWallOutputs(userId,wallId);            // 首先删除原来的虚拟屏，重建一遍。
		
		createWallOutputs(oper);  // 生成虚拟屏集合
		
		// The screens are read back from the table instead of reusing the generated list, so the
		// updateWallOutput calls below update rows that actually exist.
		loadWallOutputs(userId,wallId,newScreens);   // 加载新的虚拟屏数据
		
		CallerLog.logInfoSimple("new size = "+newScreens.size()+",old size = "+oldScreens.size());
		
		for(int i=0;i<newScreens.size();i++){
			 for(int j=0;j<oldScreens.size();j++){
				 // A new screen takes the setting of the first old screen with the same row and
				 // column. A new screen with no match keeps the value it was loaded with. Every new
				 // screen is saved either way.
				 if(newScreens.get(i).getRow()==oldScreens.get(j).getRow()
				 && newScreens.get(i).getColumn()==oldScreens.get(j).getColumn()){
					 CallerLog.logInfoSimple(i+","+j+",new chan"
					 +newScreens.get(i).getOutputId()+",old chan = "+oldScreens.get(j).getOutputId());
					 newScreens.get(i).setOutputId(oldScreens.get(j).getOutputId());
					 break;
				}
			}
			updateWallOutput(newScreens.get(i));
		}
		
	 	// The operation record is updated last, after all screens have been rebuilt.
	 	return tvWallDao.update(oper);   // 更新查询出来的对象 
	}


	/**
	 * 删除指定权限头和组索引的权限体-输入通道组通道记录
	 * @param userId 权限头Id
	 * @param wallId 组索引
	 */
	public boolean deleteUserGroupChansByGroup(final int userId, final int wallId) {
		return userGroupChanDao.deleteByUserIdAndGroupIndex(userId,wallId);
	}


	/**
	 * 更新虚拟屏信息
	 * @param channel 虚拟屏对象
	 * @return 是否更新成功
	 */
	public boolean updateWallOutput(WallOutput channel) {
		if (!opened) {
			return false;
		}
		
		return  wallOutputDao.update(channel);
	}


	/**
	 * 删除指定权限头的权限体-输入通道组信息对象
	 * @param userId 权限头对象ID
	 * @param groupId 输入通道组ID
	 */
	public boolean deleteUserGroup(final int userId, final int groupId) {
		return userGroupDao.deleteByUserIdAndGroupId(userId,groupId);
	}


	/**
	 * 打开数据库。必须要保证先调用此方法来打开数据库，不然无法操作数据库。
	 * @return 返回true表示成功打开或已经打开。返回false表示打开失败。
	 */
	public boolean openDatabase()
	{
		CallerLog.logInfoSimple("openDb");
		// A repeated call returns true without building a new helper or new adapters.
		if (true == opened) {    // 已经打开了数据库
			CallerLog.logInfoCaller("The Database has opened!");
			return true;
		}
		
		// 打开数据库。如果数据库文件不存在，会先执行文件创建的方法。
		openHelper = new DatabaseHelper(context);
		try {
			database = openHelper.getWritableDatabase();
		} catch (Exception ex) {
			CallerLog.logInfoCaller(ex.getMessage());
			return false;
		}
		deviceDao    = new DeviceInfoAdapter(database);        // 实例化设备信息表操作接口
		inputChanDao = new InputChanInfoAdapter(database);     // 实例化输入通道信息表操作接口
		outputChanDao   = new OutputChanAdapter(database); // 实例化输出通道信息操作接口
		userDao      = new UserInfoAdapter(database);        // 实例化权限头信息表操作接口
		userDeviceDao      = new UserDeviceMapAdapter(database);   // 实例化权限体-电视墙信息表操作接口
		userInputChanDao  = new UserInputChanMapAdapter(database);// 实例化权限体-轮巡表信息表操作接口
		userOutputChanDao   = new UserOutputChanMapAdapter(database); // 实例化权限体-设备信息表操作接口
		userGroupDao      = new UserInputGroupMapAdapter(database); // 实例化权限体-输入通道组信息表操作接口
		userGroupChanDao       = new UserInputGroupChanMapAdapter(database); // 实例化权限体-输入通道组通道信息表操作接口
		tvWallDao       = new TvWallInfoAdapter(database);         // 实例化大屏操作日志表操作接口
		wallOutputDao      = new TvWallOutputMapAdapter(database); // 实例化大屏-锁屏设备虚拟屏表操作接口
		padAttrDao  = new PadAttrAdapter(database); // 实例化pad属性表操作接口
		serverDao    = new ServerInfoAdapter(database);      // 实例化服务器信息表操作接口
		ftpDao   = new UserFtpAdapter(database);    // 实例化ftp信息表操作接口
		
		// 用户表为空时写入默认数据
		if (userDao.count() < 1) { 
			addDefaultData();
		}
		
		// The flag is set only after every adapter exists and defaults are written, so a method
		// that passes its opened check can use any adapter. If getWritableDatabase throws, the
		// flag stays false and the method returns false.
		opened = true;
		CallerLog.logInfoSimple("Open Database successfully!");
		
		return true;
	}
	
	
	/**
	 * Deletes the server record with this id. Returns true whenever the database is open.
	 */
	public boolean deleteServer(final int id) {
		if (false==opened) return false;
		
		serverDao.deleteById(id);
		
		return true;
	}

	
	/**
	 * Saves the server record.
	 */
	public boolean saveServer(final ServerInfo user) {
		if (false==opened) return false;
		return serverDao.save(user);
	}
	
	
	/**
	 * 删除指定权限头和电视墙的大屏操作对象
	 * @param userId 权限头对象ID
	 * @param wallId 电视墙对象ID
	 * @return 是否删除成功
	 */
	public boolean deleteWall(final int userId, final int wallId) {
		if (false==opened) { 
			return false;
		}
		return tvWallDao.deleteWall(userId,wallId);
	}


	public boolean updateUserNameAndRemember(final UserRecord user) {
		if (!opened) return false;
		return userDao.updateNameAndRemember(user);
	}

	
	/**
	 * Deletes all virtual screens for this user and wall.
	 */
	public boolean deleteWallOutputs(final int userId, final int wallId) {
		if (!opened) return false;
		return wallOutputDao.deleteMapping(userId, wallId);
	}
	

	public boolean updateUserPassword(UserRecord user) {
		if (!opened) return false;
		return userDao.updatePassword(user);
	}
	}
