/*
 * Holds process-wide application state in one lazily created instance: login, lock and debug
 * flags, wall sizes and wall descriptions, the in-memory lists of devices, input and output
 * channels, groups and users, and lazily built native and manager objects. Lookups scan those
 * lists in order and return the first match, or null or -1 when nothing matches. Wall lists, wall
 * outputs and FTP settings come from the DatabaseManager, so initStorage must run before
 * getChannelLists, getRecords or loadFtpInfo. findMatchingGroup resolves cycle entries to channel
 * ids through findChannelForInfo and then compares them with groups from findGroupByKey.
 * filterItems builds search results from the same lists.
 */
package com.hikvision.keyboards.app;

import android.content.Context;
import android.hikvision.asrsdk.JNISpeechRecognize;
import android.hikvision.padsdk.JNIBusiness;
import android.hikvision.padsdk.JNICycleInfo;
import android.hikvision.padsdk.JNIDevInfo;
import android.hikvision.padsdk.JNIDevObj;
import android.hikvision.padsdk.JNIGridInfo;

import app.database.DatabaseManager;
import app.model.WallInfo;
import app.live.play.ChanInfo;
import app.playback.PlaybackTimeSpan;
import app.model.FtpInfo;
import app.model.UserRecord;
import app.wall.model.OutputChannel;
import app.wall.model.ChannelGroup;
import app.wall.model.Device;
import app.wall.model.DeviceHolder;
import app.wall.model.InputChannel;
import app.model.win.WallOutput;
import app.preview.PlayParams;

