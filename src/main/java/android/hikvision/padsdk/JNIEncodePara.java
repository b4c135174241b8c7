/*
 * Groups four int identifiers (language, device class, OEM code, device type). The only
 * constructor takes all four at once, so an instance cannot be built partly filled.
 */
package android.hikvision.padsdk;

public class JNIEncodePara {
	public int language; //语言
	public int device_class; //设备代码
	public int oemCode; //OEM码
	public int devType; //设备类型
	
	public JNIEncodePara(int language, int device_class, int oemCode,
			int devType) {
		super();
		this.language = language;
		this.device_class = device_class;
		this.oemCode = oemCode;
		this.devType = devType;
	}
		
}
