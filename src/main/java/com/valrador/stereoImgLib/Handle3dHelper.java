/*
 * Turns pairs of images into a combined stereo picture by handing them to the native
 * affineTransformBitmap call, then saves the result as a JPEG with EXIF data plus a 150x150
 * thumbnail. It also runs the native dynamic-effect builder and copies asset trees to disk.
 * Outcomes come back as the int codes declared here, while the native results themselves are read
 * from the static fields of Info rather than from the Info instance passed in. Because those
 * fields are process-wide, two conversions running at once would share width, height and errCode.
 */
package com.valrador.stereoImgLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.valrador.camera3d.common.FileUtils;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Handle3dHelper {
    private static final String TAG = "Handle3dHelper";
    private static final boolean DEBUG = true;
    public static final int MSG_CREATE_3D_PICTURE = 0x01;
    public static final int MSG_CREATE_3D_PICTURE_DONE = MSG_CREATE_3D_PICTURE + 1;
    public static final int MSG_CREATE_3D_PICTURE_ERROR = MSG_CREATE_3D_PICTURE_DONE + 1;

    public static final int MSG_CREATE_EFFECT_FILE = 12;
    public static final int MSG_CREATE_EFFECT_FILE_DONE = 13;
    public static final int MSG_CREATE_EFFECT_FILE_ERROR = 14;

    /**
     * Return codes: 0 success, 1 no memory for the output bitmap, 2 decode or file-write failure,
     * 3 native processing failure, undecodable effect source or failed asset copy.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR_3D_NOT_ENOUGH_MEMORY = 1;
    public static final int ERROR_3D_OTHERS = ERROR_3D_NOT_ENOUGH_MEMORY + 1;

    public static final int ERROR_3D_CREATE_ERROR = ERROR_3D_OTHERS + 1;

    /**
     * Logs the bitmap size
     *
     * @param imagePath
     */
    public static void getBitmapSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth, outHeight and outMimeType without allocating pixel
        // memory, so the returned bitmap is null and is not kept.
        options.inJustDecodeBounds = true;

        // Decode only the bounds of the image file to get the width
        BitmapFactory.decodeFile(imagePath, options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        String imageType = options.outMimeType;

        Log.d(TAG,"image width:" + imageWidth + ",imageHeight:" + imageHeight + ",imageType" + imageType);

    }

    public static int create3DPicture(String strFileName1, String strFileName2, String strFileName3) {
        int errCode;
        int pixels[] = null;
        Log.d(TAG,"create3DPicture-left:" + strFileName1 + " right:" + strFileName2);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the memory of each
        // decoded input.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // A failed decode is logged and reported as an error code.
        Bitmap bitMap1 = BitmapFactory.decodeFile(strFileName1, options);
        if (bitMap1 == null)
            Log.i(TAG, "left image decode problem");
        Bitmap bitMap2 = BitmapFactory.decodeFile(strFileName2, options);
        if (bitMap2 == null)
            Log.i(TAG, "rigth image decode problem");
        // Both files are decoded before this check so each failure gets logged; whichever bitmap
        // did decode is recycled before returning.
        if (bitMap1 == null || bitMap2 == null) {
            if (bitMap1 != null) bitMap1.recycle();
            if (bitMap2 != null) bitMap2.recycle();
            return ERROR_3D_OTHERS;
        }

        // The native call receives this instance, but the results are read below through Info's
        // static fields.
        Info s88Info = new Info();

        long beginTime = System.currentTimeMillis();
        // 调用本地仿射变换
        pixels = LibImgFun.affineTransformBitmap(s88Info, bitMap1, bitMap2);

        // Release buffer
        bitMap1.recycle();
        bitMap2.recycle();
        // The inputs are recycled before the result is checked, since only the returned pixel
        // array is needed from here on.
        System.gc();

        DebugLog.logDebug(TAG,"errCode:" + Info.errCode);
        // There is an error handle image
        if (Info.errCode != 0) {
            // Any nonzero native error code maps to ERROR_3D_CREATE_ERROR; the specific code is
            // only logged.
            errCode = ERROR_3D_CREATE_ERROR;
        } else {
            Bitmap dstBmp = null;

            try {
                // The pixels are read as rows of Info.width values from offset 0, so a 1920x1080
                // result needs at least 2,073,600 ints; an OutOfMemoryError here returns code 1
                // before anything is written.
                dstBmp = Bitmap.createBitmap(pixels, 0, Info.width, Info.width, Info.height,
                        Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, e.toString());
                return ERROR_3D_NOT_ENOUGH_MEMORY;
            }

            File outFile = new File(strFileName3);
            File thumbFile = FileUtils.getThumbnailFile(strFileName3);
            // 2. 生成缩略图
            try {

                // extractThumbnail scales and center-crops to 150x150, and JPEG quality 50 keeps
                // it small; it is written before the mkdirs below, so its directory must already
                // exist.
                Bitmap thumb = ThumbnailUtils.extractThumbnail(dstBmp, 150, 150);
                FileOutputStream thumbOutStream = new FileOutputStream(thumbFile);
                thumb.compress(Bitmap.CompressFormat.JPEG, 50, thumbOutStream);
                thumbOutStream.close();

                // The mkdirs result is ignored; if the directory still cannot be created, the
                // FileOutputStream below throws and the method returns ERROR_3D_OTHERS.
                outFile.getParentFile().mkdirs();
                // 3. 将合成图写入磁盘，并附加上EXIF信息
                FileOutputStream outStream = new FileOutputStream(outFile);
                BitmapUtil.writeExifJpeg(dstBmp, outStream, strFileName3);
                outStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // The finally block still recycles dstBmp before this return takes effect.
                return ERROR_3D_OTHERS;
            } catch (IOException e) {
                e.printStackTrace();
                return ERROR_3D_OTHERS;
            } finally {
                // Release buffers
                dstBmp.recycle();
            }
            // Integer division truncates, so 2,999 ms is logged as 2s.
            long costTime = (System.currentTimeMillis() - beginTime) / 1000;
            DebugLog.logDebug(TAG,"create3DPicture Done:" + strFileName2 + ":"
                    + String.valueOf(costTime) + "s");
            errCode = SUCCESS;
        }

        return errCode;
    }

    /**
     * Same pipeline as the file-based overload, but it takes decoded bitmaps and recycles both, so
     * callers must pass non-null bitmaps and must not use them after the call.
     */
    public static int create3DPicture(Bitmap bitMap1, Bitmap bitMap2, String strFileName3) {
        int errCode;
        int pixels[] = null;

        DebugLog.logDebug(TAG,"create3DPicture");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Info s88Info = new Info();

        long beginTime = System.currentTimeMillis();
        // 调用本地仿射变换
        pixels = LibImgFun.affineTransformBitmap(s88Info, bitMap1, bitMap2);

        // Release buffer
        bitMap1.recycle();
        bitMap2.recycle();
        System.gc();

        DebugLog.logDebug(TAG,"errCode:" + Info.errCode);
        // There is an error handle image
        if (Info.errCode != 0) {
            errCode = ERROR_3D_CREATE_ERROR;
        } else {
            Bitmap dstBmp = null;

            try {
                dstBmp = Bitmap.createBitmap(pixels, 0, Info.width, Info.width, Info.height,
                        Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, e.toString());
                return ERROR_3D_NOT_ENOUGH_MEMORY;
            }

            File outFile = new File(strFileName3);
            File thumbFile = FileUtils.getThumbnailFile(strFileName3);
            // 2. 生成缩略图
            try {

                Bitmap thumb = ThumbnailUtils.extractThumbnail(dstBmp, 150, 150);
                FileOutputStream thumbOutStream = new FileOutputStream(thumbFile);
                thumb.compress(Bitmap.CompressFormat.JPEG, 50, thumbOutStream);
                thumbOutStream.close();

                outFile.getParentFile().mkdirs();

                // 3. 将合成图写入磁盘，并附加上EXIF信息
                FileOutputStream outStream = new FileOutputStream(outFile);
                BitmapUtil.writeExifJpeg(dstBmp, outStream, strFileName3);
                outStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return ERROR_3D_OTHERS;
            } catch (IOException e) {
                e.printStackTrace();
                return ERROR_3D_OTHERS;
            } finally {
                // Release buffers
                dstBmp.recycle();
            }
            long costTime = (System.currentTimeMillis() - beginTime) / 1000;
            DebugLog.logDebug(TAG,"create3DPicture Done:" + String.valueOf(costTime) + "s");
            errCode = SUCCESS;
        }

        return errCode;
    }

    // Create makeDynamicEffect
    public static int createSpecialEffect(Context context,String fileNameSrc,
            String fileNameTemp,
            String mamaifestFile,
            String destFileName, boolean lastOne) {
        Bitmap bitMap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 keeps full color and alpha at 4 bytes per pixel for the effect source, unlike
        // the 565 decoding used for stereo pictures.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitMap = BitmapFactory.decodeFile(fileNameSrc, options);
        if (bitMap == null) {
            DebugLog.logError(TAG,"source image decode problem");
            return ERROR_3D_CREATE_ERROR;
        }
        Info mInfo = new Info();
        // The native step runs only when both the temporary path and the manifest path are given;
        // success is judged from Info.errCode instead of the call's return value.
        if ((fileNameTemp != null) && (mamaifestFile != null))
            LibImgFun.makeDynamicEffect(mInfo, bitMap, fileNameTemp, mamaifestFile,
                    destFileName, lastOne, context, context.getAssets());
        // Release the decoded source.
        bitMap.recycle();

        if (Info.errCode != 0) {
            DebugLog.logError(TAG,"create video failed: " + Info.errCode);
            return ERROR_3D_CREATE_ERROR;
        } else {
            return SUCCESS;
        }
    }

    public static int copyFilesFassets(Context context, String oldPath, String newPath) {
        try {
            String fileNames[] = context.getAssets().list(oldPath);// 获取assets目录下的所有文件及目录名
            // A non-empty listing marks a directory whose entries are copied recursively, and an
            // empty listing is treated as a single file; for example, oldPath "fx" holding "a.png"
            // copies "fx/a.png" to newPath + "/a.png".
            if (fileNames.length > 0) {// 如果是目录
                File file = new File(newPath);
                file.mkdirs();// 如果文件夹不存在，则递归创建
                for (String fileName : fileNames) {
                    copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {// 如果是文件
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(new File(newPath));
                // Copies in 1024-byte chunks until read() returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
                                                             // buffer字节
                    fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                }
                fos.flush();// 刷新缓冲区
                is.close();
                fos.close();
            }
            return 0;

        } catch (Exception e) {
            // Any exception, such as a missing asset or an unwritable target, ends this call with
            // ERROR_3D_CREATE_ERROR.
            e.printStackTrace();
            return ERROR_3D_CREATE_ERROR;
        }
    }
}
