/*
 * Integer codes 0 to 3 naming how the two halves of a stereo image are arranged: side by side or
 * stacked, each in either order.
 */
package com.valrador.s3dvr.sdk;

public class Display3DVRImageOrder {
    /**
     * 左右镜像排列
     */
    public static final int SDS3D_ORDER_LEFT_RIGHT = 0;
    
    /**
     * 右左镜像排列
     */
    public static final int SDS3D_ORDER_RIGHT_LEFT = 1;
    
    /**
     * 上下镜像排列
     */
    public static final int SDS3D_ORDER_TOP_BOTTOM = 2;
    
    /**
     * 下上镜像排列
     */
    public static final int SDS3D_ORDER_BOTTOM_TOP = 3;
}
