/*
 * Wraps the native speex library: init loads it and opens the codec at compression 4, and the
 * frame-size, encode, decode and close calls come after that.
 */
package org.cocos2dx.speex.encode;

public class Speex
{
    private static final int DEFAULT_COMPRESSION = 4;
 
    private void load()
    {
        try
        {
            System.loadLibrary("speex");
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
 
    public void init()
    {
        load();
        open(DEFAULT_COMPRESSION);
    }
 
    public native int open(int compression);
 
    public native int getFrameSize();
 
    public native int encode(short lin[], int offset, byte encoded[], int size);
    
    public native int decode(byte encoded[],short lin[], int size);
 
    public native void close();
}
