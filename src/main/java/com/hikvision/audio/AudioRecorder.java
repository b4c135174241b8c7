/*
 * Captures mono 16-bit PCM with an Android AudioRecord and pushes it to callbacks from the
 * record's periodic position notifications. Each notification reads one captureBuffer and hands
 * the raw bytes to the capture callback. It then encodes them through the shared AudioCodec in
 * 320-byte chunks and delivers each encoded chunk, optionally muxed, to the record callback. open
 * moves state from 2 (closed) or 1 (stopped) to 0, stopRecording moves it from 0 to 1, and close
 * moves it back to 2.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

class AudioRecorder implements AudioRecord.OnRecordPositionUpdateListener
{
    private AudioRecord                     audioRecord             = null;
    
    private AudioCodec                       codec                   = null;
    
    private AudioEngineCallBack.RecordDataCallBack       recordCallBack          = null;
    
    private AudioEngineCallBack.CaptureDataCallBack      captureCallBack         = null;
    
    private byte[]                          captureBuffer           = null;
    
    private byte[]                          recordFrameBuffer                  = null;
    
    private byte[]                          encodedBuffer           = null;
    
    private int                             audioSource             = MediaRecorder.AudioSource.MIC;
    
    private int                             sampleRate              = 8000;
    
    /**
     * Notification period in frames; this initializer always sees 8000 Hz and gives 320 frames,
     * and configureBuffers overwrites it during open.
     */
    private int                             notifyPeriod           = sampleRate / 25 * 1;
    
    private int                             captureBufferSize       = notifyPeriod * 2;
    
    /**
     * Size of recordFrameBuffer, where the encoder writes its output.
     */
    private int                             recordBufferSize         = notifyPeriod * 2;
    
    //状态：0 录音中，1 停止，2 未打开
    private int                             state                   = 2;
    
    /**
     * When set, each encoded chunk is passed through codec.muxAudio into encodedBuffer before
     * delivery.
     */
    private boolean encrypt = false;
    
    public AudioRecorder(AudioCodec codec)
    {
        this.codec = codec;
    }
    
    public void setEncrypt(boolean encrypt)
    {
        this.encrypt = encrypt;
    }
    
    /**
     * Allowed only while closed, because the source is fixed when open creates the AudioRecord; 0,
     * 1 and 2 map to the default, microphone and camcorder sources.
     */
    int setAudioSource(int source)
    {
        if(2 != this.state)
        {
            return -2147483628;
        }
        
        switch(source)
        {
            case 0:
            {
                this.audioSource = MediaRecorder.AudioSource.DEFAULT;
                break;
            }
            
            case 1:
            {
                this.audioSource = MediaRecorder.AudioSource.MIC;
                break;
            }

            case 2:
            {
                this.audioSource = MediaRecorder.AudioSource.CAMCORDER;
                break;
            }
           
            default:
            {
                return -2147483645;
            }
        }
        
        return 0;
    }
    
    /**
     * Returns 0 or a negative status. From closed it sizes buffers, builds the AudioRecord with
     * the platform minimum buffer, registers this object for notifications, opens the encoder for
     * type and allocates output buffers before starting. From stopped it only restarts recording
     * and ignores type.
     */
    public int open(int type)
    {
        //检测状态是否正确
        if(0 == this.state)
        {
            return -2147483628;
        }
        
        try
        {
            if(2 == this.state)
            {
                configureBuffers(type);
                
                int minBufferSize = AudioRecord.getMinBufferSize(this.sampleRate, 
                                                                AudioFormat.CHANNEL_CONFIGURATION_MONO, 
                                                                AudioFormat.ENCODING_PCM_16BIT);
                
                this.audioRecord =  new AudioRecord(this.audioSource, 
                                                this.sampleRate, 
                                                AudioFormat.CHANNEL_CONFIGURATION_MONO, 
                                                AudioFormat.ENCODING_PCM_16BIT, 
                                                minBufferSize);
            
                if(null == this.audioRecord)
                {
                    return Integer.MIN_VALUE;
                }
                
                this.captureBuffer = new byte[this.captureBufferSize];
                if(null == this.captureBuffer)
                {
                    this.audioRecord = null;
                    return -2147483646;
                }
                
                //注册回调接口
                 this.audioRecord.setRecordPositionUpdateListener(this);
                 
                 //设置位置通知间隔
                 if(this.audioRecord.setPositionNotificationPeriod(this.notifyPeriod) < 0)
                 {
                     // A failure to set the period, or to open the encoder, releases the new
                     // record so a later open starts clean.
                     releaseRecorder();
                     return Integer.MIN_VALUE;
                 }
                 
                 //打开相应编码器
                 int ret = this.codec.openAudioEncoder(type);
                 if(0 != ret)
                 {
                     releaseRecorder();
                     return ret;
                 }
                 
                 //分配缓冲区
                 this.recordFrameBuffer = new byte[this.recordBufferSize];
                 
                 if(null == this.recordFrameBuffer)
                 {
                     this.recordFrameBuffer = null;
                     return -2147483646;
                 }
                 
                 // Holds the muxed output when encryption is on.
                 this.encodedBuffer = new byte[3072];
                 if(null == this.encodedBuffer)
                 {
                     this.encodedBuffer = null;
                     return -2147483646;
                 }
            }

            this.audioRecord.startRecording();
        }
        catch(Exception e)
        {
            // Any exception from construction, listener setup or startRecording releases the
            // record and reports a failure.
            Log.i("AudioRecoder", "AudioRecord record exception: " + e.toString());
            releaseRecorder();
            return -2147483632;
        }
        
        // One read right after starting checks that capture delivers data; the bytes read here are
        // not passed on.
        int readSize = this.audioRecord.read(this.captureBuffer, 0, this.captureBuffer.length);
        
        if(readSize < 0)
        {
            this.audioRecord.stop();
            // Only a record created by this call is released; a restarted one is kept for the next
            // open.
            if(2 == this.state)
            {
                releaseRecorder();
            }
            return -2147483632;
        }
        
        Log.i("AudioRecoder", "start record");
        
        //成功启动录音，更新状态到启动状态
        this.state = 0;
        
        return 0;
    }
    
    /**
     * Allowed from recording or stopped. Detaches the listener before releasing the record and
     * drops the record callback and output buffers; the capture callback and captureBuffer stay
     * set.
     */
    public synchronized int close()
    {
        if(2 == this.state)
        {
            return -2147483646;
        }
        
        //关闭录音
        if(null != this.audioRecord)
        {
            this.audioRecord.stop();
            this.audioRecord.setRecordPositionUpdateListener(null);
            this.audioRecord.release();
            this.audioRecord = null;
        }
        
        this.recordCallBack = null;
        this.recordFrameBuffer    = null;
        this.encodedBuffer   = null;
        
        Log.i("AudioRecoder", "close record");
        
        this.state = 2;
        
        return 0;
        
    }
    
    /**
     * Stops capture but keeps the record and encoder setup so open can restart it; notifications
     * that arrive afterwards are ignored by the state check.
     */
    public synchronized int stopRecording()
    {
        //检测状态是否正确
        if(0 != this.state)
        {
            return -2147483628;
        }
        
        if(null != this.audioRecord)
        {
            this.audioRecord.stop();
        }
        
        Log.i("AudioRecoder", "stop record");
        
        this.state = 1;
        
        return 0;
    }
    
    private void releaseRecorder()
    {
        if(null != this.audioRecord)
        {
            this.audioRecord.release();
            this.audioRecord = null;
        }
    }
    
    /**
     * Always returns true. 320 bytes is 160 16-bit mono frames, 20 ms at 8000 Hz, and the period
     * is set to that many frames so one notification period matches one captureBuffer. Types 5, 6,
     * 9 and 10 use 640-byte reads (320 frames) and 2048 bytes of encoder output.
     */
    protected boolean configureBuffers(int type)
    {
        //设置采集缓冲区大小为320
        this.captureBufferSize = 320;
        this.notifyPeriod = this.captureBufferSize / 2;
        this.recordBufferSize = this.captureBufferSize;
        
        //这几类编码使用更大的采集和输出缓冲区
        if((6 == type)
                || (5 == type)
                || (10 == type)
                || (9 == type))
        {
            this.recordBufferSize = 2048;
            this.captureBufferSize = 640;
            this.notifyPeriod = this.captureBufferSize / 2;
        }
        
        return true;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder)
    {
    }
    
    /**
     * Synchronized with close and stopRecording, so the record is not released mid-read. Nothing
     * is processed unless a record callback is set, so the capture callback also depends on it.
     */
    @Override
    public synchronized void onPeriodicNotification(android.media.AudioRecord recorder)
    {
        if(0 != this.state)
        {
            return;
        }
        
        if(null != recorder)
        {
            int readBytes = recorder.read(this.captureBuffer, 0, this.captureBuffer.length);
            
            //如果注册了回调，则回调给应用层
            if((readBytes > 0) && (null != this.recordCallBack))
            {
                int remain, ret;
                
                //如果注册了回调，回调原始数据
                if( null != this.captureCallBack)
                {
                    this.captureCallBack.onCaptureDataCallBack(this.captureBuffer, readBytes);
                }
                
                remain = readBytes;
                
                /*循环处理，直到不足一帧处理
                 */
                while(true)
                {
                    // Each pass encodes the first 320 bytes of captureBuffer. With a 640-byte
                    // read, the first pass encodes bytes 0 to 319, remain drops to 320, those
                    // bytes move to the front, the second pass encodes them and remain reaches 0.
                    ret = codec.encodeAudio(this.captureBuffer, 320, this.recordFrameBuffer);
                    
                    // A chunk for which the encoder returns 0 produces no callback.
                    if(ret > 0)
                    {
                        if (encrypt)
                        {
                            int mux = codec.muxAudio(this.recordFrameBuffer, ret, this.encodedBuffer);
                            this.recordCallBack.onRecordDataCallBack(this.encodedBuffer, mux);
                        }
                        else
                        {
                            this.recordCallBack.onRecordDataCallBack(this.recordFrameBuffer, ret);
                        }
                    }
                    
                    //不足一帧了，退出循环
                    remain -= 320;
                    if(0 >= remain)
                    {
                        break;
                    }
                    
                    //剩余PCM数据往前拷贝
                    System.arraycopy(this.captureBuffer, 320, this.captureBuffer, 0, remain);
                }
            }
            else
            {
                Log.i("AudioRecoder", "read bytes is 0");
            }
            
        }
        else
        {
            Log.i("AudioRecoder", "record obj is null");
        }
    }
    
    /**
     * Must be set for notifications to do any work; close clears it.
     */
    public synchronized void setRecordDataCallBack(AudioEngineCallBack.RecordDataCallBack callBack)
    {
        this.recordCallBack = callBack;
    }
    
    public synchronized void setCaptureDataCallBack(AudioEngineCallBack.CaptureDataCallBack captureCallBack)
    {
        this.captureCallBack = captureCallBack;
    }
    
    public synchronized void setAMerDataCallBack(AudioEngineCallBack.AMerDataCallBack amerCallBack)
    {
        
    }
    
    /**
     * Used only when open next builds a new AudioRecord; the notify period and buffer sizes do not
     * depend on it.
     */
    public void setCodecParam(AudioCodecParam param)
    {
        this.sampleRate = param.nSampleRate;
    }
}
