/*
 * Plays an incoming audio stream through an Android AudioTrack. feed collects caller bytes in
 * inputBuffer, optionally demuxing them through the shared AudioCodec first. It then either writes
 * raw PCM straight to the track, or cuts the buffer into units, decodes each into pcmOutBuffer and
 * writes the result. The type given to open picks the unit rule: fixed-size frames, ADTS-delimited
 * frames, or one decode per call. state goes from 2 (closed) to 0 (playing) through open, from 0
 * to 1 through pause, back to 0 through open again, and to 2 through stop, which drops the track
 * and buffers.
 */
package com.hikvision.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

class AudioPlayer
{
    private AudioTrack   track          = null;
    
    private AudioCodec   codec          = null;
    
    private AudioEngineCallBack.PlayDataCallBack  playDataCallBack  = null;
    
    /**
     * Receives the decoded PCM of one unit at a time; the same array is reused for every decode,
     * so a play-data callback sees its contents overwritten by the next unit.
     */
    private byte[]       pcmOutBuffer   = null;
    
    /**
     * Holds input not yet consumed; its first bufferedLength bytes are valid, and each feed path
     * moves leftovers back to index 0 so the next call starts parsing at the front.
     */
    private byte[]       inputBuffer    = null;
    
    /**
     * Staging copy of one compressed frame handed to the decoder; its size is frameSize, which on
     * the ADTS path is also the largest frame length accepted.
     */
    private byte[]       frameBuffer    = null;
    
    private byte[]       decryptBuffer  = null;
    
    /**
     * Set from the type given to open: 0 selects raw PCM, 6 ADTS parsing, 5, 9 and 10 one decode
     * per feed, and any other type fixed-size frames.
     */
    private int          frameType      = 1;
    
    private int          sampleRate     = 8000;
    
    /**
     * Size of inputBuffer; configureFormat only changes it for types 5, 6, 9 and 10, so other
     * types keep whatever value it already holds.
     */
    private int          inputCapacity = 8000;
    
    private int          frameSize      = 320;
    
    /**
     * Count of valid bytes in inputBuffer; pause and stop reset it, so a partial frame never
     * carries over across them.
     */
    private int          bufferedLength = 0;
    
    private int          decodeBufferSize = 640;
    /**
     * Platform minimum buffer computed in open and reused by startTrack when it rebuilds the
     * track.
     */
    private int          trackBufferSize = 0;
    private static final int ADTS_HEADER       = 0xFF;      //ADTS帧头
    private static final int ADTS_HEADER_F9    = 0XF9;     //ADTS帧头
    
    //状态：0 播放中，1 暂停，2 未打开
    private int          state          = 2;
    
    /**
     * When set, feed passes each input through codec.demuxAudio before buffering it.
     */
    private boolean      decrypt        = false;
    
    public AudioPlayer(AudioCodec codec)
    {
        this.codec = codec;
    }
    
    /**
     * Returns 0 on success or a negative status. From the closed state it sizes buffers for type,
     * opens the decoder (skipped for type 0, raw PCM), allocates buffers and creates a mono 16-bit
     * streaming track at sampleRate. From the paused state it skips all of that and only restarts
     * the existing track, so type is then ignored.
     */
    public int open(int type)
    {
        // Already playing, so a second open is rejected.
        if(0 == this.state)
        {
            return -2147483628;
        }
        
        // Only a closed player is configured. Type 0 is not in configureFormat's table, so the
        // sizes keep their previous values, but frameType still becomes 0 and feed treats the
        // input as raw PCM.
        if(2 == this.state)
        {
            //配置缓冲区大小等相关参数
            configureFormat(type);
            
            //打开相应音频解码器
            if(0 != frameType)
            {
                int ret = this.codec.openAudioDecoder(type);
                
                if(0 != ret)
                {
                    return ret; 
                }
            }
            
            //分配缓冲区
            this.frameBuffer = new byte[this.frameSize];
            this.pcmOutBuffer = new byte[this.decodeBufferSize];
            this.inputBuffer = new byte[this.inputCapacity];
            
            if(null == this.frameBuffer || null == this.pcmOutBuffer || null == this.inputBuffer)
            {
                return -2147483646;
            }
            // Target for demuxAudio output when decryption is on; feed copies from here into
            // inputBuffer.
            decryptBuffer       = new byte[10240];

            if(null == this.decryptBuffer)
            {
                return -2147483646;
            }
            // The track buffer is the platform minimum for this rate, so setCodecParam must run
            // before open for a new rate to take effect.
            trackBufferSize  = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                                                            AudioFormat.ENCODING_PCM_16BIT);
            try
            {
                this.track = new AudioTrack(AudioManager.STREAM_MUSIC, 
                                            sampleRate, 
                                            AudioFormat.CHANNEL_CONFIGURATION_MONO, 
                                            AudioFormat.ENCODING_PCM_16BIT, 
                                            trackBufferSize, 
                                            AudioTrack.MODE_STREAM);
                
                // Each newly created track starts at half volume on both channels.
                this.track.setStereoVolume(0.5f, 0.5f);
            }
            catch(IllegalArgumentException e)
            {
                Log.i("AudioPlayer", "new AudioTrack exception: " + e.toString());
                return Integer.MIN_VALUE;
            }
        }
        
