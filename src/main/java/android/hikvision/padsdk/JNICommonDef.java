/*
 * Defines the integer codes shared across the SDK layer: error codes returned by operations,
 * exception types, PTZ camera commands, playback-control commands and capacity limits. It holds no
 * state and no methods. The groups reuse the same small numbers, for example 1 is a connect
 * failure, an IP-conflict exception and the play-start command. A value can therefore only be read
 * against the group that the returning call or callback belongs to. The one exception is that
 * every ERROR_ code lies in 3000–9999, clear of every JNI_ERR_ code.
 */
package android.hikvision.padsdk;

/**
 * Every member is a compile-time int constant, so Java inlines its value into each caller.
 * Changing a value here has no effect on classes compiled earlier until they are recompiled too.
 */
public class JNICommonDef
{
	/**接口错误返回*/
	public static final int JNI_ERR_CONNECT_FAIL = 1;				//连接服务器失败	
	/**
	 * The JNI_ERR codes run without a gap from 1 up to 38, ending at the
	 * NI_ERR_NOTSUPPORT_SPLITWIN line. They then continue with 39–44 and 100–102 in the lock block
	 * further down, so check both blocks before picking a new code.
	 */
	public static final int JNI_ERR_WRONG_PWD = 2;					//用户名或密码错误
	public static final int JNI_ERR_NOT_SUPPROT = 3;				//版本不匹配，不支持该操作
	public static final int JNI_ERR_ERR_DATA = 4;					//传入数据有误
	public static final int JNI_ERR_NO_WIN = 5;						//无可用资源
	public static final int JNI_ERR_OUT_RANGE = 6;					//超出范围
	public static final int JNI_ERR_WINDOW = 7;						//窗口操作失败
	public static final int JNI_ERR_OUTPUTCHAN = 8;					//输出异常
	public static final int JNI_ERR_WIN_STATUS = 9;					//窗口状态异常	
	public static final int JNI_ERR_LOCAL_PREV = 10;					//本地预览状态异常
	public static final int JNI_ERR_OPERATE_DENY = 11;				//操作禁止
	public static final int JNI_ERR_WIN_OVERLAP = 12;				//窗口重叠
	public static final int JNI_ERR_OPERATE = 13;					//其他操作错误
	public static final int JNI_ERR_NOFILE = 14;						//无可用文件
	public static final int JNI_ERR_DISKFULL = 15;					//硬盘满
	public static final int JNI_ERR_WRITEERR = 16;					//写文件错误
	public static final int JNI_ERR_FTPCONNECT_FAIL = 17;			//FTP 服务器连接失败
	public static final int JNI_ERR_CLOSE_WIN = 18;					//该窗口需要关闭方可该本地输出
	public static final int JNI_ERR_INPUTSOURCE = 19;				//输入源为空
	public static final int JNI_ERR_INPUTALREADLY = 20;				//输入源已经打开
	public static final int JNI_ERR_NOENOUGHRES = 21;				//本地输出通道资源不够了,超出8个输出通道
	public static final int JNI_ERR_SPLITWINCROSS = 22;				//窗口操作在轮询或者绑定窗口里,不支持
	public static final int JNI_ERR_NOTSUPPORT_SPLIT = 23;			//升级地理版本不支持该分割，要求客户升级点
	public static final int JNI_ERR_MULTI_WIN_YPBPR_SDI = 24;		//YPBPR	SDI支持单窗口
	public static final int JNI_ERR_NO_CAMID = 25;					//找不到配置文件里的对应的camera	
	public static final int JNI_ERR_NO_MONID = 26;					//找不到配置文件里的对应的mon
	public static final int JNI_ERR_CONNECT_PLAT = 27;				//阵列柜没有连接应用部署平台
	public static final int JNI_ERR_VERITY_LOGIN = 28;				//验证码错误超过三次
	public static final int JNI_ERR_FIRST_LOGIN = 29;				//首次登陆,请更改密码
	public static final int JNI_ERR_USER_LOCK = 30;					//用户被锁定
	public static final int JNI_ERR_VERITY_WRONG = 31;				//验证码错误
	public static final int JNI_ERR_VERITY_OVERTIME = 32;			//验证码超时
	public static final int JNI_ERR_NO_USER = 33;					//用户不存在
	public static final int JNI_ERR_PWD_VERITY = 34;				//密码错误
	public static final int JNI_ERR_NOTSUPPORT_CASCADE = 35;		//升级地理版本不支持该级联，客户需要升级影院版本
	public static final int JNI_ERR_NOTSUPPORT_NOTNORMAL = 36;		//非正常启动状态下不支持该操作
	public static final int JNI_ERR_NOTSUPPORT_LOOPTIME = 37;		//该轮询时间不支持
	public static final int NI_ERR_NOTSUPPORT_SPLITWIN = 38;		//老版本不支持4X3窗口分割
	/**
	 * The ERROR_ codes lie between 3001 and 9802 and are grouped by their leading digits. For
	 * example, 30xx covers the TV wall, 32xx decoder resources, 44xx floating windows, 46xx
	 * windows, 50xx input data and 60xx privileges. They never collide with the JNI_ERR values
	 * 1–102.
	 */
	public static final int ERROR_MONITOR_RES_NOEXIST = 4001;		//要获取的监视器资源不存在
	public static final int ERROR_TVWALL_RES_NOEXIST = 3001;		//要获取的电视墙资源不存在
	/**
	 * 3007 belongs to the same 30xx TV-wall family as 3001 and as 3004–3006, which are declared
	 * further down next to the VSM codes.
	 */
	public static final int ERROR_TVWALL_STARTING = 3007;			//电视墙在轮询或者其他状态下的加载错误
	public static final int ERROR_WND_RES_NOEXIST = 4601;			//要获取的窗口资源不存在
	public static final int ERROR_DECODER_RES_NO_SUPPORT = 3200;	//不支持的解码资源
	public static final int ERROR_DECODER_RES_NOEXIST = 3201;		//要获取的解码资源不存在
	public static final int ERROR_SCENE_RES_NOEXIST = 3601;			//要获取的场景资源不存在
	public static final int ERROR_DLP_RES_NOEXIST = 3401;			//要获取的大屏电视墙资源不存在
	public static final int ERROR_FLOATWND_RES_NOEXIST = 4401;		//要获取的浮窗资源不存在
	public static final int ERROR_SCENE_RES_SAVE_FAILD = 3603;		//保存场景到服务器出错
	public static final int ERROR_FLOATWND_INVALID_PARAM = 4405;	//入参错误
	/**
	 * The floating-window operation failures use 4420–4432, but they are not declared in numeric
	 * order: 4430 comes before 4402, and 4429 comes after 4403. Search the whole 44xx family
	 * before reusing a number such as 4425, 4427 or 4428.
	 */
	public static final int ERROR_FLOATWND_WND_OPEN_FAILD = 4420;	//窗口打开失败
	public static final int ERROR_FLOATWND_WND_MOVE_FAILD = 4421;	//窗口移动失败
	public static final int ERROR_FLOATWND_WND_CLOSE_FAILD = 4422;	//窗口关闭失败
	public static final int ERROR_FLOATWND_WND_DIV_FAILD = 4423;	//窗口划分失败
	public static final int ERROR_FLOATWND_WND_DIV_NO_SUPPORT = 4424;	//按映射流划分出错
	public static final int ERROR_FLOATWND_WND_ABILITY_FAILD = 4426;	//解码狂能力不对
	public static final int ERROR_FLOATWND_WND_OPENED_AREA_WITHOUT_ATTACHED = 4430;	//屏幕被浮窗覆盖
	public static final int ERROR_FLOATWND_RES_MAX = 4402;			//浮窗达到上限,不允许再开
	public static final int ERROR_FLOATWND_RES_NO_SUPPORT = 4403;	//不支持的浮窗资源
	public static final int ERROR_FLOATWND_WND_MOVE_IN_INVALID_AREA = 4429;	//目标区域xy坐标超过了白屏或限制区域
	public static final int ERROR_FLOATWND_WND_DIV_FORBBIDDEN_WHEN_PLAYBACK = 4431;	//回放时禁止划分
	public static final int ERROR_FLOATWND_WND_DIV_FORBBIDDEN_WHEN_LOCKED = 4432;	//窗口锁定时禁止划分
	
