package com.hikvision.audio;

/**
 * Groups the callback interfaces accepted by AudioEngine.setAudioCallBack. That method casts its
 * argument according to the callback type constant, so the object must implement the interface
 * matching that constant.
 */
public class AudioEngineCallBack {
    /**
     * 回调采集的数据
     */
    public interface CaptureDataCallBack extends BaseCallBack {
        /**
         * 法名：onCaptureDataCallBack<br>
         * 功能：获取到采集数据的回调方法<br>
         * 参数：<br>
         * byte[] <b>pData</b>：回调获取到的数据<br>
         * int <b>nSize</b>：回调获取到的大小<br>
         * 返回：无<br>
         */
        public void onCaptureDataCallBack(byte[] pData, int nSize);
    }

    /**
     * 设置回调获取到录音的数据
     */
    public interface RecordDataCallBack extends BaseCallBack {
        /**
         * 法名：onRecordDataCallBack<br>
         * 功能：获取到录音数据后回调<br>
         * 参数：<br>
         * byte[] <b>pData</b>：录音数据 <br>
         * int <b>nSize</b>：录音数据大小<br>
         * 返回：无<br>
         */
        public void onRecordDataCallBack(byte[] pData, int nSize);
    }

    /**
     * 获取到放音的数据
     */
    public interface PlayDataCallBack extends BaseCallBack {
        /**
         * 法名：onPlayDataCallBack<br>
         * 功能：获取到放音数据的回调方法<br>
         * 参数：<br>
         * byte[] <b>pData</b>：回调获取到的数据<br>
         * int <b>nSize</b>：回调获取到的大小<br>
         * 返回：无<br>
         */
        public void onPlayDataCallBack(byte[] pData, int nSize);
    }

    /**
     * 错误信息返回
     */
    public interface ErrorInfoCallBack extends BaseCallBack {
        /**
         * 法名：onErrorInfo<br>
         * 功能：错误信息返回<br>
         * 参数：<br>
         * String <b>strErrorCode</b>：错误码<br>
         * String <b>strErrorInfo</b>：错误信息描述。<br>
         * 返回：无<br>
         */
        public void onErrorInfo(String strErrorCode, String strErrorInfo);
    }

    /**
     * Registered with INTERCOM_PCMDATA_CALLBACK. Registering it also turns on AMer processing in
     * the codec.
     */
    public interface AMerDataCallBack extends BaseCallBack {
        /**
         * 法名：onAMerDataCallBack<br>
         * 功能：获取到AMer数据后回调<br>
         * 参数：<br>
         * byte[] <b>pData</b>：AMer数据 <br>
         * int <b>nSize</b>：AMer数据大小<br>
         * 返回：无<br>
         */
        public void onAMerDataCallBack(byte[] pData, int nSize);
    }
}
