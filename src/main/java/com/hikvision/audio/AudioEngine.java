/*
 * Runs one audio session in play, record or intercom mode and reports every outcome as an int
 * code, 0 meaning success. The mode fixed by the constructor decides what open() builds: a single
 * AudioCodec, plus an AudioPlayer, an AudioRecorder or both, each given that same codec.
 * setAudioParam() validates values through checkParam() and stores them, and only its first
 * successful call pushes them into the components. Callbacks and processing switches are forwarded
 * to the player, the recorder or the codec. Calls must run in order: open, then setAudioParam,
 * then startPlay or startRecord, with inputData feeding the player; close() releases everything
 * and resets the flags so open() can run again.
 */
package com.hikvision.audio;

import android.media.AudioManager;
import android.util.Log;

public class AudioEngine {
    /**
     * 只放音
     */
    public static final int CAE_PLAY = 1;

    /**
     * 只录音
     */
    public static final int CAE_RECORDE = 2;

    /**
     * 对讲
     */
    public static final int CAE_INTERCOM = 3;

    /**
     * 获取播放数据回调
     */
    public static final int PLAY_DATA_CALLBACK = 1;

    /**
     * 获取录音数据回调
     */
    public static final int RECORDE_DATA_CALLBACK = 2;

    /**
     * 获取采集数据回调
     */
    public static final int CAPTURE_DATA_CALLBACK = 3;

    /**
     * 错误信息回调
     */
    public static final int ERROR_INFO_CALLBACK = 4;

    /**
     * 对讲AMer数据回调
     */
    public static final int INTERCOM_PCMDATA_CALLBACK = 5;

    /**
     * 扬声器方式：听筒
     */
    public static final int SPEAKER_VOICE_CALL = 0;

    /**
     * 扬声器方式：扬声器
     */
    public static final int SPEAKER_MUSIC = 1;

    /**
     * 设置模式，录音
     */
    public static final int PARAM_MODE_RECORDE = 1;

    /**
     * 设置模式，放音
     */
    public static final int PARAM_MODE_PLAY = 2;

    /**
     * Stays 0 when the constructor gets a value other than CAE_PLAY, CAE_RECORDE or CAE_INTERCOM,
     * and open() then refuses with 0x80000003.
     */
    private int mMode;  //所使用的模式

    /**
     * Set only by a successful open() and cleared by close(); every public method except the
     * constructor and getVersion() checks it before doing anything.
     */
    private boolean isOpened = false;  //是否open了
    /**
     * Makes only the first successful setAudioParam() forward values to the codec, player and
     * recorder; close() clears it so the next session forwards again.
     */
    private boolean isParamSet = false; //是否设置了参数
    /**
     * startPlay() and startRecord() need this to be true, so a session cannot start before one
     * setAudioParam() call has passed checkParam().
     */
    private boolean isParamCorrect = false;  //参数是否正确
    /**
     * Play defaults are codec type 1, 8000 Hz and 64000 bps, a combination checkParam() accepts.
     * getAudioParam() reports these values until setAudioParam() replaces them.
     */
    private int mPlayCodecType = 1;
    private int mPlayBitWidth = 2;
    private int mPlaySampleRate = 8000;
    private int mPlayBitRate = 64000;
    private int mPlayChannel = 1;
    /**
     * Kept as a 0..1 fraction; getAudioParam() reports it as 0..100, so 0.5f is read back as 50.
     */
    private float mPlayVolume = 0.5f;
    /**
     * The record defaults match the play defaults, but there is no record volume.
     */
    private int mRecordCodecType = 1;
    private int mRecordBitWidth = 2;
    private int mRecordSampleRate = 8000;
    private int mRecordBitRate = 64000;
    private int mRecordChannel = 1;
    /**
     * Created only by open(), according to the mode, and dropped by close(); a null value here
     * means this mode has no recorder or player.
     */
    private AudioRecorder mAudioRecoder = null;
    private AudioPlayer mAudioPlayer = null;
    /**
     * One instance is created per open() and shared by the player and the recorder, so codec-level
     * switches such as AGC, AEC or volume affect both directions in intercom mode.
     */
    private AudioCodec mAudioCodec = null;

