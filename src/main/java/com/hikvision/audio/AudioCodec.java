/*
 * Thin Java wrapper over the native AudioEngine library. The library is loaded once when the class
 * initializes, and each instance takes a port number from GetPort in its constructor. Every public
 * method forwards that port plus its own arguments to one native function and returns the native
 * int unchanged, so setup calls (opening the encoder or decoder, AGC, AEC, option setters), the
 * data calls (encode, decode, mux, demux) and freePort all act on the same port.
 */
package com.hikvision.audio;

class AudioCodec {
	static {
		// Runs before any instance exists, so the native methods below can be bound; if the
		// library is not found, UnsatisfiedLinkError is thrown and the class cannot be used.
		System.loadLibrary("AudioEngine");
	}

	/**
	 * Port number for this instance; the -1 is replaced by GetPort's result as soon as the
	 * constructor runs.
	 */
	private int		a					= -1;
	
	/**
	 * Each native method here takes the port as its first argument and is implemented in the
	 * library loaded above.
	 */
	private native				int DecodeAudioData	(					int port,
																		byte[] src,
																		int srclen,
																		byte[] dst);
	private native				int DemuxAudioData	(					int port,
																		byte[] src,
																		int srclen,
																		byte[] dst);
	private native				int EncodeAudioData	(					int port,
																		byte[] src,
																		int srclen,
																		byte[] dst);
	private native				int FastDenoiseMode	(					int port,
																		boolean enable);
	private native				int FreePort		(					int port);
	private native				int GetPort			();
	private native				int MuxAudioData	(					int port,
																		byte[] src,
																		int srclen,
																		byte[] dst);
	private native				int OpenAGC			(					int port);
	private native				int OpenAMer		(					int port);
	private native				int OpenAecHF		(					int port);
	private native	int OpenAudioDecoder(
		int port,
		int samplerate
	);
	private native	int OpenAudioEncoder(
		int port,
		int samplerate
	);
	private native				int SetAecBufRefIndex(
		int port,
		int index
	);
	private native	int SetAudioParam(
		int port,
		AudioCodecParam pAudioParam
	);
	private native				int SetIntercomType	(					int port,
																		int intercomtype);
	private native				int SetRTPIntercom	(					int port,
																		boolean enable);
	private native				int SetVolume		(					int port,
																		int volume);
	private native				int SetWriteFile	(					int port,
																		boolean write);

	public AudioCodec() {
		// The port is fetched once per instance; freePort() passes it to FreePort, and no method here
		// fetches another.
		a = GetPort();
	}

	/**
	 * The src, srclen and dst arguments go to native code unchanged, and its int result is
	 * returned as is; decodeAudio, demuxAudio, encodeAudio and muxAudio share this shape.
	 */
	public int decodeAudio(byte[] src, int srclen, byte[] dst) {
		return DecodeAudioData(a, src, srclen, dst);
	}

	public int demuxAudio(byte[] src, int srclen, byte[] dst) {
		return DemuxAudioData(a, src, srclen, dst);
	}

	public int encodeAudio(byte[] src, int srclen, byte[] dst) {
		return EncodeAudioData(a, src, srclen, dst);
	}

	public int muxAudio(byte[] src, int srclen, byte[] dst) {
		return MuxAudioData(a, src, srclen, dst);
	}

	/**
	 * openAgc, openAmer and openAecHf pass only the port and return whatever the native call
	 * reports.
	 */
	public int openAgc() {
		return OpenAGC(a);
	}

	public int openAmer() {
		return OpenAMer(a);
	}

	public int openAecHf() {
		return OpenAecHF(a);
	}
	/**
	 * samplerate is not checked here; any range it must fall in is enforced, if at all, by native
	 * code.
	 */
	public int openAudioDecoder(int samplerate) {
		return OpenAudioDecoder(a, samplerate);
	}

	public int openAudioEncoder(int samplerate) {
		return OpenAudioEncoder(a, samplerate);
	}

	/**
	 * a is left as it is, so any call made after this still passes the same port number to native
	 * code.
	 */
	public int freePort() {
		return FreePort(a);
	}
	public int setAecBufRefIndex(int index) {
		return SetAecBufRefIndex(a, index);
	}
	/**
	 * pAudioParam goes to native code as an object reference; Java does not copy or check it
	 * first.
	 */
	public int setAudioParam(AudioCodecParam pAudioParam) {
		return SetAudioParam(a, pAudioParam);
	}
	/**
	 * The boolean is forwarded as is; this and the other on/off setters below return the native
	 * result unchanged.
	 */
	public int setFastDenoiseMode(boolean enable) {
		return FastDenoiseMode(a, enable);
	}

	public int setIntercomType(int intercomtype) {
		return SetIntercomType(a, intercomtype);
	}

	public int setRtpIntercom(boolean onoff) {
		return SetRTPIntercom(a, onoff);
	}
	
	/**
	 * volume is passed through unchecked, so its valid range is whatever the native SetVolume
	 * accepts.
	 */
	public int setVolume(int volume) {
		return SetVolume(a, volume);
	}

	public int setWriteFile(boolean onoff) {
		return SetWriteFile(a, onoff);
	}
}