	/**
	 * 4406 completes the 4401–4406 floating-window resource series begun above.
	 */
	public static final int ERROR_FLOATWND_IS_LOCKED = 4406;		//窗口被锁定了
	/**
	 * The window-operation codes fall in 4601–4657. Start and stop failures pair up by value:
	 * preview start/stop is 4641/4642, and playback start/stop is 4643/4644.
	 */
	public static final int ERROR_WND_GET_URL_EMPTY = 4608;			//要获取的窗口未开启预览或回放
	public static final int ERROR_WND_LIST_EMPTY = 4657;			//停放的窗口列表为空
	public static final int ERROR_WND_OPE_BACK_START_FAILD = 4643;	//窗口回放开启失败
	public static final int ERROR_WND_OPE_BACK_STOP_FAILD = 4644;	//窗口回放停止出错
	public static final int ERROR_WND_OPE_REAL_START_FAILD = 4641;	//窗口预览开启失败
	public static final int ERROR_WND_OPE_REAL_STOP_FAILD = 4642;	//窗口预览停止失败
	public static final int ERROR_WND_OPE_PLAYBACK_PAUSE = 4655;	//回放暂停失败
	public static final int ERROR_WND_OPE_PLAYBACK_SETSPEED = 4654;	//设置回放速度失败
	public static final int ERROR_WND_OPE_ZOOM_FAILED = 4656;		//电子放大操作失败
	