    /**
     * 法名：AudioEngine<br>
     * 功能：声音引擎的构造方法,创建object实例<br>
     * 参数：<br>
     *  int <b>nMode</b>：工作模式：	@see {@link AudioEngine#CAE_PLAY} <br/>
     *  @see {@link AudioEngine#CAE_RECORDE}<br/>
     *  @see {@link AudioEngine#CAE_INTERCOM}<br/>
     *  
     * 返回：无<br>
     */
    public AudioEngine(int nMode) {
        // An unknown mode is not rejected here; the error shows up later, when open() runs.
        switch (nMode) {
        case CAE_INTERCOM:
        case CAE_PLAY:
        case CAE_RECORDE:
            mMode = nMode;
            break;
        default:
            break;
        }
    }

    /**
     * 法名：checkParam<br>
     * 功能：检查参数<br>
     * 参数：<br>
     * AudioCodecParam <b>param</b>：音频参数<br>
     * 返回：<br>
     * 如果参数正确返回true<br>
     * 如果参数不正确返回false<br>
     */
    private boolean checkParam(AudioCodecParam param) {
        // The checks run from general to per-codec, and the first failure returns false. Codec
        // types outside 0..10 and volumes outside 0..100 are rejected before any rate is looked
        // at.
        if (null == param) {
            return false;
        }

        if (param.nCodecType < 0 || param.nCodecType > 10) {
            return false;
        }

        if (param.nVolume < 0 || param.nVolume > 100) {
            return false;
        }

        // Only mono is accepted, and the bit width must be 2 or 3.
        switch (param.nChannel) {
        case 1:
            break;
        default:
            return false;
        }

        switch (param.nBitWidth) {
        case 2:
        case 3:
            break;
        default:
            return false;
        }

        // Every codec must first fall inside 4000..48000 Hz; each codec branch then narrows this
        // to its own sample rates and bit rates.
        if (param.nSampleRate < 4000 ||
            param.nSampleRate > 48000) {
            return false;
        }

        // Types 1 and 2 accept only 8000 Hz, with a bit rate of 16000 or 64000, so {1, 8000 Hz,
        // 64000} passes and {1, 16000 Hz, 64000} fails. Type 0 sets no bit-rate rule.
        if (0 == param.nCodecType) {
        	if(param.nSampleRate != 8000 &&
        			param.nSampleRate != 16000 &&
        			param.nSampleRate != 32000){
        		return false;
        	}
        } else if (1 == param.nCodecType || 2 == param.nCodecType) {
        	if(param.nSampleRate != 8000){
        		return false;
        	}
        	
            switch (param.nBitRate) {
            case 16000:
            case 64000:
                break;
            default:
                return false;
            }
        } else if (3 == param.nCodecType) {
        	if(param.nSampleRate != 16000){
        		return false;
        	}
        	
        	if(param.nBitRate != 16000){
        		return false;
        	}
        	
        } else if (7 == param.nCodecType) {
        	if(param.nSampleRate != 8000){
        		return false;
        	}
        	
        	if(param.nBitRate != 5300 && 
        			param.nBitRate != 6300){
        		return false;
        	}
        	
        } else if (4 == param.nCodecType) {
            if (param.nSampleRate != 8000) {
                return false;
            }

            if (param.nBitRate != 16000) {
                return false;
            }
        } else if (8 == param.nCodecType) {
            if (param.nSampleRate != 8000) {
                return false;
            }

            if (param.nBitRate != 8000) {
                return false;
            }
        } else if (6 == param.nCodecType) {
            // Allowed bit rates grow with sample rate. At 8000 Hz the top is 32000, at 16000 Hz it
            // is 64000, at 32000 Hz it is 128000, and at 44100 or 48000 Hz bit rates run from
            // 16000 to 128000; for example, 44100 Hz with 8000 bps is rejected.
            switch (param.nSampleRate) {
            case 8000:
                switch (param.nBitRate) {
                case 8000:
                case 16000:
                case 32000:
                    break;
                default:
                    return false;
                }
                break;
            case 16000:
                switch (param.nBitRate) {
                case 8000:
                case 16000:
                case 32000:
                case 64000:
                    break;
                default:
                    return false;
                }
                break;
            case 32000:
                switch (param.nBitRate) {
                case 8000:
                case 16000:
                case 32000:
                case 64000:
                case 128000:
                    break;
                default:
                    return false;
                }
                break;
            case 48000:
            case 44100:
                switch (param.nBitRate) {
                case 16000:
                case 32000:
                case 64000:
                case 128000:
                    break;
                default:
                    return false;
                }
                break;
            default:
                return false;
            }

        } else if (5 == param.nCodecType) {
            // At 16000 Hz the bit rate may range from 8000 to 160000. At 32000, 44100 or 48000 Hz
            // it must be between 32000 and 192000 and appear in the listed steps.
            if (param.nSampleRate == 16000) {
                switch (param.nBitRate) {
                case 8000:
                case 16000:
                case 24000:
                case 32000:
                case 40000:
                case 48000:
                case 56000:
                case 64000:
                case 80000:
                case 96000:
                case 112000:
                case 128000:
                case 144000:
                case 160000:
                    break;
                default:
                    return false;
                }
            } else {
                if (param.nSampleRate != 32000 &&
                        param.nSampleRate != 44100 &&
                        param.nSampleRate != 48000) {
                    return false;
                }

                switch (param.nBitRate) {
                case 32000:
                case 48000:
                case 56000:
                case 64000:
                case 80000:
                case 96000:
                case 112000:
                case 128000:
                case 160000:
                case 192000:
                    break;
                default:
                    return false;
                }
            }
        } else if (9 == param.nCodecType) {
        	// Only 8000, 16000 and 48000 Hz are accepted, and each has its own set of bit rates.
        	switch(param.nSampleRate){
        	case 8000:
        	case 16000:
        		switch(param.nBitRate){
        		case 6000:
        		case 8000:
        		case 16000:
        		case 32000:
        		case 64000:
        			break;
        		default:
        			return false;
        		}
        		break;
        	case 48000:
        		switch(param.nBitRate){
        		case 16000:
        		case 32000:
        		case 64000:
        		case 128000:
        		case 160000:
        		case 192000:
        			break;
        		default:
        			return false;
        		}
        		break;
        	default:
        		return false;
        	}
        	
        } else if(10 == param.nCodecType){
        	// Any of the five listed sample rates may be paired with any of the eight listed bit
        	// rates.
        	if(param.nSampleRate != 8000 &&
        			param.nSampleRate != 16000 &&
        			param.nSampleRate != 32000 &&
        			param.nSampleRate != 44100 &&
        			param.nSampleRate != 48000){
        		return false;
        	}
        	
        	switch(param.nBitRate){
        	case 16000:
        	case 32000:
        	case 48000:
        	case 64000:
        	case 128000:
        	case 160000:
        	case 192000:
        	case 256000:
        		break;
        	default:
        		return false;
        	}
        }

        // Reached only when the general checks and the branch for this codec type have all passed.
        return true;
    }

