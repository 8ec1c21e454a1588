/*
 * Decodes, scales, rotates, composites and saves Android bitmaps for the photo editor. Instance
 * methods use a Context for the content resolver and the cache directory. Loading runs from
 * loadBitmap through decodeScaledBitmap, which reads the header with getImageBounds and then
 * decodes and shrinks the pixels. The static helpers build fixed-size frames: prepareEffectBitmap
 * takes the left half of an image, fits it to a 960x1080 panel and hands it to tileToFullFrame,
 * which draws it into both halves of a 1920x1080 frame. Several methods recycle the intermediate
 * bitmaps they create, so only the returned bitmap should be kept.
 */
package com.valrador.camera3d.photoeditor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.DebugLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils
{
  private static final String TAG = "BitmapUtils";
  private static final int JPEG_QUALITY = 90;
  private static final int DEFAULT_ROTATION = 0;
  /**
   * Projection for the orientation query; the single column is read back at index 0.
   */
  private static final String[] ORIENTATION_COLUMNS = { "orientation" };
  /**
   * Supplies the content resolver for getImageOrientation and the fallback cache directory for
   * saveBitmap.
   */
  private final Context context;

  public BitmapUtils(Context context)
  {
    this.context = context;
  }

  /**
   * Builds a new bitmap from the whole source through the matrix with filtering on; the source is
   * left for the caller to recycle.
   */
  private static Bitmap applyMatrix(Bitmap paramBitmap, Matrix paramMatrix)
  {
    return Bitmap.createBitmap(paramBitmap, 0, 0, paramBitmap.getWidth(), paramBitmap.getHeight(), paramMatrix, true);
  }

  /**
   * Ignores null and prints any IOException instead of throwing it, so finally blocks can call it
   * even when opening the stream failed.
   */
  private void closeQuietly(Closeable paramCloseable)
  {
    if (paramCloseable != null)
    {
      try
      {
        paramCloseable.close();
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
  }

  /**
   * Decodes only the header, so width and height come back without allocating pixels; left and top
   * stay 0, and a missing file gives an empty rect.
   */
  public Rect getImageBounds(String paramString)
  {
    Rect localRect = new Rect();
    FileInputStream localFileInputStream = null;
    try
    {
      localFileInputStream = new FileInputStream(paramString);
      BitmapFactory.Options localOptions = new BitmapFactory.Options();
      localOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(localFileInputStream, null, localOptions);
      localRect.right = localOptions.outWidth;
      localRect.bottom = localOptions.outHeight;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
    }
    finally
    {
      closeQuietly(localFileInputStream);
    }
    return localRect;
  }

  /**
   * Takes the orientation from the first row; a null cursor, an empty result or any exception
   * yields 0, and the cursor is closed on every path.
   */
  private int getImageOrientation(Uri paramUri)
  {
    Cursor localCursor = null;
    try
    {
      localCursor = this.context.getContentResolver().query(paramUri, ORIENTATION_COLUMNS, null, null, null);
      int i = 0;
      if (localCursor != null)
      {
        boolean bool = localCursor.moveToNext();
        i = 0;
        if (bool)
          i = localCursor.getInt(0);
      }
      return i;
    }
    catch (Exception localException)
    {
      return 0;
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
  }

  /**
   * Decodes the file at full size as ARGB_8888, then shrinks it to fit a paramInt1 by paramInt2
   * box in whichever orientation allows the larger scale. Returns null when the file can't be
   * opened.
   */
  private Bitmap decodeScaledBitmap(String paramString, int paramInt1, int paramInt2)
  {
    FileInputStream localFileInputStream = null;
    Bitmap localBitmap;
    try
    {
      Rect localRect = getImageBounds(paramString);
      Math.min(Math.max(localRect.width() / paramInt1, localRect.height() / paramInt2), Math.max(localRect.width() / paramInt2, localRect.height() / paramInt1));
      BitmapFactory.Options localOptions = new BitmapFactory.Options();
      // Turns off density scaling so the decoded size matches the file's pixel size.
      localOptions.inScaled = false;
      localOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
      localFileInputStream = new FileInputStream(paramString);
      localBitmap = BitmapFactory.decodeStream(localFileInputStream, null, localOptions);
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      Log.e("BitmapUtils", "FileNotFoundException: " + paramString);
      localBitmap = null;
    }
    finally
    {
      closeQuietly(localFileInputStream);
    }
    // If the decoder picked another config, a mutable ARGB_8888 copy replaces it and the original
    // is recycled.
    if ((localBitmap != null) && (localBitmap.getConfig() != Bitmap.Config.ARGB_8888))
    {
      Bitmap localBitmap2 = localBitmap.copy(Bitmap.Config.ARGB_8888, true);
      localBitmap.recycle();
      localBitmap = localBitmap2;
    }
    if (localBitmap != null)
    {
      // Only shrink, never enlarge, so the bitmap fits the bounds in either orientation
      float f = Math.max(Math.min((float) paramInt1 / localBitmap.getWidth(), (float) paramInt2 / localBitmap.getHeight()), Math.min((float) paramInt2 / localBitmap.getWidth(), (float) paramInt1 / localBitmap.getHeight()));
      // Example: 4000x3000 with bounds 1920x1080 gives min(0.48, 0.36) = 0.36 and min(0.27, 0.64)
      // = 0.27, so f = 0.36 and the result is 1440x1080. With f of 1 or more the bitmap is
      // returned as decoded.
      if (f < 1.0F)
      {
        Matrix localMatrix = new Matrix();
        localMatrix.setScale(f, f);
        Bitmap localBitmap2 = applyMatrix(localBitmap, localMatrix);
        // The copy has been made, so the full-size decode can be freed.
        localBitmap.recycle();
        return localBitmap2;
      }
    }
    return localBitmap;
  }

  /**
   * Both bounds must be nonzero, because decodeScaledBitmap divides the image size by each in
   * integer arithmetic.
   */
  public Bitmap loadBitmap(String paramString, int paramInt1, int paramInt2)
  {
    return decodeScaledBitmap(paramString, paramInt1, paramInt2);
  }

  /**
   * A null directory falls back to the cache dir. Null is returned when a given directory
   * can't be created or the file can't be opened for writing.
   */
  public File saveBitmap(Bitmap paramBitmap, File paramFile, String paramString, Bitmap.CompressFormat paramCompressFormat)
  {
    if (paramFile == null)
      paramFile = this.context.getCacheDir();
    else if ((!paramFile.isDirectory()) && (!paramFile.mkdirs()))
      return null;
    File localFile = null;
    FileOutputStream localFileOutputStream = null;
    try
    {
      // PNG gets .png and every other format, WEBP included, gets .jpg.
      String str = paramCompressFormat == Bitmap.CompressFormat.PNG ? paramString + ".png" : paramString + ".jpg";
      localFile = new File(paramFile, str);
      localFileOutputStream = new FileOutputStream(localFile);
      // Quality 90 matters for lossy formats; PNG ignores it.
      paramBitmap.compress(paramCompressFormat, 90, localFileOutputStream);
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
      localFile = null;
    }
    finally
    {
      closeQuietly(localFileOutputStream);
    }
    return localFile;
  }

  /**
   * Returns a new ARGB_8888 bitmap the size of the base, with the overlay at (paramInt1,
   * paramInt2); overlay parts outside the base are clipped. A null base gives null, and neither
   * input is recycled.
   */
  public Bitmap overlayBitmap(Bitmap paramBitmap1, Bitmap paramBitmap2, int paramInt1, int paramInt2, boolean paramBoolean)
  {
    Bitmap localBitmap1 = null;
    if (paramBitmap1 != null)
    {
      int i = paramBitmap1.getWidth();
      int j = paramBitmap1.getHeight();
      paramBitmap2.getWidth();
      paramBitmap2.getHeight();
      localBitmap1 = Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
      Canvas localCanvas = new Canvas(localBitmap1);
      // When set, the overlay is drawn beneath the base bitmap
      if (paramBoolean)
      {
        localCanvas.drawBitmap(paramBitmap2, paramInt1, paramInt2, null);
        localCanvas.drawBitmap(paramBitmap1, 0.0F, 0.0F, null);
      }
      else
      {
        localCanvas.drawBitmap(paramBitmap1, 0.0F, 0.0F, null);
        localCanvas.drawBitmap(paramBitmap2, paramInt1, paramInt2, null);
      }
      localCanvas.save(31);
      localCanvas.restore();
    }
    return localBitmap1;
  }

  /**
   * Draws the base, then the second bitmap at (paramInt1, paramInt2), then the third at
   * (paramInt3, paramInt4) on a canvas the size of the base, so each later layer covers the
   * earlier ones.
   */
  public Bitmap composeLayers(Bitmap paramBitmap1, Bitmap paramBitmap2, int paramInt1, int paramInt2, Bitmap paramBitmap3, int paramInt3, int paramInt4)
  {
    Bitmap localBitmap1 = null;
    if (paramBitmap1 != null)
    {
      localBitmap1 = Bitmap.createBitmap(paramBitmap1.getWidth(), paramBitmap1.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas localCanvas = new Canvas(localBitmap1);
      localCanvas.drawBitmap(paramBitmap1, 0.0F, 0.0F, null);
      localCanvas.drawBitmap(paramBitmap2, paramInt1, paramInt2, null);
      localCanvas.drawBitmap(paramBitmap3, paramInt3, paramInt4, null);
      localCanvas.save(31);
      localCanvas.restore();
    }
    return localBitmap1;
  }

  // Draws the bitmap centered in each half of a 1920x1080 side-by-side frame
  private static Bitmap tileToFullFrame(Bitmap paramBitmap)
  {
    Bitmap localBitmap1 = null;
    if (paramBitmap != null)
    {
      int i = paramBitmap.getWidth();
      int j = paramBitmap.getHeight();
      localBitmap1 = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
      Canvas localCanvas = new Canvas(localBitmap1);
      // Example: a 608x1080 bitmap lands at x = 176 on the left and x = 1136 on the right. A
      // bitmap wider than 960 gets a negative offset and is cropped.
      localCanvas.drawBitmap(paramBitmap, (960 - i) / 2, (1080 - j) / 2, null);
      localCanvas.drawBitmap(paramBitmap, (960 - i) / 2 + 960, (1080 - j) / 2, null);
      localCanvas.save(31);
      localCanvas.restore();
    }
    return localBitmap1;
  }

  /**
   * Turns a side-by-side image into a 1920x1080 frame from its left half; null input returns null.
   */
  public static Bitmap prepareEffectBitmap(Bitmap paramBitmap)
  {
    Bitmap localBitmap1 = null;
    if (paramBitmap != null)
    {
      BitmapUtil localBitmapUtil = new BitmapUtil();
      Bitmap localBitmap2 = localBitmapUtil.getLeftHalf(paramBitmap);
      Bitmap localBitmap3;
      // A landscape half is stretched to exactly 960x1080, and its aspect ratio is not kept.
      if (localBitmap2.getWidth() > localBitmap2.getHeight())
        localBitmap3 = Bitmap.createScaledBitmap(localBitmap2, 960, 1080, false);
      else
      {
        int i = localBitmap2.getWidth();
        int j = localBitmap2.getHeight();
        // A portrait or square half is scaled evenly to fit 960x1080, then its width is halved.
        // For example, 1000x2000 scales by 0.54 to 540x1080 and then becomes 270x1080.
        float f = Math.min(960.0F / i, 1080.0F / j);
        Matrix localMatrix = new Matrix();
        localMatrix.setScale(f, f);
        Bitmap localBitmap4 = Bitmap.createBitmap(localBitmap2, 0, 0, i, j, localMatrix, false);
        localBitmap3 = Bitmap.createScaledBitmap(localBitmap4, localBitmap4.getWidth() / 2, localBitmap4.getHeight(), false);
        localBitmap4.recycle();
      }
      if (localBitmap3 != null)
      {
        DebugLog.logDebug("SpecialEffectProcessor ", " tempBmp.getWidth() " + localBitmap3.getWidth() + " tempBmp.getHeight() " + localBitmap3.getHeight());
        localBitmap1 = tileToFullFrame(localBitmap3);
        // tileToFullFrame has already drawn the panel into the frame, so the panel is freed.
        localBitmap3.recycle();
      }
      else
        localBitmap1 = null;
    }
    return localBitmap1;
  }

  /**
   * Centers the bitmap unscaled on a new paramInt1 by paramInt2 canvas; a larger bitmap is cropped
   * evenly on both sides, and null returns null.
   */
  public static Bitmap centerOnCanvas(Bitmap paramBitmap, int paramInt1, int paramInt2)
  {
    Bitmap localBitmap1 = null;
    if (paramBitmap != null)
    {
      int i = paramBitmap.getWidth();
      int j = paramBitmap.getHeight();
      localBitmap1 = Bitmap.createBitmap(paramInt1, paramInt2, Bitmap.Config.ARGB_8888);
      Canvas localCanvas = new Canvas(localBitmap1);
      localCanvas.drawBitmap(paramBitmap, (paramInt1 - i) / 2, (paramInt2 - j) / 2, null);
      localCanvas.save(31);
      localCanvas.restore();
    }
    return localBitmap1;
  }

  /**
   * Scales the bitmap evenly to fit 608x1080 and centers it on a transparent canvas of that size.
   * Example: 1920x1080 gives f = min(1.0, 0.3167), so a 608x342 image is drawn at y = 369. The
   * input is not recycled.
   */
  public static Bitmap fitToPanel(Bitmap paramBitmap)
  {
    Bitmap localBitmap1;
    if (paramBitmap == null)
      localBitmap1 = null;
    else
    {
      int i = paramBitmap.getWidth();
      int j = paramBitmap.getHeight();
      float f = Math.min(1080.0F / j, 608.0F / i);
      Matrix localMatrix = new Matrix();
      localMatrix.setScale(f, f);
      Bitmap localBitmap2 = Bitmap.createBitmap(paramBitmap, 0, 0, i, j, localMatrix, false);
      localBitmap1 = Bitmap.createBitmap(608, 1080, Bitmap.Config.ARGB_8888);
      Canvas localCanvas = new Canvas(localBitmap1);
      localCanvas.drawBitmap(localBitmap2, (608 - localBitmap2.getWidth()) / 2, (1080 - localBitmap2.getHeight()) / 2, null);
      // createBitmap may return the source itself when the matrix changes nothing, so the scaled
      // bitmap is recycled only when it is a separate copy.
      if (localBitmap2 != paramBitmap)
        localBitmap2.recycle();
      localCanvas.save(31);
      localCanvas.restore();
    }
    return localBitmap1;
  }

  /**
   * True when either side reaches the MaxImageSize limits (3840 wide or 3000 high); null counts as
   * not oversized.
   */
  public boolean isOversized(Bitmap paramBitmap)
  {
    return (paramBitmap != null) && ((paramBitmap.getWidth() >= 3840) || (paramBitmap.getHeight() >= 3000));
  }

  public boolean hasRotation(String paramString)
  {
    return (paramString != null) && (BitmapUtil.getExifRotation(paramString) != 0);
  }

  /**
   * Returns a copy only when both the bitmap and the path are non-null. Oversized bitmaps are
   * first scaled to fit paramInt1 by paramInt2, then rotated by the EXIF angle; postRotate appends
   * the rotation after the scale.
   */
  public Bitmap scaleAndRotate(Bitmap paramBitmap, int paramInt1, int paramInt2, String paramString)
  {
    Bitmap localBitmap = null;
    if ((paramBitmap != null) && (paramString != null))
    {
      Matrix localMatrix = new Matrix();
      if (isOversized(paramBitmap))
      {
        // Example: 4000x3000 with bounds 2000x2000 scales by min(0.5, 0.667) = 0.5 to 2000x1500.
        float f = Math.min((float) paramInt1 / paramBitmap.getWidth(), (float) paramInt2 / paramBitmap.getHeight());
        localMatrix.setScale(f, f);
      }
      if (hasRotation(paramString))
        localMatrix.postRotate(BitmapUtil.getExifRotation(paramString));
      // With no scale and no rotation the identity matrix still produces the result, which may be
      // the source bitmap itself.
      localBitmap = Bitmap.createBitmap(paramBitmap, 0, 0, paramBitmap.getWidth(), paramBitmap.getHeight(), localMatrix, false);
    }
    return localBitmap;
  }
}