	/**
	 * The 50xx codes report rejected input data rather than device or server failures. The
	 * scene-format code jumps to 5010, leaving 5006–5009 free.
	 */
	public static final int ERROR_DATA_FORMAT_ERR = 5001;			//传过来的数据格式有误
	public static final int ERROR_DATA_PARAM_EMPTY = 5002;			//数据参数有空
	public static final int ERROR_DATA_DLP_POSITION_ERR = 5003;		//提供的大屏位置有误
	public static final int ERROR_DATA_WND_POSITION_ERR = 5004;		//提供的窗口位置有误
	public static final int ERROR_DATA_DIV_NUM_ERR = 5005;			//提供的划分数值有误
	public static final int ERROR_DATA_SCENE_FORMAT_ERR = 5010;		//数据场景参数有误
	
	/**
	 * 3260 and 3261 share the 32xx decoder range with 3200 and 3201 above, although they are
	 * declared here.
	 */
	public static final int ERROR_DECODER_OPE_OFFLINE = 3260;		//解码器掉线,操作被拒绝
	public static final int ERROR_DECODER_OPE_LOGIN_FAILD = 3261;	//解码器被其他客户端占用时的登陆失败

	/**
	 * The 60xx privilege codes are not consecutive (6001, 6002, 6005, 6006, 6008, 6010).
	 * ERROR_PRIVILEGE_SESSION_ERROR is the only one without a description.
	 */
	public static final int ERROR_PRIVILEGE_ST_CHECK_FAILED = 6001;			//服务器异常导致权限验证失败
	public static final int ERROR_PRIVILEGE_ST_NO_PRIVILEGE = 6002;			//权限验证服务器返回没权限
	public static final int ERROR_PRIVILEGE_OTHER_ERROR = 6005;				//服务器异常导致验证权限时得到了非服务器定义的错误
	public static final int ERROR_PRIVILEGE_NO_RES_ERROR = 6006;			//权限验证时发现客户端调用接口不在数据中
	public static final int ERROR_PRIVILEGE_DEVICE_NOT_SUPPORT_ERROR = 6008;//设备出厂参数不支持特殊功能验证
	public static final int ERROR_PRIVILEGE_SESSION_ERROR = 6010;
	
	
	/**
	 * The 96xx codes cover failures while talking to the vsm platform, from the request itself
	 * (9601) to parsing its reply (9602, 9603).
	 */
	public static final int ERROR_VSM_REQUEST_FAILED = 9601;			//vsm请求错误
	public static final int ERROR_VSM_PARSE_CAMERA_INFO_FAILED = 9602;	//解析vsm平台返回的码流信息失败
	public static final int ERROR_VSM_PARSE_PREVIEW_URL_FAILED = 9603;	//解析vsm平台返回的码流url失败
	public static final int ERROR_TVWALL_MEMORY_ERROR = 3004;			// 内存错误
	public static final int ERROR_TVWALL_REQUEST_PARAM_ERROR = 3005;	// 请求参数解析错误
	public static final int ERROR_TVWALL_REQUEST_URL_NOT_SUPPORT = 3006;// 电视墙绑定解码器轮询时，不支持该url