    /**
     * 法名：close<br>
     * 功能：关闭sdk引擎<br>
     * 参数：无<br>
     * 返回：
     * 返回0：成功<br>
     * 返回其它：失败，返回错误码<br>
     */
    public int close() {
        // When both a player and a recorder exist, the codes from the player, recorder and codec
        // overwrite one another, so only the last component's code is returned.
        int iRet = 0;

        if (!isOpened) {
            return 0x80000004;
        }

        // The player and the recorder are shut down before the codec they share is freed.
        if (null != mAudioPlayer) {
            iRet = mAudioPlayer.stop();
            mAudioPlayer = null;
        }

        if (null != mAudioRecoder) {
            iRet = mAudioRecoder.close();
            mAudioRecoder = null;
        }

        if (null != mAudioCodec) {
            iRet = mAudioCodec.freePort();
            mAudioCodec = null;
        }

        // Clearing all three flags means the next session has to call open() and setAudioParam()
        // again before startPlay() or startRecord() succeed.
        isParamCorrect = false;
        isParamSet = false;
        isOpened = false;
        
        return iRet;
    }

    /**
     * 法名：getAudioParam<br>
     * 功能：获取音频参数<br>
     * 参数：<br>
     * AudioCodecParam <b>param</b>：音频参数<br>
     * int <b>nMode</b>：参数模式：@see {@link AudioEngine#PARAM_MODE_RECORDE}<br>
     * @see {@link AudioEngine#PARAM_MODE_PLAY}<br>
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int getAudioParam(AudioCodecParam param, int nMode) {
        // Readable only after open(). A null param returns 0x80000003.
        if (!isOpened) {
            return 0x80000004;
        }

        if (null == param) {
            return 0x80000003;
        }

        // Asking for play values in a record-only session, or record values in a play-only
        // session, returns 0x80000004.
        if(PARAM_MODE_PLAY == nMode && CAE_RECORDE == mMode){
        	return 0x80000004;
        }

        if(PARAM_MODE_RECORDE == nMode && CAE_PLAY == mMode){
        	return 0x80000004;
        }
        
        // 播放参数
        if (2 == nMode) {
            // Copies the stored fields, which may be the defaults or later values from
            // setAudioParam(), even though the components only received the first set.
            param.nCodecType = mPlayCodecType;
            param.nBitRate = mPlayBitRate;
            param.nBitWidth = mPlayBitWidth;
            param.nChannel = mPlayChannel;
            param.nSampleRate = mPlaySampleRate;
            // Converts the fraction back to a percent by truncation, so a stored 0.75f gives 75.
            param.nVolume = (int)(mPlayVolume * 100);
        } 
        // 录音参数
        else if (1 == nMode) {
            // Record values have no volume, so param.nVolume keeps whatever the caller put there.
            param.nCodecType = mRecordCodecType;
            param.nBitRate = mRecordBitRate;
            param.nBitWidth = mRecordBitWidth;
            param.nChannel = mRecordChannel;
            param.nSampleRate = mRecordSampleRate;
        } else {
            // Reached when nMode is neither PARAM_MODE_PLAY nor PARAM_MODE_RECORDE.
            return 0x80000003;
        }

        return 0;
    }

    /**
     * 法名：getVersion<br>
     * 功能：获取SDK版本号<br>
     * 参数：无<br>
     * 返回：<br>
     * 返回 SDK版本号<br>
     */
    public int getVersion() {
        // A fixed constant that does not depend on any session state.
        return 50398244;
    }