        try
        {
           // Reached both after a fresh setup and when resuming from pause; state only becomes 0
           // once play succeeds.
           this.track.play();
        }
        catch(IllegalStateException e)
        {
            Log.i("AudioPlayer", "AudioTrack play exception: " + e.toString());
            // A track that cannot start is released and the player returns to closed, so the next
            // open builds a new one.
            this.track.release();
            this.track = null;
            this.state = 2;
            return -2147483639;
        }
        this.state = 0;
        
        return 0;
    }
    
    /**
     * Allowed only while playing. Pausing and then flushing discards audio already queued in the
     * track, and clearing bufferedLength drops any partial frame, so resuming through open starts
     * from fresh input.
     */
    public synchronized int pause()
    {
        if(0 != this.state)
        {
            return -2147483628;
        }
        
        if(null != this.track)
        {
            this.track.pause();
            this.track.flush();
        }
        
        this.bufferedLength = 0;
        this.state = 1;
        
        return 0;
    }
    
    //0 使用通话音频流，1 使用音乐音频流
    public synchronized int startTrack(int streamType)
    {
        // Switches the output stream while playing, reusing sampleRate and trackBufferSize from
        // open; any streamType other than 0 or 1 is rejected with nothing changed.
        AudioTrack  newTrack = null;
            
        if(0 != this.state)
        {
            return -2147483628;
        }
        
        switch(streamType)
        {
            case 1:
            {
                try
                {
                    newTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
                                              this.sampleRate, 
                                              AudioFormat.CHANNEL_CONFIGURATION_MONO, 
                                              AudioFormat.ENCODING_PCM_16BIT, 
                                              trackBufferSize, 
                                              AudioTrack.MODE_STREAM);        
                }
                catch(IllegalArgumentException e)
                {
                    Log.i("AudioPlayer", "new AudioTrack exception: " + e.toString());
                    return Integer.MIN_VALUE;
                }
                
                break;
            }
            
            case 0:
            {
                try
                {
                    newTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 
                                              this.sampleRate, 
                                              AudioFormat.CHANNEL_CONFIGURATION_MONO, 
                                              AudioFormat.ENCODING_PCM_16BIT, 
                                              trackBufferSize, 
                                              AudioTrack.MODE_STREAM);              
                }
                catch(IllegalArgumentException e)
                {
                    Log.i("AudioPlayer", "new AudioTrack exception: " + e.toString());
                    return Integer.MIN_VALUE;
                }
                
                break;
            }
            
            default:
            {
                return -2147483645;
            }
        }
        
        // The old track is stopped and released only after the new one has been built, so a
        // construction failure leaves the old track playing.
        if(null != this.track)
        {
            this.track.stop();
            this.track.release();
        }
        this.track = newTrack;
        
        try
        {
           this.track.play();
        }
        catch(IllegalStateException e)
        {
            Log.i("AudioPlayer", "AudioTrack play exception: " + e.toString());
            this.track = null;
            return -2147483639;
        }
        
        return 0;
    }
    
    /**
     * Allowed from playing or paused. Releases the track, drops the callback and all buffers, and
     * returns to closed, so the next open reallocates everything for its type.
     */
    public synchronized int stop()
    {
        if(2 == this.state)
        {
            return -2147483644;
        }
        
        if(null != this.track)
        {
            this.track.flush();
            this.track.stop();
            this.track.release();
            this.track = null;
        }
        
        this.playDataCallBack = null;
        this.pcmOutBuffer     = null;
        this.frameBuffer      = null;
        this.inputBuffer      = null;
        this.bufferedLength   = 0;
        this.decryptBuffer       = null;
        
        this.state = 2;
        
        return 0;
    }
    
    /**
     * Sets frameType and, per type, frameSize (input bytes per frame, or the largest accepted
     * frame for ADTS) and decodeBufferSize (the size of pcmOutBuffer). For example, type 1 gives
     * 160-byte frames and a 320-byte output buffer. Returns false for unlisted types and leaves
     * the sizes unchanged.
     */
    protected boolean configureFormat(int type)
    {
        //按编码类型设置帧大小和缓冲区大小
        this.frameType = type;
        
        if((2 == type) || (1 == type))
        {
            this.frameSize = 160;
            this.decodeBufferSize = 320;
        }
        else if(3 == type)
        {
            this.frameSize =  80;
            this.decodeBufferSize = 1280;
        }
        else if(7 == type)
        {
            this.frameSize = 40;
            this.decodeBufferSize = 480;
        }
        else if(4 == type)
        {
            this.frameSize = 80;
            this.decodeBufferSize = 640;
        }
        else if(8 == type)
        {
            this.frameSize = 10;
            this.decodeBufferSize = 160;
        }
        else if(5 == type)
        {
            this.frameSize = 144;
            this.decodeBufferSize = 4608;
            this.inputCapacity = 115200;
        }
        else if ((6 == type) || (9 == type) || (10 == type))
        {
            this.frameSize = 2048;
            this.decodeBufferSize = 2048;
            this.inputCapacity = 102400;
        }
        else
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Buffers len bytes and plays every complete unit now available, returning 0 or a negative
     * status; it must be called while playing, and it is synchronized with pause and stop so the
     * track is not released mid-write.
     */
    public synchronized int feed(byte[] data, int len)
    {
        int ret;
        int writeInd = 0;
        int processed = 0;
        
        //检测状态是否正确
        if(0 != this.state)
        {
            return -2147483628;
        }
        
        if((len <= 0) || (null == data))
        {
            return -2147483645;
        }
        
        //检测缓冲区剩余空间是否足够
        if((this.bufferedLength + len) > this.inputBuffer.length)
        {
            return -2147483631;
        }
        
        //先copy到解码缓冲区
        if(decrypt)
        {
            // len is replaced by the demuxed length, so every path below, including the 5/9/10
            // path, works with the demuxed size.
            len = codec.demuxAudio(data, len, decryptBuffer);
            System.arraycopy(decryptBuffer, 0, inputBuffer, bufferedLength, len);
        }
        else
        {
            System.arraycopy(data, 0, inputBuffer, bufferedLength, len);
        }
        
        //更新缓冲中有效长度
        bufferedLength += len;
        
        // Here processed marks where unconsumed bytes start in inputBuffer, and bufferedLength
        // counts the bytes from there on. At least 7 bytes, the fixed ADTS header size, are needed
        // before a frame is tried.
        if(6 == this.frameType)
        {
            while(this.bufferedLength >= 7)
            {
                int pos = processed;
                
                //查找ADTS帧头
                while(pos < (processed + this.bufferedLength - 2))
                {
                    if(((this.inputBuffer[pos] & 0xFF) == ADTS_HEADER)
                            && (((this.inputBuffer[pos + 1] & 0xFF) == ADTS_HEADER_F9)
                                    || ((this.inputBuffer[pos + 1] & 0xFF) == 0XF1)))
                    {
                        break;
                    }
                    
                    pos = pos + 1;
                }
                
                //搜索到末尾仍未找到帧头，丢弃缓冲数据
                if(pos == (processed + this.bufferedLength - 2))
                {
                    this.bufferedLength = 0;
                    break;
                }
                
                //去掉帧头之前的数据
                this.bufferedLength = this.bufferedLength + processed - pos;
                
                // Reads the 13-bit ADTS frame length, which includes the header, from the low 2
                // bits of byte 3, all of byte 4 and the top 3 bits of byte 5. For example, bytes
                // 0x00, 0x2E, 0x60 give 3 + 368 + 0 = 371.
                int frameLen = ((this.inputBuffer[pos + 5] & 0xE0) >> 5) | ((this.inputBuffer[pos + 4] & 0xFF) << 3) | ((this.inputBuffer[pos + 3] & 0x03) << 11);
                // A length shorter than the header or larger than frameBuffer means a false
                // header. Its first byte is dropped, the rest is moved to the front so the next
                // feed searches again from there, and the call fails.
                if((frameLen < 7) || (frameLen > this.frameSize))
                {
                    this.bufferedLength = this.bufferedLength - 1;
                    System.arraycopy(this.inputBuffer, pos + 1, this.inputBuffer, 0, this.bufferedLength);
                    return -2147483630;
                }
                
                //数据不足一帧，等待下次输入
                if(frameLen > this.bufferedLength)
                {
                    processed = pos;
                    break;
                }
                
                //copy到帧缓冲
                System.arraycopy(this.inputBuffer, pos, this.frameBuffer, 0, frameLen);
                
                //调用解码
                ret = codec.decodeAudio(this.frameBuffer, frameLen, this.pcmOutBuffer);
                // A decode error discards all buffered input.
                if(ret < 0)
                {
                    this.bufferedLength = 0;
                    return -2147483640;
                }
                
                // On this path only non-empty output reaches the callback.
                if((null != this.playDataCallBack) && (ret > 0))
                {
                    this.playDataCallBack.onPlayDataCallBack(this.pcmOutBuffer, ret);
                }
                
                //写入AudioTrack播放
                this.track.write(this.pcmOutBuffer, 0, ret);
                
                // Consumes the frame and moves processed past it, so the next search starts right
                // after.
                this.bufferedLength = this.bufferedLength - frameLen;
                processed = pos + frameLen;
            }
            
            //copy到缓冲区前端，准备下次解析
            System.arraycopy(this.inputBuffer, processed, this.inputBuffer, 0, this.bufferedLength);
            
            return 0;
        }
        
        //如果是PCM格式，直接调用系统接口
        if(0 == this.frameType)
        {
            // PCM goes straight from the buffered data. Any bytes the track did not accept stay
            // counted and are shifted forward.
            ret = this.track.write(this.inputBuffer, 0, this.bufferedLength);
            // A negative write result is an error, and all buffered PCM is dropped.
            if(ret < 0)
            {
                this.bufferedLength = 0;
                return -2147483640;
            }
            
            //增量更新
            this.bufferedLength = this.bufferedLength - ret;
            
            //copy到前端，准备下次解析
            System.arraycopy(this.inputBuffer, ret, this.inputBuffer, 0, this.bufferedLength);
        }
        else if((5 == this.frameType)
                || (9 == this.frameType)
                || (10 == this.frameType))
        {
            //不拼帧，直接解码
            ret  =  this.codec.decodeAudio(this.inputBuffer, len, this.pcmOutBuffer);
            // These types decode the first len bytes of inputBuffer as one unit with no frame
            // splitting, then drop exactly len bytes; a failure clears the buffer.
            if(ret < 0)
            {
                this.bufferedLength = 0;
                return -2147483640;
            }
            
            // Unlike the ADTS path, the callback here also runs when the decoder returns 0 bytes.
            if(null != this.playDataCallBack)
            {
                this.playDataCallBack.onPlayDataCallBack(this.pcmOutBuffer, ret);
            }
            
            //写入AudioTrack播放
            this.track.write(this.pcmOutBuffer, 0, ret);
            
            //增量更新有效数据长度
            this.bufferedLength = this.bufferedLength - len;
            
            //copy到缓冲前端，准备下次解析
            System.arraycopy(this.inputBuffer, len, this.inputBuffer, 0, this.bufferedLength);
        }
        else
        {
            //计算内缓冲中的有效帧个数
            int framCount = this.bufferedLength / this.frameSize;
            
            //逐帧处理
            for(int ind = 0; ind < framCount; ind++)
            {
                //copy到帧缓冲
                System.arraycopy(this.inputBuffer, ind * this.frameSize, this.frameBuffer, 0, this.frameSize);
                
                //调用解码
                ret = this.codec.decodeAudio(this.frameBuffer, this.frameSize, this.pcmOutBuffer);
                // A failed frame discards the whole buffer, including the frames of this call not
                // yet decoded.
                if(ret < 0)
                {
                    this.bufferedLength = 0;
                    return -2147483640;
                }
                
                if(null != this.playDataCallBack)
                {
                    this.playDataCallBack.onPlayDataCallBack(this.pcmOutBuffer, ret);
                }
                
                //写入AudioTrack播放
                this.track.write(this.pcmOutBuffer, 0, ret);
                
                //增量更新有效数据长度
                this.bufferedLength = this.bufferedLength - this.frameSize;   
            }
            
            
            /*只有在需要处理的帧数大于0时，才处理尾部的多余数据
             */
            if(0 != framCount)
            {
                // Worked example: with 160-byte frames and 500 buffered bytes, three frames are
                // decoded, bufferedLength falls to 20, and the 20 bytes from offset 480 are moved
                // to the front.
                writeInd = framCount * this.frameSize;
                
                //copy到前端，准备下次解析
                System.arraycopy(this.inputBuffer, writeInd, this.inputBuffer, 0, this.bufferedLength);
            }
        }
        
        return 0;
    }
    
    /**
     * Synchronized with feed, so a swap waits until the current feed has finished; stop clears the
     * callback again.
     */
    public synchronized void setPlayDataCallBack(AudioEngineCallBack.PlayDataCallBack callBack)
    {
        this.playDataCallBack = callBack;
    }
    
    /**
     * Only the sample rate is taken, and it is used at the next open from closed or the next
     * startTrack.
     */
    public void setCodecParam(AudioCodecParam param)
    {
        this.sampleRate = param.nSampleRate;
    }
    
    public synchronized void setErrorInfoCallBack(AudioEngineCallBack.ErrorInfoCallBack errCallBack)
    {
        
    }
    
    /**
     * Read on every feed, so a change applies from the next call.
     */
    public void setDecrypt(boolean decrypt)
    {
        this.decrypt = decrypt;
    }
}
