package android.hikvision.padsdk;

/**
 * SDP密码输入回调
 */
public interface JNISadpPwdCallBack {
	/**
	 * 密码输入回调
	 * 
	 * @param pwdBuf
	 *       保存输入密码的缓存
	 */
	public void fPwdCallBack(byte[] pwdBuf);
}