    /**
     * 法名：inputData<br>
     * 功能：输入数据,用于放音方式<br>
     * 参数：<br>
     * byte[] <b>pData</b>：输入音频数据<br>
     * int <b>nSize</b>：输入音频数据大小<br>
     * 返回：
     * 返回0：成功，其他失败<br>
     */
    public int inputData(byte[] pData, int nSize) {
        // Fails with 0x80000004 before open() and in record-only sessions, because no player
        // exists then.
        if (!isOpened || null == this.mAudioPlayer) {
            return 0x80000004;
        }

        if (CAE_PLAY != mMode && CAE_INTERCOM != mMode) {
            return 0x80000001;
        }

        // Hands the buffer and size straight to the player and returns the player's code.
        return mAudioPlayer.feed(pData, nSize);
    }

    /**
     * 法名：open<br>
     * 功能：激活sdk引擎<br>
     * 参数：无<br>
     * 返回：<br>
     * 返回0：成功<br>
     * 返回其它：失败，返回错误码<br>
     */
    public int open() {
        // Reports the invalid mode left by the constructor before checking the open state.
        if (mMode != CAE_INTERCOM && mMode != CAE_RECORDE && mMode != CAE_PLAY) {
            return 0x80000003;
        }

        // Calling open() twice without close() returns 0x80000004 and leaves the current
        // components in place.
        if (isOpened) {
            return 0x80000004;
        }

        // The codec is built first so the player and recorder can be given it in their
        // constructors.
        mAudioCodec = new AudioCodec();
        switch (mMode) {
        case CAE_PLAY:
            mAudioPlayer = new AudioPlayer(mAudioCodec);
            break;
        case CAE_INTERCOM:
            mAudioPlayer = new AudioPlayer(mAudioCodec);
            mAudioRecoder = new AudioRecorder(mAudioCodec);
            break;
        case CAE_RECORDE:
            mAudioRecoder = new AudioRecorder(mAudioCodec);
            break;
        default:
            if (null != mAudioCodec) {
                mAudioCodec.freePort();
                mAudioCodec = null;
            }

            return 0x80000006;
        }

        // Set only after the mode-specific components exist, and isParamSet stays false until
        // setAudioParam().
        isOpened = true;

        return 0;
    }

