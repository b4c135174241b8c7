/*
 * Wraps a single file path, left null by the empty constructor.
 */
package android.hikvision.padsdk;

/**
 * 路径结构体
 * 
 */
public class JNIPathObj {
	public String filePath; /* 文件路径 */

	public JNIPathObj() {
	}

	public JNIPathObj(String filePath) {
		super();
		this.filePath = filePath;
	}
}
