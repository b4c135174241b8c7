package android.hikvision.padsdk;

/**
 * 预览回调
 */
public interface JNIPreviewCallBack {
	/**
	 * A stream always starts with its header, and data only follows it. A receiver must handle the
	 * header before it can use data. END means no further data follows.
	 */
	public static final int JNI_STREAM_TYPE_HEADER = 1; // 码流头，先于其它数据到达
	public static final int JNI_STREAM_TYPE_DATA = 2; // 数据，在码流头之后到达
	public static final int JNI_STREAM_TYPE_END = 3; // 码流结束
	public static final int JNI_STREAM_TYPE_SPSPPS = 4; // sps_pps
	public static final int JNI_STREAM_TYPE_ERROR = 5; // 错误状态

	/**
	 * 预览数据回调
	 * 
	 * @param _stream_type
	 *            码流类型
	 * @param id
	 *            回调描述
	 * @param buff
	 *            数据缓冲地址
	 * @param size
	 *            数据长度
	 */
	public void fPreviewCallBack(int _stream_type, int id, byte[] buff, int size);
}