	/**
	 * The decoder-exception codes 9401–9407 are consecutive. The split-ability failure (9503) and
	 * the encrypted-stream code (9802) sit in their own hundreds.
	 */
	public static final int ERROR_DECODER_EXCEPT_MAX_LOGIN_COUNT = 9401;	//解码器异常:达到最大登录数
	public static final int ERROR_DECODER_EXCEPT_ACCOUNT_WRONG = 9402;		//解码器异常:用户名密码错误
	public static final int ERROR_DECODER_EXCEPT_ACCOUNT_LOCKED = 9403;		//解码器异常:用户名被锁定
	public static final int ERROR_DECODER_EXCEPT_LOGIN_ERROR = 9404;		//解码器异常:登录错误
	public static final int ERROR_DECODER_EXCEPT_NETWORK_EXCEPT = 9405;		//解码器异常:网络异常
	public static final int ERROR_DECODER_EXCEPT_RECV_STREAM_FAILED = 9406;	//解码器异常:接收码流失败
	public static final int ERROR_DECODER_EXCEPT_RTSP_REQUEST_FAILED = 9407;	//解码器异常:RTSP请求设备失败
	public static final int ERROR_DECODER_EXCEPT_GET_WND_SPLITABLE_FAILED = 9503;	//解码器异常:获取窗口分割能力失败
	public static final int ERROR_DECODER_STREAM_NOT_SUPPORT_ENCRYPT_STREAM = 9802;	//解码器不支持加密码流

	/**预览、回放结构*/
	public static final int CMS_ACCESS_HTTP = 1015;
	/**
	 * 1015 and 1016 are an adjacent pair, one per access scheme. Both lie above 102 and below
	 * 3000, so they cannot be mistaken for any error code in this class.
	 */
	public static final int CMS_ACCESS_HTTPS = 1016;
	
	/**同步操作的异常分析*/
	public static final int JNI_EXCEPT_ETH_BROKEN = 0;		//网络断开
	/**
	 * These exception types reuse 0 and 1, the same values as JNI_NO_ERROR and
	 * JNI_ERR_CONNECT_FAIL. A 0 from an exception source therefore does not mean success.
	 */
	public static final int JNI_EXCEPT_IP_CONFLICT = 1;		//IP 地址冲突
	
	/**轮询信息上限*/
	public static final int JNI_MAX_CYCLE_NUMS = 64;		//最大允许 64 路轮询
	
	/**锁定解锁*/
	public static final int JNI_ERR_IP_LOCK = 41;			///<IP被锁定
	/**
	 * 41–44 continue the JNI_ERR sequence, while 39 and 40 are declared after them. Declaration
	 * order here is not numeric order.
	 */
	public static final int JNI_ERR_NO_RECORD_CFG = 42;		///<无录像配置文件（录像管理没有配置录像项）
	public static final int JNI_ERR_NO_CAMERA = 43;	 		///<部署任务超过接入服务器上限	
	public static final int JNI_ERR_PREV_NOT_PERMIT = 44;	///<没有权限预览
	public static final int JNI_ERR_NOTSUPPORT_JOYCTRL = 39; ///<上一版本老的键盘协议不支持该操作  
	public static final int NI_ERR_KEYBOARD_NOTSUPPORT = 40; ///<上一版本老的键盘协议不支持该操作
	/**
	 * 100 opens a second JNI_ERR run. 101 and 102 follow it, and 45–99 are unassigned.
	 */
	public static final int JNI_ERR_IVMSV13 = 100; ///<查询成功确不存在
	
