/*
 * Wraps a native GSM speech codec: init loads the gsm library and opens the codec, and the native
 * methods then turn 16-bit PCM samples into encoded bytes and back.
 */
package com.sb.sdk.codec;

import android.util.Log;

public class GSM {
	
	private static final String Tag = GSM.class.getSimpleName();

	public GSM() {
		
	}
	
	
	public void init() {
		load();
		open();
		Log.i(Tag, "GSM opened");
	}
	
	/**
	 * Load errors are only printed, so a missing library shows up later, when a native method is
	 * first called.
	 */
	private void load() {
		try {
			System.loadLibrary("gsm");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/** 
     * open the gsm codec resource 
     */  
    public native int open();
    public native void encode(short[] lin, byte[] encode);
    public native void decode(byte[] encode,short[] lin); 
    public native void close();
    public native int getDeFrmSize();
    public native int getFrmSize();
    public native int getFrmIval();
    
    public native float getSmplRate();
}///~class///
