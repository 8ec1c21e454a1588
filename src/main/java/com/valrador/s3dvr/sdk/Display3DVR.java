/*
 * Wraps a native 3D/VR display library behind a Java object. Each instance method forwards its
 * arguments to a matching native method and hands the native result straight back, except pause,
 * resume and warpToScreen, which turn negative codes into exceptions. Construction registers a
 * weak reference to the new object and the app's package name with the native side, and fails with
 * a RuntimeException on any nonzero result. The library is loaded once in a static block.
 * release() frees native resources and is also invoked from finalize(). The two static methods
 * need no instance but still trigger the library load.
 */
package com.valrador.s3dvr.sdk;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

public class Display3DVR {
    
    private long mContext = 0;
    
    /**
     * 创建Display3DVR实例
     * 
     * @param context
     *            用于获取包名的Context
     * 
     * @return Display3DVR
     */
    public static Display3DVR CreateDisplay3DVR(Context context) {
        Log.i("SDS3D_CENTER_LIB", "JNI CreateDisplay3DVR!");
        // Public factory for the protected constructor; any setup failure surfaces here as the
        // constructor's RuntimeException.
        return new Display3DVR(context);
    }
    
    protected Display3DVR(Context context) {
        String package_name = context.getPackageName();
        Log.i("SDS3D_CENTER_LIB", "JNI native_setup!");
        // The WeakReference lets native code refer back to this object without keeping it
        // reachable; 0 is the only success, so for example -1 and 1 both abort construction.
        int result = native_setup(new WeakReference<Display3DVR>(this), package_name);
        if (result != 0) {
            throw new RuntimeException(
                    "display3DVR native_setup error,error code:" + result);
        }
    }
    
    @Override
    protected void finalize() {
        // Runs release() when the object is collected, so native cleanup also happens for
        // instances never released explicitly; release() can thus run a second time after an
        // explicit call.
        release();
    }
    
    /**
     * 控制3D视频图片的显示方式
     * 
     * @param is3D
     *            true为3D显示，false为2D显示
     */
    public int switchTo3D(boolean is3D) {
        // Status codes from the mode switches are returned unchecked, so callers must inspect them
        // themselves.
        return native_switch_to_3d(is3D);
    }
    
    /**
     * 切换渲染为VR模式
     */
    public int switchToVR() {
        return native_switch_to_vr();
    }
    
    /**
     * 切换渲染为2D显示模式
     */
    public int switchTo2D() {
        return native_switch_to_2d();
    }
    
    /**
     * 暂停显示
     */
    public void pause() {
        int result = native_pause();
        // Only negative codes count as failure here, as in resume() and warpToScreen(); 0 and
        // positive values return normally.
        if (result < 0) {
            throw new RuntimeException(
                    "display3DVR native_pause error, error code:" + result);
        }
    }
    
    /**
     * 恢复显示
     */
    public void resume() {
        int result = native_resume();
        if (result < 0) {
            throw new RuntimeException(
                    "display3DVR native_resume error, error code:" + result);
        }
    }
    
    /**
     * 传入OpenGL ES视口的宽高
     * 
     * @param width
     *            视口宽度（象素）
     * @param height
     *            视口高度（象素）
     * @return 0：成功;<0：错误码
     */
    public int initGL(int width, int height) {
        return native_init_gl(width, height);
    }
    
    /**
     * 调整surface的位置，大小
     * 
     * @param x
     *            Surface渲染区域的左下角x坐标
     * @param y
     *            Surface渲染区域的左下角y坐标
     * @param w
     *            Surface渲染区域宽度（象素）
     * @param h
     *            Surface渲染区域高度（象素）
     * @return 0：成功;<0：错误码
     */
    public int setRect(int x, int y, int w, int h) {
        return native_set_rect(x, y, w, h);
    }
    
    public void warpToScreen() {
        int result = native_warp_to_screen();
        if (result < 0) {
            throw new RuntimeException(
                    "display3DVR natve_warp_to_screen, error code:" + result);
        }
    }
    
    /**
     * 设置要渲染的纹理,需要传入纹理的名字和视频原始尺寸
     * 
     * @param texture
     *            要渲染的纹理ID
     * @param texture_width
     *            纹理宽度（象素）
     * @param texture_height
     *            纹理高度（象素）
     * @return 0：成功
     *         <0：错误码
     */
    public int setTexture(int texture, int texture_width, int texture_height) {
        return native_set_texture(texture, texture_width, texture_height);
    }
    
    /**
     * 传入SurfaceTexture提供的Texture变换矩阵
     * 
     * @param matrix
     *            由SurfaceTexture.getTransformMatrix(mMTX)获得的变换矩阵
     * @return 0：成功
     *         <0：错误码
     */
    public int setTextureTansformMatrix(float[] matrix) {
        return native_set_texture_tansform_matrix(matrix);
    }
    
    /**
     * 获取三维视角各个轴的旋转角度
     * 
     * @param head_rotation
     *            三维角度
     * @return 0：成功
     *         <0：错误码
     */
    public int getHeadRotation(float[] head_rotation) {
        return native_get_head_rotation(head_rotation);
    }
    
    /**
     * 获取人脸在摄像头中的二维位置
     * 
     * @param face_position
     *            人脸中心位置
     */
    public int getFacePosition(float[] face_position) {
        return native_get_face_position(face_position);
    }
    
    /**
     * 是否成功检测到人脸
     * 
     * @return true：成功检测到人脸<br>
     *         false：未检测到人脸
     */
    public boolean isFaceTracked() {
        return native_is_tracked();
    }
    
    public int showFaceTrackingView() {
        return native_show_face_tracking_view();
    }
    
    public int hidenFaceTrackingView() {
        return native_hiden_face_tracking_view();
    }
    
    public static int checkICStatus() {
        // Calling this static native method still runs the class's static initializer first, so
        // the library load is attempted before it.
        return native_check_ic_status();
    }
    
    public static String getICFWID() {
        return native_get_ic_fwid();
    }
    
    public void release() {
        native_release();
    }
    
    private final native int native_setup(Object weak_this, String package_name);
    
    private final native int native_init_gl(int width, int height);
    
    private final native int native_set_rect(int x, int y, int w, int h);
    
    private final native int native_set_texture(int texture, int texture_width, int texture_height);
    
    private final native int native_set_texture_tansform_matrix(float[] matrix);
    
    private final native int native_get_head_rotation(float[] head_rotation);
    
    private final native int native_get_face_position(float[] face_position);
    
    private final native boolean native_is_tracked();
    
    private final native int native_switch_to_3d(boolean is_3d);
    
    private final native int native_switch_to_vr();
    
    private final native int native_switch_to_2d();
    
    private final native int native_pause();
    
    private final native int native_resume();
    
    private final native int native_warp_to_screen();
    
    private final native int native_show_face_tracking_view();
    
    private final native int native_hiden_face_tracking_view();
    
    private static final native int native_check_ic_status();
    
    private static final native String native_get_ic_fwid();
    
    private final native int native_release();
    
    static {
        try {
            // A failed load is only logged, so the class still initializes and the first native
            // call then throws UnsatisfiedLinkError.
            System.loadLibrary("3dvr");
        } catch (UnsatisfiedLinkError e) {
            Log.i("SDS3D_CENTER_LIB", "Load failed !");
        }
    }
}
