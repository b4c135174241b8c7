package android.hikvision.padsdk;

/**
 * 异常消息回调,掉线等
 * 
 * @category 全局
 */
public interface JNIExceptCallBack {
	/**
	 * 异常状态回调
	 * 
	 * @param dwType
	 *            消息类型
	 * @param iYxID
	 *            监视器资源ID或电视墙资源ID
	 * @param iWndID
	 *            窗口资源ID
	 */
	public void fCallBack(int dwType, int iYxID, int iWndID);
}