import com.hikvision.keyboards.ui.live.WindowLayout;
import com.dradavel.hardlibrary.mtd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppState {

	/**
	 * Set by the first getInstance call and returned by every later call.
	 */
	private static AppState instance = null;
	private int wallHeight;
	private JNIBusiness businessSdk;

	private mtd hardware;
	private AppManager appManager;
	private JNISpeechRecognize speechRecognizer;

	private WindowLayout liveView;
	private ChanInfo fullScreenChan;
	private PlaybackTimeSpan previewState;

	private int pendingCommands = 0;
	private boolean connected;
	private boolean userLocked;
	private boolean adminLocked;
	private boolean voiceSaveEnabled;
	private boolean developShown = false;
	/**
	 * -1 means no user has been set; isAdmin compares this value with 1.
	 */
	private int userId = -1;
	private int webUserId = -1;
	private int wallWidth;
	private boolean adbEnabled = false;
	private boolean debugEnabled = false;
	private boolean busy;

	private boolean voiceControlEnabled = false;
	private String mcuFileName;
	private String userName;
	private String tmpDir;
	private String ismcServerIp;

	private long lockStartTime;

	private ArrayList<UserRecord> users = new ArrayList<UserRecord>();
	private ArrayList<Device> devices = new ArrayList<Device>();
	private ArrayList<InputChannel> channels = new ArrayList<InputChannel>();
	private ArrayList<InputChannel> cameraList = new ArrayList<InputChannel>();
	private ArrayList<OutputChannel> outputChannels = new ArrayList<OutputChannel>();
	private ArrayList<ChannelGroup> groups = new ArrayList<ChannelGroup>();
	private ArrayList<WallInfo> channelLists = new ArrayList<WallInfo>();

	private ArrayList<WallOutput> records = new ArrayList<WallOutput>();
	private WallInfo localWall = new WallInfo();
	private WallInfo ismcWall = new WallInfo();
	private WallInfo hcWall = new WallInfo();
	private WallInfo hikCentralWall = new WallInfo();
	private app.live.play.ChannelGroup primaryScreen;
	private app.live.play.ChannelGroup secondaryScreen;
	private JNIDevObj deviceObject;

	private PlayParams fullScreenParams;
	/**
	 * Failure counters keyed by string; getFailCount inserts 0 for a key it has not seen.
	 */
	private Map<String, Integer> failCounts = new HashMap<String, Integer>();
	/**
	 * Stays null until initStorage runs; getChannelLists uses it directly and getStorage returns
	 * it as is.
	 */
	private DatabaseManager storage = null;
	private WallManager wallManager;
	private FtpInfo ftpInfo;
	private int oemCode;
	/**
	 * -1 until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;
	private boolean autoRefresh = true;
	private List<JNIGridInfo> gridInfos = new ArrayList<JNIGridInfo>();

	private static DeviceHolder selectedDvr;

	/**
	 * Synchronized so that two threads making the first call at the same time both receive the
	 * same object.
	 */
	public static synchronized AppState getInstance() {
		if (instance == null) {
			instance = new AppState();
		}
		return instance;
	}

	public void addGridInfo(JNIGridInfo grid) {
		this.gridInfos.add(grid);
	}

	/**
	 * Returns the backing list itself, so changes made by callers change the shared state.
	 */
	public List<JNIGridInfo> getGridInfos() {
		return this.gridInfos;
	}

	public void clearGridInfos() {
		this.gridInfos.clear();
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

	public WallInfo getHcWall() {
		return this.hcWall;
	}

	public int getWallHeight() {
		return this.wallHeight;
	}

	public void setWallWidth(int wallWidth) {
		this.wallWidth = wallWidth;
	}

	public int getWallWidth() {
		return this.wallWidth;
	}

	public void setWallHeight(int wallHeight) {
		this.wallHeight = wallHeight;
	}

	public app.live.play.ChannelGroup getPrimaryScreen() {
		return this.primaryScreen;
	}

	public void setPrimaryScreen(app.live.play.ChannelGroup calibScreen) {
		this.primaryScreen = calibScreen;
	}

	public app.live.play.ChannelGroup getSecondaryScreen() {
		return this.secondaryScreen;
	}

	public void setSecondaryScreen(app.live.play.ChannelGroup calibScreen) {
		this.secondaryScreen = calibScreen;
	}

	public void setHcWall(WallInfo hcWall) {
		this.hcWall = hcWall;
	}

	public boolean isDevelopShown() {
		return this.developShown;
	}

	public void setDevelopShown(boolean developShown) {
		this.developShown = developShown;
	}

	public int getPendingCommands() {
		return this.pendingCommands;
	}

	public void setPendingCommands(int pendingCommands) {
		this.pendingCommands = pendingCommands;
	}

	/**
	 * Builds the DatabaseManager only on the first call; later calls keep that manager, ignore the
	 * new context and still return true.
	 */
	public boolean initStorage(Context context) {
		if (this.storage == null) {
			this.storage = new DatabaseManager(context);
		}
		return true;
	}

	public DeviceHolder getSelectedDvr() {
		return selectedDvr;
	}

	/**
	 * selectedDvr is static, so this sets the value for every AppState, not just this one.
	 */
	public void setSelectedDvr(DeviceHolder selectedDvr) {
		this.selectedDvr = selectedDvr;
	}

	public DatabaseManager getStorage() {
		return this.storage;
	}

	/**
	 * Like getBusiness, getHardware, getAppManager and getSpeechRecognizer, this builds its object
	 * on the first call and returns the same one afterwards.
	 */
	public WallManager getWallManager() {
		if (this.wallManager == null) {
			this.wallManager = new WallManager();
		}
		return this.wallManager;
	}

	public boolean isConnected() {
		return this.connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isUserLocked() {
		return this.userLocked;
	}

	public void setUserLocked(boolean userLocked) {
		this.userLocked = userLocked;
	}

	public boolean isAdminLocked() {
		return this.adminLocked;
	}

	public void setAdminLocked(boolean adminLocked) {
		this.adminLocked = adminLocked;
	}

	public boolean isVoiceSaveEnabled() {
		return this.voiceSaveEnabled;
	}

	public void setVoiceSaveEnabled(boolean voiceSaveEnabled) {
		this.voiceSaveEnabled = voiceSaveEnabled;
	}

	public int getWebUserId() {
		return this.webUserId;
	}

	public void setWebUserId(int webUserId) {
		this.webUserId = webUserId;
	}

	public boolean isAdbEnabled() {
		return this.adbEnabled;
	}

	public void setAdbEnabled(boolean adbEnabled) {
		this.adbEnabled = adbEnabled;
	}

	public boolean isDebugEnabled() {
		return this.debugEnabled;
	}

	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	public boolean isBusy() {
		return this.busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public JNIBusiness getBusiness() {
		if (this.businessSdk == null) {
			this.businessSdk = new JNIBusiness();
		}
		return this.businessSdk;
	}

	public mtd getHardware() {
		if (this.hardware == null) {
			this.hardware = new mtd();
		}
		return this.hardware;
	}

	public AppManager getAppManager() {
		if (this.appManager == null) {
			this.appManager = new AppManager();
		}
		return this.appManager;
	}

	public String getMcuFileName() {
		return this.mcuFileName;
	}

	public void setMcuFileName(String mcuFileName) {
		this.mcuFileName = mcuFileName;
	}

	public FtpInfo getFtpInfo() {
		return this.ftpInfo;
	}

	public void setFtpInfo(FtpInfo ftpInfo) {
		this.ftpInfo = ftpInfo;
	}

	/**
	 * Replaces ftpInfo with the stored record at idx; before initStorage, getStorage returns null
	 * and this throws NullPointerException.
	 */
	public void loadFtpInfo(int idx) {
		this.ftpInfo = getStorage().getFtpInfo(idx);
	}

	/**
	 * Returns the live list, as the other list getters below do.
	 */
	public ArrayList<UserRecord> getUsers() {
		return this.users;
	}

	/**
	 * Returns the first user whose id equals no, or null when none matches.
	 */
	public UserRecord findUserById(int no) {
		for (UserRecord item : this.users) {
			if (item.getId() == no) {
				return item;
			}
		}
		return null;
	}

	public ArrayList<Device> getDevices() {
		return this.devices;
	}

	public Device findDeviceById(int id) {
		for (Device dev : this.devices)
			if (dev.getId() == id)
				return dev;
		return null;
	}

	public ArrayList<InputChannel> getCameraList() {
		return this.cameraList;
	}

	/**
	 * Matches on chanNo, while findChannelById matches on chanId.
	 */
	public InputChannel findCameraById(int no) {
		for (InputChannel cam : getCameraList()) {
			if (cam.getChanNo() == no) {
				return cam;
			}
		}
		return null;
	}

	public ArrayList<InputChannel> getChannels() {
		return this.channels;
	}

	/**
	 * Returns the first channel whose chanId equals cameraId, or null.
	 */
	public InputChannel findChannelById(int cameraId) {
		for (InputChannel cam : getChannels())
			if (cam.getChanId() == cameraId)
				return cam;
		return null;
	}

	public ArrayList<OutputChannel> getOutputChannels() {
		return this.outputChannels;
	}

	public OutputChannel findOutputChannelById(int id) {
		for (OutputChannel chan : this.outputChannels)
			if (chan.getId() == id)
				return chan;
		return null;
	}

	public ArrayList<ChannelGroup> getGroups() {
		return this.groups;
	}

	public ChannelGroup findGroupById(int groupId) {
		for (ChannelGroup group : getGroups())
			if (group.getGroupId() == groupId)
				return group;
		return null;
	}

	// the group type is not used in the lookup
	public ChannelGroup findGroupByKey(int groupType, int groupId) {
		for (ChannelGroup group : getGroups())
			if (group.getGroupId() == groupId)
				return group;
		return null;
	}

	/**
	 * Clears and refills the single shared channelLists, so a list returned by an earlier call
	 * changes as well.
	 */
	public ArrayList<WallInfo> getChannelLists(int id) {
		this.channelLists.clear();
		this.storage.loadWalls(id, this.channelLists);
		return this.channelLists;
	}

	/**
	 * Passes the shared records list to the storage loader and returns that same list.
	 */
	public ArrayList<WallOutput> getRecords(int first, int second) {
		getStorage().loadWallOutputs(first, second, this.records);
		return this.records;
	}

	/**
	 * initEngine runs only once, when the recognizer is first created.
	 */
	public JNISpeechRecognize getSpeechRecognizer() {
		if (this.speechRecognizer == null) {
			this.speechRecognizer = new JNISpeechRecognize();
			this.speechRecognizer.initEngine();
		}
		return this.speechRecognizer;
	}

	/**
	 * userId starts at -1, so this is false until setUserId(1) is called.
	 */
	public boolean isAdmin() {
		return this.userId == 1;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setFullScreenChan(ChanInfo fullScreenChan) {
		this.fullScreenChan = fullScreenChan;
	}

	public ChanInfo getFullScreenChan() {
		return this.fullScreenChan;
	}

	public void setVoiceControlEnabled(boolean enabled) {
		this.voiceControlEnabled = enabled;
	}

	public boolean isVoiceControlEnabled() {
		return this.voiceControlEnabled;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Example: on an empty map, getFailCount("x") stores x→0 and returns 0; after putFailCount(3,
	 * "x") it returns 3.
	 */
	public int getFailCount(String key) {
		if (this.failCounts.get(key) == null) {
			this.failCounts.put(key, 0);
		}
		return this.failCounts.get(key);
	}

	public void putFailCount(int count, String key) {
		this.failCounts.put(key, count);
	}

	public void clearFailCounts() {
		this.failCounts.clear();
	}

	public WallInfo getIsmcWall() {
		return this.ismcWall;
	}

	public void setIsmcWall(WallInfo ismcWall) {
		this.ismcWall = ismcWall;
	}

	public WallInfo getLocalWall() {
		return this.localWall;
	}

	public void setLocalWall(WallInfo localWall) {
		this.localWall = localWall;
	}

	public WallInfo getHikCentralWall() {
		return this.hikCentralWall;
	}

	public void setHikCentralWall(WallInfo hikCentralWall) {
		this.hikCentralWall = hikCentralWall;
	}

	public long getLockStartTime() {
		return this.lockStartTime;
	}

	public void setLockStartTime(long lockStartTime) {
		this.lockStartTime = lockStartTime;
	}

	public String getIsmcServerIp() {
		return this.ismcServerIp;
	}

	public void setIsmcServerIp(String ismcServerIp) {
		this.ismcServerIp = ismcServerIp;
	}

	/**
	 * Switches the buzzer off before System.exit(0) ends the process, so nothing after this call
	 * runs.
	 */
	public void exitApp() {
		BuzzerAlarm.getInstance().setBuzzer(false);
		System.exit(0);
	}

	public String getTmpDir() {
		return this.tmpDir;
	}

	public void setTmpDir(String tmpDir) {
		this.tmpDir = tmpDir;
	}

	public void setFullScreenParams(PlayParams params) {
		this.fullScreenParams = params;
	}

	public PlayParams getFullScreenParams() {
		return this.fullScreenParams;
	}

	public void setDeviceObject(JNIDevObj devObj) {
		this.deviceObject = devObj;
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public JNIDevObj getDeviceObject() {
		return this.deviceObject;
	}

	public void setOemCode(int oemCode) {
		this.oemCode = oemCode;
	}

	public int getOemCode() {
		return this.oemCode;
	}

	/**
	 * Returns the id (1..16) of the first group whose channels are exactly the cycle's
	 * channels, ignoring order; returns -1 otherwise. Example: cycle entries resolving to ids {5,
	 * 9} match a group holding [9, 5].
	 */
	public int findMatchingGroup(JNICycleInfo cycle[]) {
		// Holds at most 64 resolved ids; one more positive entry makes the method return -1.
		int inputChan[] = new int[64];
		int counter = 0;
		// 取出平板成员数
		for (JNICycleInfo ch : cycle) {
			// Entries whose chan is 0 or negative are skipped and not counted.
			if (ch.chan > 0) {
				int chanId = findChannelForInfo(ch);
				if (chanId < 0)
					return -1;

				if (counter >= 64)
					return -1;
				inputChan[counter] = chanId;
				counter++;
			}
		}
		// 遍历平板组
		for (int index = 1; index <= 16; ++index) {
			ChannelGroup g = findGroupByKey(1, index);
			if (g != null) {
				ArrayList<InputChannel> channels = g.getChannels();
				// The group size must equal the resolved count, and an empty group never matches,
				// so a cycle with no positive channels returns -1.
				if (channels.size() != counter || channels.size() == 0)
					continue;
				boolean equal = true;
				// Each channel of the group is searched for among the resolved ids. Example:
				// resolved {5, 9} and group [5, 7]: 7 is not found, j reaches 2 and the group is
				// rejected.
				for (int i = 0; i < counter; ++i) {
					int j;
					for (j = 0; j < counter; ++j) {
						if (inputChan[j] == channels.get(i).getChanId()) {
							break;
						}
					}
					if (j == counter) {
						equal = false;
						break;
					}
				}
				if (equal)
					return index;
			}

		}
		return -1;
	}

	// matches the cycle entry by device address, port and channel number
	public int findChannelForInfo(JNICycleInfo info) {
		for (InputChannel cam : this.channels) {
			// Channels with an id of 0 or below are skipped.
			if (cam.getChanId() > 0) {
				Device dev = cam.getDevice();
				// The address must be equal as a whole string, case included, and the port and
				// channel number must also match.
				if (dev != null && dev.getAddress().equals(info.device) && dev.getPort() == info.port && cam.getChanNo() == info.chan)
					return cam.getChanId();
			}
		}
		return -1;
	}

	public void setPreviewState(PlaybackTimeSpan span) {
		this.previewState = span;
	}

	public PlaybackTimeSpan getPreviewState() {
		return this.previewState;
	}

	public void setLiveView(WindowLayout liveView) {
		this.liveView = liveView;
	}

	public WindowLayout getLiveView() {
		return this.liveView;
	}

	/**
	 * Fills targetList with the items of one kind matching keyword: 1 devices, 2 channels, 3
	 * groups, 4 user records. The list is cleared first, other types leave it empty, and
	 * a null list is ignored. An empty keyword matches every address and name.
	 */
	public void filterItems(String keyword, ArrayList<Object> targetList, int type, int flag, int parentId) {
		if (targetList == null)
			return;
		// Cleared first, so results from an earlier search never remain.
		targetList.clear();

		if (type == 1) {
			for (Device dev : getDevices()) {
				// Exact id, address substring with case, or name substring without case.
				if (String.valueOf(dev.getId()).equals(keyword) || dev.getAddress().contains(keyword) || dev.getName().toLowerCase().contains(keyword.toLowerCase()))
					targetList.add(dev);
			}
		} else if (type == 2) {
			for (InputChannel item : getChannels()) {
				// flag 0 accepts every channel. flag 2 accepts only channels whose device is of
				// the DVR/DVS, IPC or IP dome type and has login mode 0. Any other flag accepts
				// only channels whose deviceId equals parentId.
				if (flag == 0) {
					if (String.valueOf(item.getChanId()).equals(keyword)) {
						targetList.add(item);
						// continue keeps a channel matched by id from being added again by the
						// address or name tests below.
						continue;
					}
				} else if (flag == 2) {
					String id = String.valueOf(item.getChanId());
					// Every channel here must have a device, because getDevice() is dereferenced
					// without a check.
					if ((item.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS || item.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPC || item.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPDOME) && item.getDevice().getLoginMode() == 0 && id.equals(keyword)) {
						targetList.add(item);
						continue;
					}
				} else {
					// Under other flags, the exact-number match uses chanNo rather than chanId.
					if (String.valueOf(item.getChanNo()).equals(keyword) && item.getDeviceId() == parentId) {
						targetList.add(item);
						continue;
					}
				}
				if (item.getDevice().getAddress().contains(keyword)) {
					if (flag == 0)
						targetList.add(item);
					else if (flag == 2) {
						if ((item.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS || item.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPC || item.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPDOME) && item.getDevice().getLoginMode() == 0) {
							targetList.add(item);
						}
					} else {
						if (item.getDeviceId() == parentId)
							targetList.add(item);
					}
				} else {
					// The name is compared without regard to case. The flag condition chains as
					// flag 0 → accept, flag 2 → device type and login mode test, otherwise →
					// parentId test.
					if (item.getName().toLowerCase().contains(keyword.toLowerCase()) && (flag == 0 || (flag == 2 ? ((item.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS || item.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPC || item.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPDOME) && item.getDevice().getLoginMode() == 0) : item
							.getDeviceId() == parentId))) {
						targetList.add(item);
					}
				}

			}

		} else if (type == 3) {
			for (ChannelGroup g : getGroups()) {
				// Matches on the exact group id or on a name substring without regard to case.
				if (String.valueOf(g.getGroupId()).equals(keyword) || g.getName().toLowerCase().contains(keyword.toLowerCase()))
					targetList.add(g);
			}

		} else if (type == 4) {
			for (UserRecord d : getUsers()) {
				// Users match on the name only, ignoring case.
				if (d.getName().toLowerCase().contains(keyword.toLowerCase()))
					targetList.add(d);
			}
		}
	}

}
