package android.hikvision.padsdk;

/**
 * A TVMS (wall server) of the platform, as getWallTvms returns it; native code sets these fields.
 */
public class JNIWallTvms {
	public String ip;
	public int port;
	public String name;

	public JNIWallTvms() {
	}
}