    /**
     * 法名：openAGC<br>
     * 功能：打开agc处理<br>
     * 参数：无<br>
     * 返回：
     * 返回0：成功，其他失败<br>
     */
    public int openAGC() {
        if (!this.isOpened) {
            return 0x80000004;
        }

        // This method and the other codec switches below work the same way: they require open(),
        // pass the call to the shared codec and return its code.
        if (null != this.mAudioCodec) {
            return this.mAudioCodec.openAgc();
        }

        return 0x80000004;
    }

    /**
     * 法名：openAecHF<br>
     * 功能：打开HF AEC处理<br>
     * 参数：无<br>
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int openAecHF() {
        if (!this.isOpened) {
            return 0x80000004;
        }

        if (null != this.mAudioCodec) {
            return this.mAudioCodec.openAecHf();
        }

        return 0x80000004;
    }

    /**
     * 法名：setAECParam<br>
     * 功能：设置AEC参数<br>
     * 参数：<br>
     * int <b>value</b>：参数<br>
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int setAECParam(int value) {
        if (!this.isOpened) {
            return 0x80000004;
        }

        if (null != this.mAudioCodec) {
            // The value goes through unchecked as the codec's AEC buffer reference index.
            return this.mAudioCodec.setAecBufRefIndex(value);
        }

        return 0x80000004;
    }

    /**
     * 法名：setAudioCallBack<br>
     * 功能：设置回调函数<br>
     * 参数：<br>
     * BaseCallBack <b>OCB</b>：回调函数的对象<br>
     * int <b>nCallbackType</b>：回调函数的类型<br>
     * @see {@link AudioEngine#PLAY_DATA_CALLBACK}<br/>
     * @see {@link AudioEngine#RECORDE_DATA_CALLBACK}<br/>
     * @see {@link AudioEngine#CAPTURE_DATA_CALLBACK}<br/>
     * @see {@link AudioEngine#ERROR_INFO_CALLBACK}<br/>
     * @see {@link AudioEngine#INTERCOM_PCMDATA_CALLBACK}<br/><br/>
     * 返回：
     * 返回0：成功，其他失败<br>
     */
    public int setAudioCallBack(BaseCallBack OCB, int nCallbackType) {
        // This method returns 0x80000002 when the engine is not open, unlike most other methods,
        // which return 0x80000004.
        if (!isOpened) {
            return 0x80000002;
        }

        // In a record-only session the player callback is refused. In a play-only session all
        // three recorder-side callbacks are refused, because that component does not exist.
        if (PLAY_DATA_CALLBACK == nCallbackType && CAE_RECORDE == mMode) {
            return 0x80000004;
        }

        if ((CAE_PLAY == mMode)
                && (RECORDE_DATA_CALLBACK == nCallbackType || CAPTURE_DATA_CALLBACK == nCallbackType
                        || INTERCOM_PCMDATA_CALLBACK == nCallbackType)) {
            return 0x80000004;
        }

        // OCB must implement the interface that matches nCallbackType, because each case casts it
        // directly. For example, a PlayDataCallBack passed with CAPTURE_DATA_CALLBACK fails at the
        // cast.
        switch (nCallbackType) {
        case PLAY_DATA_CALLBACK:
            this.mAudioPlayer
                    .setPlayDataCallBack((AudioEngineCallBack.PlayDataCallBack) OCB);
            break;
        case RECORDE_DATA_CALLBACK:
            this.mAudioRecoder
                    .setRecordDataCallBack((AudioEngineCallBack.RecordDataCallBack) OCB);
            break;
        case CAPTURE_DATA_CALLBACK:
            this.mAudioRecoder
                    .setCaptureDataCallBack((AudioEngineCallBack.CaptureDataCallBack) OCB);
            break;
        case INTERCOM_PCMDATA_CALLBACK:
            this.mAudioRecoder
                    .setAMerDataCallBack((AudioEngineCallBack.AMerDataCallBack) OCB);
            // Besides the recorder callback, registering the AMer callback also switches AMer
            // processing on in the shared codec.
            if (null != mAudioCodec){
                mAudioCodec.openAmer();
            }
            break;
        case ERROR_INFO_CALLBACK:
            // The error callback is given only to the player. The recorder branch does nothing, so
            // record-only sessions accept this type but register nothing.
            if (null != this.mAudioPlayer) {
                this.mAudioPlayer
                        .setErrorInfoCallBack((AudioEngineCallBack.ErrorInfoCallBack) OCB);
            }
            if (null != this.mAudioRecoder) {
            }
            break;
        default:
            return 0x80000003;
        }

        return 0;
    }

