/*
 * Wraps the native Speex codec: init loads the speex library and opens the codec with a mode and
 * quality. After that, the native methods encode and decode 16-bit PCM and run echo-cancellation
 * calls that take recorded and played sample arrays.
 */
package com.sb.sdk.codec;

import android.util.Log;

public class Speex {
	
	private static final String Tag = Speex.class.getSimpleName();

	public Speex() {
		
	}
	
	
	/**
	 * Loading must come first, because open is a native method resolved from the loaded library.
	 */
	public void init(int mode, int quality) {
		load();
		open(mode, quality);
	}
	
	private void load() {
		// Failures are only printed, so a missing library shows up at the first native call rather
		// than here.
		try {
			System.loadLibrary("speex");
			Log.i(Tag, "library loaded");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/** 
     * open the speex codec resource 
     */  
    public native int open(int mode, int quality);
    
    /** 
     * release the resource 
     */  
    public native void close();
      
    /** 
     * encode the lin data 
     */  
    public native int encode(short[] lin, int offset,  
            byte[] encoded, int size);  
      
    /** 
     * decode the encoded data 
     */  
    public native int decode(byte[] encoded, short[] lin, int size);  
    
    public native float getSampleRate();
    public native int getFrameSize();
    public native int getDecodeFrameSize();
    
    public native void initEcho(int samplingRate, int filterLength);
    public native void destroyEcho();
    public native void echoCancellation(short[] rec, short[] play, short[] out);
    public native int echoCancellationEncode(short[] rec,short[] play,byte[] encoded);
    public native int getAecStatus();
    
}///~class///
