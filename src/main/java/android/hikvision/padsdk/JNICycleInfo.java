/*
 * Describes one polling entry: a device login (address, port, credentials, login mode) plus a
 * channel number and channel type. It can be filled from a JNIDevObj, a JNIWallResource, an
 * InputChannel or explicit values. JNIDevObj can be built back from it, but that conversion drops
 * chan and type.
 */
package android.hikvision.padsdk;

import app.wall.model.Device;
import app.wall.model.InputChannel;

public class JNICycleInfo {
	public String device; //最大长度：1024, 地址
	public int port; //端口号：0-65535
	public String name; //用户名：最大长度：1024, 例如：admin
	public String pwd; //密码
	public int loginMode; //登录模式：0-server模式，1-nms模式, 2-cvr登录
	public int chan; //通道号：0-2，0x7fffffff
	public int type; //通道类型：0xfe-数字通道，0xff-模拟通道

	public JNICycleInfo() {
	}
	
	public JNICycleInfo(int chan) {
		this.chan = chan;
	}
	
	/**
	 * Only the login part is copied, so chan and type stay 0 and the entry names a device but no
	 * channel.
	 */
	public JNICycleInfo(JNIDevObj obj) {
		this.device = obj.device;
		this.port = obj.port;
		this.name = obj.name;
		this.pwd = obj.pwd;
		this.loginMode = obj.loginMode;
	}
	
	/**
	 * res.code fills device, kbCode fills chan and bCasCade fills loginMode. port stays 0 and pwd
	 * stays null.
	 */
	public JNICycleInfo(JNIWallResource res) {
		this.device = res.code;
		this.name = res.name;
		this.type = res.type;
		this.chan = res.kbCode;
		this.loginMode = res.bCasCade;
	}
	
	/**
	 * Everything except chan and type comes from the channel's Device, so inputChn must have a
	 * non-null device or this throws NullPointerException.
	 */
	public JNICycleInfo(InputChannel inputChn) {
		Device device = inputChn.getDevice();
		
		this.device = device.getAddress();
		this.port = device.getPort();
		this.name = device.getUserName();
		this.pwd = device.getPassword();
		this.loginMode = device.getLoginMode();
		this.chan = inputChn.getChanNo();
		this.type = inputChn.getChanType();
	}
	
	public JNICycleInfo(String device, int port, String name, String pwd,
			int loginMode, int chan, int type) {
		super();
		this.device = device;
		this.port = port;
		this.name = name;
		this.pwd = pwd;
		this.loginMode = loginMode;
		this.chan = chan;
		this.type = type;
	}
	
	/**
	 * The copy is field by field. The String fields are shared, but Strings are immutable, so
	 * reassigning a field on the copy leaves this object unchanged.
	 */
	public JNICycleInfo copy(){
		JNICycleInfo info = new JNICycleInfo();
		info.device = this.device;
		info.port = this.port;
		info.name = this.name;
		info.pwd = this.pwd;
		info.loginMode = this.loginMode;
		info.chan = this.chan;
		info.type = this.type;
		return info;
	}

	/**
	 * Returns an empty string, so logging the object prints none of its fields.
	 */
	public String toString() {
		return "";
	}
}
