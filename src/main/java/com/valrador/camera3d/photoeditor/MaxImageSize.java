/*
 * Pixel limits on image width and height; BitmapUtils.isOversized checks against the same values.
 */
package com.valrador.camera3d.photoeditor;

public class MaxImageSize
{
  public static final int MAX_IMAGE_HEIGHT = 3000;
  public static final int MAX_IMAGE_WIDTH = 3840;
}
