package android.hikvision.padsdk;

/**
 * SDP网络消息回调
 */
public interface JNISadpNetCallBack {
	/**
	 * 设备网络消息回调
	 * 
	 * @param msgID
	 * 	  消息指令
	 * @param pSendData
	 *    发送数据的指针,不用则置入空
	 * @param ppRecvData
	 *    接收数据指针的指针,不用则置入空
	 * @param pRecvSize
	 *    接收数据的长度
	 * @return 错误编码
	 */
    public int fNetCallBack(int msgID, byte[] pSendData, byte[] ppRecvData, byte[] pRecvSize);
}
