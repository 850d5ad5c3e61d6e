package com.lib.icare.mp4;

/**
 * Pairs a byte array with a separate int size; nothing here ties size to data.length.
 */
public class SampleBuffer {
    public byte[] data=null;
    public int size;
}
