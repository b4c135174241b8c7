package android.hikvision.padsdk;

/**
 * Values match the JNI_-prefixed PTZ constants in JNICommonDef from 0x2 to 0x27, so keep both in
 * step. STOP_CMD exists only here, and the combined move-and-zoom commands exist only there.
 */
public class JNIPTZCmd {
	/** 云镜控制命令 */
	public static final int STOP_CMD = 0x0; // 停止所有PTZ命令（即云台不再动作，如停止灯光电源等等）
	/**
	 * 0x1 is not assigned; the list resumes at 0x2 after STOP_CMD.
	 */
	public static final int LIGHT_PWRON = 0x2; // 接通灯光电源
	public static final int WIPER_PWRON = 0x3; // 接通雨刷开关
	public static final int FAN_PWRON = 0x4; // 接通风扇开关
	public static final int HEATER_PWRON = 0x5; // 接通加热器开关
	public static final int AUX_PWRON1 = 0x6; // 接通辅助设备开关
	public static final int AUX_PWRON2 = 0x7; // 接通辅助设备开关
	public static final int SET_PRESET = 0x8; // 设置预置点
	public static final int CLE_PRESET = 0x9; // 清除预置点
	/**
	 * 0xa is not assigned; ZOOM_IN follows CLE_PRESET at 0xb.
	 */
	public static final int ZOOM_IN = 0xb; // 焦距以速度 SS 变大(倍率变大)
	public static final int ZOOM_OUT = 0xc; // 焦距以速度 SS 变小(倍率变小)
	public static final int FOCUS_NEAR = 0xd; // 焦点以速度 SS 前调
	public static final int FOCUS_FAR = 0xe; // 焦点以速度 SS 后调
	public static final int IRIS_OPEN = 0xf; // 光圈以速度 SS 扩大
	public static final int IRIS_CLOSE = 0x10; // 光圈以速度 SS 缩小
	/**
	 * 0x11 to 0x14 are not assigned.
	 */
	public static final int TILT_UP = 0x15; // 云台以 SS 速度上仰
	public static final int TILT_DOWN = 0x16; // 云台以 SS 速度下俯
	public static final int PAN_LEFT = 0x17; // 云台以 SS 速度左转
	public static final int PAN_RIGHT = 0x18; // 云台以 SS 速度右转
	public static final int UP_LEFT = 0x19; // 云台以 SS 速度左上仰
	public static final int UP_RIGHT = 0x1a; // 云台以 SS 速度右上仰
	public static final int DOWN_LEFT = 0x1b; // 云台以 SS 速度左下俯
	public static final int DOWN_RIGHT = 0x1c; // 云台以 SS 速度右下俯
	public static final int PAN_AUTO = 0x1d; // 云台以 SS 速度左右自动扫描
	public static final int FILL_PRE_SEQ = 0x1e; // 将预置点加入巡航序列
	public static final int SET_SEQ_DWELL = 0x1f; // 设置巡航点停顿时间
	public static final int SET_SEQ_SPEED = 0x20; // 设置巡航速度
	public static final int CLE_PRE_SEQ = 0x21; // 将预置点从巡航序列中删除
	public static final int STA_MEM_CRUISE = 0x22; // 开始记录轨迹
	public static final int STO_MEM_CRUISE = 0x23; // 停止记录轨迹
	public static final int RUN_CRUISE = 0x24; // 开始轨迹
	public static final int RUN_SEQ = 0x25; // 开始自动巡航
	public static final int STOP_SEQ = 0x26; // 停止自动巡航
	public static final int GOTO_PRESET = 0x27; // 将摄像头转到预置点
}