    /**
     * 法名：setAudioParam<br>
     * 功能：设置音频参数<br>
     * 参数：<br>
     * AudioCodecParam <b>param</b>：音频参数<br>
     * int <b>nMode</b>：录音参数：@see {@link AudioEngine#PARAM_MODE_RECORDE} 放音参数@see {@link AudioEngine#PARAM_MODE_PLAY}<br>
     * 返回：
     * 返回0：成功，其他失败<br>
     * 注意：参数只在第一次设置时传给编解码器
     */
    public int setAudioParam(AudioCodecParam param, int nMode) {
        // The open and mode checks match getAudioParam(), and validation comes after them, so an
        // invalid param in a mismatched mode reports the mode error.
        if(!isOpened){
        	return 0x80000004;
        }
        
        if(PARAM_MODE_PLAY == nMode && CAE_RECORDE == mMode){
        	return 0x80000004;
        }

        if(PARAM_MODE_RECORDE == nMode && CAE_PLAY == mMode){
        	return 0x80000004;
        }
        
        // Rejected values change no state and only log the error.
        if(!checkParam(param)){
        	 Log.e("AudioEngine", "audio param error");
        	 return 0x80000003;
        }
        
        // Set before the nMode branch below, once the values have passed checkParam().
        isParamCorrect = true;
        
        // A zero field keeps the stored value. checkParam() has already rejected zero channel and
        // bit width, so this matters mainly for the sample-rate and bit-rate fields.
        if (PARAM_MODE_RECORDE == nMode) {
            mRecordCodecType = param.nCodecType;
            if (0 != param.nSampleRate) {
                mRecordSampleRate = param.nSampleRate;
            }
            
            if (0 != param.nBitRate) {
                mRecordBitRate = param.nBitRate;
            }
            
            if (0 != param.nChannel) {
                mRecordChannel = param.nChannel;
            }
            
            if (0 != param.nBitWidth) {
                mRecordBitWidth = param.nBitWidth;
            }
        } else if (PARAM_MODE_PLAY == nMode) {
            mPlayCodecType = param.nCodecType;
            if (0 != param.nSampleRate) {
            	mPlaySampleRate = param.nSampleRate;
            }
            
            if (0 != param.nBitRate) {
                mPlayBitRate = param.nBitRate;
            }
            
            if (0 != param.nChannel) {
                mPlayChannel = param.nChannel;
            }
            
            if (0 != param.nBitWidth) {
                mPlayBitWidth = param.nBitWidth;
            }
            
            // A volume of 0 passes checkParam() but leaves the stored play volume unchanged. 60
            // becomes 0.6f.
            if (0 != param.nVolume) {
                mPlayVolume = (param.nVolume * 1.0f) / 100;
            }
        } else {
            return 0x80000003;
        }

        // Only the first successful call reaches the components. In intercom mode, that first
        // call's param, whether it was play or record, goes to both the recorder and the player.
        // Later calls only update the stored fields, although startPlay() and startRecord() still
        // read the stored codec type.
        if (!isParamSet) {
            if (null != this.mAudioRecoder) {
                mAudioRecoder.setCodecParam(param);
            }

            if (null != this.mAudioPlayer) {
                mAudioPlayer.setCodecParam(param);
            }
            
            // Assumes the codec exists, which open() guarantees while isOpened is true.
            this.mAudioCodec.setAudioParam(param);
            isParamSet = true;
        }

        return 0;
    }

