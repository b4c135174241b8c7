/*
 * Carries device login parameters (address, port, user, password, login mode) and optional
 * stream-encryption values. It can be built from a JNICycleInfo, a ServerInfo, a Device or
 * explicit arguments. JNICycleInfo also has a constructor that takes one of these back.
 */
package android.hikvision.padsdk;

import app.model.ServerInfo;
import app.wall.model.Device;

/**
 * 用于参数传递的结构体
 */
public class JNIDevObj {
        public String device; /* 最大长度：1024, 设备地址 */
	public int port; /* 端口号：0-65535 */
	public String name; /* 用户名：最大长度：1024,例如：admin */
	public String pwd; /* 密码 */
	public int loginMode; /* 登录模式：0-server模式，1-nms模式 */
	public String devStreamKey; /* 设备流加密 seed */
	public String validateCode; /* 流加密 code */

	public JNIDevObj() {
	}
	
	/**
	 * chan and type from the cycle entry are dropped, and both encryption strings stay null.
	 */
	public JNIDevObj(JNICycleInfo info) {
		this.device = info.device;
		this.port = info.port;
		this.name = info.name;
		this.pwd = info.pwd;
		this.loginMode = info.loginMode;
	}
	
	/**
	 * The port is parsed from a String, so a null or non-numeric port throws
	 * NumberFormatException. loginMode is always 0 on this path.
	 */
	public JNIDevObj(ServerInfo ch) {
		this.device = ch.getAddress();
		this.port = Integer.parseInt(ch.getPort());
		this.name = ch.getUserName();
		this.pwd = ch.getPassword();
		this.loginMode = 0;
	}
	
	/**
	 * The device's validate code goes into devStreamKey, not validateCode, which stays null.
	 */
	public JNIDevObj(Device device) {
		this.device = device.getAddress();
		this.port = device.getPort();
		this.name = device.getUserName();
		this.pwd = device.getPassword();
		this.loginMode = device.getLoginMode();
		this.devStreamKey = device.getValidateCode();
	}
	
	/**
	 * name and pwd are set to empty strings rather than left null, and port and loginMode are 0.
	 */
	public JNIDevObj(String device) {
		super();
		this.device = device;
		this.port = 0;
		this.name = "";
		this.pwd = "";
		this.loginMode = 0;
	}
	
	public JNIDevObj(String device, int port, String name, String pwd,
			int loginMode) {
		super();
		this.device = device;
		this.port = port;
		this.name = name;
		this.pwd = pwd;
		this.loginMode = loginMode;
	}
	
	/**
	 * Only this constructor sets validateCode. devStreamKey stays null here.
	 */
	public JNIDevObj(String device, int port, String name, String pwd,
			int loginMode, String validateCode) {
		super();
		this.device = device;
		this.port = port;
		this.name = name;
		this.pwd = pwd;
		this.loginMode = loginMode;
		this.validateCode = validateCode;
	}

	/**
	 * Returns an empty string, so logging the object prints none of its fields.
	 */
	public String toString() {
		return "";
	}
}
