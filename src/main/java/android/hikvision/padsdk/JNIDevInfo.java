/*
 * Describes a device found by the SDP scan: its login endpoint, model and name, SDK and local
 * type, drag-source flags, seam-compensation info and encode/decode channel counts. The class has
 * type codes for sdkType, bit flags for flag, and two constructors, one that fills every field and
 * an empty one.
 */
package android.hikvision.padsdk;

/**
 * 获取SDP扫描到的设备信息
 */
public class JNIDevInfo {

	/**
	 * The device type codes 0x0–0x6 are consecutive. JNI_CVR_SDK_TYPE is 0xcb (203), well outside
	 * that run.
	 */
	public static final int JNI_TYPE_UNDEF = 0x0; //未定义
	public static final int JNI_TYPE_DVRDVS = 0x1; //DVR/DVS
	public static final int JNI_TYPE_IPC = 0x2; //IPC
	public static final int JNI_TYPE_IPDOME = 0x3; //IPDOME
	public static final int JNI_TYPE_MATRIX = 0x4; //矩阵
	public static final int JNI_TYPE_DECODER = 0x5; //解码器
	public static final int JNI_TYPE_C20 = 0x6;
	public static final int JNI_CVR_SDK_TYPE = 0xcb;

	// 出搜索设备在哪个窗口拖过时的描述值
	public static final int JNI_FLAG_INPUT = 0x01;
	public static final int JNI_FLAG_OUTPUT = 0x02;
	public static final int JNI_FLAG_LOCAL = 0x04;
	public static final int JNI_FLAG_CONTROLLER = 0x08;
	public static final int JNI_FLAG_WALL_BACK_PREVIEW = 0x10;

	public String device; /* 最大长度：1024,设备地址 */
	public int port; /* 端口号：0-65535 */
	public String name; /* 用户名：最大长度：1024,例如：admin */
	public String pwd; /* 密码 */
	public int loginMode; /* 登录模式：0-server模式，1-nms模式 */
	public String devType; /* 设备信息中的“设备型号” */
	public String devName; /* 设备信息中的“设备名称” */
	public int sdkType; /* 设备的类型配置 */
	public int localType; /* 本地输入的类型配置 */
	/**
	 * Each JNI_FLAG_ value is a distinct power of two, so several can be held at once and tested
	 * separately. For example, flag = JNI_FLAG_INPUT | JNI_FLAG_LOCAL gives 0x05, and flag &
	 * JNI_FLAG_LOCAL is then non-zero.
	 */
	public int flag; /* 出搜索设备在哪个窗口拖过时的描述值 */
	public int multWall; /* 大屏幕显示拼缝补偿信息 */
	public int encChans; // 编码通道数
	public int decChans; // 解码通道数

	public JNIDevInfo() {
	}

	/**
	 * The thirteen arguments are assigned in order. Six adjacent int parameters (sdkType through
	 * decChans) share one type, so swapping two of them still compiles and silently stores the
	 * wrong values.
	 */
	public JNIDevInfo(String device, int port, String name, String pwd,
			int loginMode, String devType, String devName, int sdkType,
			int localType, int flag, int multWall, int encChans, int decChans) {
		super();
		this.device = device;
		this.port = port;
		this.name = name;
		this.pwd = pwd;
		this.loginMode = loginMode;
		this.devType = devType;
		this.devName = devName;
		this.sdkType = sdkType;
		this.localType = localType;
		this.flag = flag;
		this.multWall = multWall;
		this.encChans = encChans;
		this.decChans = decChans;
	}
}