	public static final int JNI_ERR_BUSERR_OTHER_CLIENT_PLAYING = 101;///<总线输出被依赖 例如:通道正在被其他客户端预览 
	public static final int JNI_ERR_NOT_SUPPORT_STORAGE_PLAYBACK = 102;///< 存储服务器回放接口,由于请求得到的码流不是系统需要的码流
	
	/**云镜控制命令*/
	public static final int JNI_LIGHT_PWRON = 0x2;			//接通灯光电源		
	/**
	 * The PTZ command codes are written in hex and have the same names and values as the constants
	 * in JNIPTZCmd. JNIPTZCmd also has STOP_CMD 0x0, which this block lacks, so a change to one
	 * set must be copied to the other.
	 */
	public static final int JNI_WIPER_PWRON = 0x3; 			//接通雨刷开关	
	public static final int JNI_FAN_PWRON = 0x4;			//接通风扇开关
	public static final int JNI_HEATER_PWRON = 0x5;			//接通加热器开关	
	public static final int JNI_AUX_PWRON1 = 0x6;			//接通辅助设备开关
	public static final int JNI_AUX_PWRON2 = 0x7;			//接通辅助设备开关	
	public static final int JNI_SET_PRESET = 0x8;			//设置预置点
	public static final int JNI_CLE_PRESET = 0x9;			//清除预置点
	public static final int JNI_ZOOM_IN = 0xb;				//焦距以速度 SS 变大(倍率变大)
	public static final int JNI_ZOOM_OUT = 0xc;				//焦距以速度 SS 变小(倍率变小)
	public static final int JNI_FOCUS_NEAR = 0xd;			//焦点以速度 SS 前调
	public static final int JNI_FOCUS_FAR = 0xe;			//焦点以速度 SS 后调
	public static final int JNI_IRIS_OPEN = 0xf;			//光圈以速度 SS 扩大
	public static final int JNI_IRIS_CLOSE = 0x10;			//光圈以速度 SS 缩小	
	/**
	 * The eight single-motion directions take the consecutive codes 0x15–0x1c, that is 21–28.
	 */
	public static final int JNI_TILT_UP = 0x15;				//云台以 SS 速度上仰
	public static final int JNI_TILT_DOWN = 0x16; 			//云台以 SS 速度下俯
	public static final int JNI_PAN_LEFT = 0x17;			//云台以 SS 速度左转
	public static final int JNI_PAN_RIGHT = 0x18;			//云台以 SS 速度右转
	public static final int JNI_UP_LEFT = 0x19;  			//云台以 SS 速度左上仰
	public static final int JNI_UP_RIGHT = 0x1a; 			//云台以 SS 速度右上仰
	public static final int JNI_DOWN_LEFT = 0x1b;			//云台以 SS 速度左下俯
	public static final int JNI_DOWN_RIGHT = 0x1c;  		//云台以 SS 速度右下俯
	public static final int JNI_PAN_AUTO = 0x1d;			//云台以 SS 速度左右自动扫描
	public static final int JNI_FILL_PRE_SEQ = 0x1e;		//将预置点加入巡航序列
	public static final int JNI_SET_SEQ_DWELL = 0x1f;		//设置巡航点停顿时间 
	public static final int JNI_SET_SEQ_SPEED = 0x20;		//设置巡航速度
	public static final int JNI_CLE_PRE_SEQ = 0x21;			//将预置点从巡航序列中删除
	public static final int JNI_STA_MEM_CRUISE = 0x22;		//开始记录轨迹
	public static final int JNI_STO_MEM_CRUISE = 0x23;		//停止记录轨迹
	public static final int JNI_RUN_CRUISE = 0x24;			//开始轨迹
	public static final int JNI_RUN_SEQ = 0x25;				//开始自动巡航
	public static final int JNI_STOP_SEQ = 0x26;			//停止自动巡航
	public static final int JNI_GOTO_PRESET = 0x27;			//将摄像头转到预置点
	/**
	 * The combined move-and-zoom codes span 0x3a–0x49 (58–73) and are not declared in numeric
	 * order. Every ZOOM_IN value is even and its ZOOM_OUT partner is that value plus one, for
	 * example TILT_UP 0x48/0x49 and TILT_DOWN 0x3a/0x3b.
	 */
	public static final int JNI_TILT_UP_ZOOM_IN = 0x48;		//云台向上以SS速度运行，焦距以速度SS变大。
	public static final int JNI_TILT_UP_ZOOM_OUT = 0x49;	//云台向上以SS速度运行，焦距以速度SS变小。	
	public static final int JNI_PAN_LEFT_ZOOM_IN = 0x3c;	//云台向左以SS速度运行，焦距以速度SS变大。
	public static final int JNI_PAN_LEFT_ZOOM_OUT = 0x3d;	//云台向左以SS速度运行，焦距以速度SS变小。
	public static final int JNI_PAN_RIGHT_ZOOM_IN = 0x3e;	//云台向右以SS速度运行，焦距以速度SS变大。
	public static final int JNI_PAN_RIGHT_ZOOM_OUT = 0x3f;	//云台向右以SS速度运行，焦距以速度SS变小。
	public static final int JNI_TILT_DOWN_ZOOM_IN = 0x3a;	//云台向下以SS速度运行，焦距以速度SS变大。
	public static final int JNI_TILT_DOWN_ZOOM_OUT = 0x3b;	//云台向下以SS速度运行，焦距以速度SS变小。	
	public static final int JNI_UP_LEFT_ZOOM_IN = 0x40;		//云台向左上以SS速度运行，焦距以速度SS变大。
	public static final int JNI_UP_LEFT_ZOOM_OUT = 0x41;	//云台向左上以SS速度运行，焦距以速度SS变小。
	public static final int JNI_UP_RIGHT_ZOOM_IN = 0x42;	//云台向右上以SS速度运行，焦距以速度SS变大。
	public static final int JNI_UP_RIGHT_ZOOM_OUT = 0x43;	//云台向右上以SS速度运行，焦距以速度SS变小。
	public static final int JNI_DOWN_LEFT_ZOOM_IN = 0x44;	//云台向左下以SS速度运行，焦距以速度SS变大。
	public static final int JNI_DOWN_LEFT_ZOOM_OUT = 0x45;	//云台向左下以SS速度运行，焦距以速度SS变小。
	public static final int JNI_DOWN_RIGHT_ZOOM_IN = 0x46;	//云台向右下以SS速度运行，焦距以速度SS变大。
	public static final int JNI_DOWN_RIGHT_ZOOM_OUT = 0x47;	// 云台向右下以SS速度运行，焦距以速度SS变小。

