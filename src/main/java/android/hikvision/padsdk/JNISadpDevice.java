/*
 * Holds one device found by the SDP scan: its description, IP address and port. The empty
 * constructor leaves them null and 0.
 */
package android.hikvision.padsdk;

/**
 * SDP扫描到的设备详细信息
 * 
 */
public class JNISadpDevice {
	public String desc;/* 设备描述, 最大长度为254 */
	public String ip; /* IP地址  */
	public int port; /* 端口号*/
	
	public JNISadpDevice() {}
	
	public JNISadpDevice(String desc, String ip, int port) {
		super();
		this.desc = desc;
		this.ip = ip;
		this.port = port;
	}
}
