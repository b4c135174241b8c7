/*
 * Holds a device's security-related identity: software version, device and language types, model,
 * product serial number and MAC address. All fields are set together by the six-argument
 * constructor or left default by the empty one.
 */
package android.hikvision.padsdk;

/**
 * 获取安全信息
 */
public class JNISecInfo {
	public String softVer; //版本号
	public int devType; //设备类型
	public int language; //语言类型
	public String devmodel; //设备型号
	public String prodNo; //产品序列号
	public String mac; //mac地址

	public JNISecInfo() {
	}

	public JNISecInfo(String softVer, int devType, int language,
			String devmodel, String prodNo, String mac) {
		super();
		this.softVer = softVer;
		this.devType = devType;
		this.language = language;
		this.devmodel = devmodel;
		this.prodNo = prodNo;
		this.mac = mac;
	}
}