	/**播放控制*/
	public static final int JNI_PLAYSTART = 1;		//启动播放
	/**
	 * The play-control codes run from 1 to 12 but skip 8 and 11. Fast, slow and normal speed take
	 * 5–7, so the codes cannot serve as a dense array index.
	 */
	public static final int JNI_PLAYSTOP = 2;		//停止播放
	public static final int JNI_PLAYPAUSE = 3;		//暂停播放
	public static final int JNI_PLAYRESTART = 4;	//继续播放
	public static final int JNI_PLAYFAST = 5;		//快放
	public static final int JNI_PLAYSLOW = 6;		//慢放
	public static final int JNI_PLAYNORMAL = 7;		//正常播放
	public static final int JNI_PLAYSTARTAUDIO = 9;	//开启声音
	public static final int JNI_PLAYSTOPAUDIO = 10;	//停止声音
	public static final int JNI_PLAYSETPOS = 12;	//设定位置
	
	/**
	 * 256 is the scene limit, four times the 64-entry limits used for polling and sub-windows.
	 */
	public static final int JNI_MAX_SCENES_NUMS = 256;	//所支持的最大场景数
	
	/**查询*/
	public static final int JNI_MAX_SUB_WIN_NUMS = 64;	//所支持的最大子窗口数
	/**
	 * JNI_MAX_SUB_WIN_NUMS shares the value 64 with JNI_MAX_CYCLE_NUMS. 512 is a separate page
	 * total.
	 */
	public static final int JNI_TOTAL_PAGE_NUM = 512;	//总的页数
	
	/**
	 * Success is 0, which is below every JNI_ERR and ERROR_ code, so a caller can test for failure
	 * with a non-zero check.
	 */
	public static final int JNI_NO_ERROR = 0;			//无错误
}
