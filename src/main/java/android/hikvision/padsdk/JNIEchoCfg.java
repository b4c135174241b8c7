package android.hikvision.padsdk;

/**
 * The echo (preview) of a wall, as getWallEchoCfg returns it: the device that carries it and the
 * wall cells it covers. Native code sets these fields.
 */
public class JNIEchoCfg {
	public JNIDevObj devobj;
	public int startRow;
	public int startCol;
	public int endRow;
	public int endCol;

	public JNIEchoCfg() {
	}
}