    /**
     * 法名：setFastDenoiseMode<br>
     * 功能：设置算法快速去噪<br>
     * 参数：<br>
     * boolean <b>enable</b>：true打开快速去噪，false关闭快速去噪<br>
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int setFastDenoiseMode(boolean enable) {
        if (!this.isOpened) {
            return 0x80000004;
        }
        
        if(null != mAudioCodec){
        	return this.mAudioCodec.setFastDenoiseMode(enable);
        }

        return 0x80000004;
    }

    /**
     * 法名：setIntercomType<br>
     * 功能：设置对讲类型<br>
     * 参数：<br>
     * int <b>nType</b>：对讲类型<br>
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int setIntercomType(int nType) {
        if (!this.isOpened) {
            return 0x80000004;
        }

        // nType is passed to the codec unchecked.
        if (null != this.mAudioCodec) {
            return this.mAudioCodec.setIntercomType(nType);
        }

        return 0x80000004;
    }

    /**
     * 法名：setMicroPhone<br>
     * 功能：设置MIC模式<br>
     * 参数：<br>
     * int <b>value</b>：MIC的参数<br>
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int setMicroPhone(int value) {
        if (!this.isOpened) {
            return 0x80000004;
        }

        // A play-only session has no microphone path, so it is refused even before the null check.
        if (CAE_PLAY == mMode) {
            return 0x80000004;
        }

        // value becomes the recorder's audio source unchanged.
        if (null != this.mAudioRecoder) {
            return this.mAudioRecoder.setAudioSource(value);
        }

        return 0x80000004;
    }

    /**
     * 法名：setRTPIntercom<br>
     * 功能：设置开启RTP包对讲加解密方式<br>
     * 参数：<br>
     * boolean <b>bFlag</b>：true开启，false关闭<br>
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int setRTPIntercom(boolean bFlag) {
        if (!this.isOpened) {
            return 0x80000004;
        }

        // Returns 0x80000004 when the codec is missing, before either component is touched.
        if (null == this.mAudioCodec) {
            return 0x80000004;
        }

        // Playback gets the decrypt flag and recording gets the encrypt flag, so in intercom mode
        // both directions follow bFlag; the result comes from the codec alone.
        if (null != mAudioPlayer) {
            mAudioPlayer.setDecrypt(bFlag);
        }

        if (null != mAudioRecoder) {
            mAudioRecoder.setEncrypt(bFlag);
        }

        return mAudioCodec.setRtpIntercom(bFlag);
    }

    /**
     * 法名：setSpeakerType<br>
     * 功能：设置扬声器方式<br>
     * 参数：<br>
     * AudioManager <n>am</n>：AudioManager对象<br>
     * int <n>speakerType</n>：扬声器模式:<br/>
     * @see {@link AudioEngine#SPEAKER_VOICE_CALL}<br/>
     * @see	{@link AudioEngine#SPEAKER_MUSIC}<br/> 
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int setSpeakerType(android.media.AudioManager am, int speakerType) {
        if (!this.isOpened) {
            return 0x80000004;
        }
        
        if(null == this.mAudioPlayer){
        	return 0x80000004;
        }
        
        // The track is started with the requested type before the AudioManager is changed, so a
        // failing start leaves system audio routing untouched.
        int nRet = mAudioPlayer.startTrack(speakerType);
        if(0 != nRet){
        	return nRet;
        }
        
        // Voice-call routing turns the speakerphone off and selects in-call mode, while music
        // routing turns it on and selects normal mode. Any other type returns 0x80000003, but only
        // after startTrack() has already run with it.
        switch (speakerType) {
        case SPEAKER_VOICE_CALL:
            am.setSpeakerphoneOn(false);
            am.setMode(AudioManager.MODE_IN_CALL);
            return 0;
        case SPEAKER_MUSIC:
            am.setSpeakerphoneOn(true);
            am.setMode(AudioManager.MODE_NORMAL);
            return 0;
        default:
            return 0x80000003;
        }
    }

    /**
     * 法名：setVolume<br>
     * 功能：设置音量<br>
     * 参数：<br>
     * int <b>value</b>：参数<br>
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int setVolume(int value) {
        if (!this.isOpened) {
            return 0x80000004;
        }

        // This goes to the codec and does not change mPlayVolume, so getAudioParam() does not
        // reflect it.
        if (null != this.mAudioCodec) {
            return this.mAudioCodec.setVolume(value);
        }

        return 0x80000004;
    }

    /**
     * 法名：setWriteFile<br>
     * 功能：保存音频文件<br>
     * 参数：<br>
     * boolean <b>isWrite</b>：true保存文件 false不保存文件<br>
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int setWriteFile(boolean isWrite) {
        if (!this.isOpened) {
        	return 0x80000004;
        }

        if (null != this.mAudioCodec) {
        	return this.mAudioCodec.setWriteFile(isWrite);
        }
        
        return 0x80000004;
    }

    /**
     * 法名：startPlay<br>
     * 功能：开始放音<br>
     * 参数：无<br>
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int startPlay() {
        // Requires open(), a player and a validated setAudioParam(), in that order of checks, with
        // 0x80000004 for any of them.
        if(!isOpened || null == mAudioPlayer || !isParamCorrect){
        	return 0x80000004;
        }
        
        if(CAE_PLAY != mMode && CAE_INTERCOM != mMode){
        	return 0x80000001;
        }
        
        // Opens the player with the codec type stored most recently, which may differ from the
        // param given to the components on the first call.
        return this.mAudioPlayer.open(mPlayCodecType);
    }

    /**
     * 法名：startRecord<br>
     * 功能：开始录音<br>
     * 参数：无<br>
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int startRecord() {
        // Requires open(), a recorder and a validated setAudioParam(); the recorder exists only in
        // record and intercom modes.
        if(!isOpened || null == mAudioRecoder || !isParamCorrect){
        	return 0x80000004;
        }
        
        if(CAE_RECORDE != mMode && CAE_INTERCOM != mMode){
        	return 0x80000001;
        }
        
        if(!isParamCorrect){
        	return 0x80000002;
        }
        
        // Opens the recorder with the most recently stored record codec type.
        return this.mAudioRecoder.open(mRecordCodecType);
    }

    /**
     * 法名：stopPlay<br>
     * 功能：停止放音<br>
     * 参数：无<br>
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int stopPlay() {
        // Fails with 0x80000004 when there is no player, so record-only sessions never reach the
        // mode check.
        if(!isOpened || null == mAudioPlayer){
        	return 0x80000004;
        }
        
        if(CAE_PLAY != mMode && CAE_INTERCOM != mMode){
        	return 0x80000001;
        }
        
        // Pauses instead of stopping; the player is only stopped in close(), so startPlay() can
        // run again in the same session.
        return this.mAudioPlayer.pause();
    }

    /**
     * 法名：stopRecord<br>
     * 功能：停止录音<br>
     * 参数：无<br>
     * 返回：<br>
     * 返回0：成功，其他失败<br>
     */
    public int stopRecord() {
        // Fails with 0x80000004 when there is no recorder, for example in play-only sessions.
        if(!isOpened || null == mAudioRecoder){
        	return 0x80000004;
        }
        
        if(CAE_RECORDE != mMode && CAE_INTERCOM != mMode){
        	return 0x80000001;
        }
        
        // Stops recording but keeps the recorder, which close() later shuts down with close().
        return this.mAudioRecoder.stopRecording();
    }
}
