/*
 * Plain mutable holder of audio codec settings, set and read field by field.
 */
package com.hikvision.audio;

public class AudioCodecParam {
	public int	nCodecType;
	public int	nBitRate;
	public int	nBitWidth;
	public int	nChannel;
	public int	nSampleRate;
	public int	nVolume;
}
