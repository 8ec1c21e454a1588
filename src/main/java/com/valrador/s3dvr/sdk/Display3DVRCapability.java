/*
 * Reads a capability bit mask from a native library once, at construction, and answers 3D and VR
 * support by testing its low two bits.
 */
package com.valrador.s3dvr.sdk;

public class Display3DVRCapability {
    private static final int CAP_SUPORT_3D = 0x1;
    
    private static final int CAP_SUPORT_VR = 0x2;
    
    private int capablility = 0;
    
    private static boolean nativeLibraryLoaded = false;
    
    static {
        try {
            // A load failure is swallowed silently, so the native call in the constructor then
            // throws UnsatisfiedLinkError.
            System.loadLibrary("3dvrcapability");
        } catch (UnsatisfiedLinkError e) {
        }
    }
    
    protected Display3DVRCapability() {
        // A mask of 3 makes both checks true, 2 only isSuportVR(), and 0 neither.
        capablility = native_get3DVRCapability();
    }
    
    public static Display3DVRCapability getDisplay3DVRCapability() {
        return new Display3DVRCapability();
    }
    
    public boolean isSuport3D() {
        return (capablility & CAP_SUPORT_3D) != 0;
    }
    
    public boolean isSuportVR() {
        return (capablility & CAP_SUPORT_VR) != 0;
    }
    
    private native int native_get3DVRCapability();
}
