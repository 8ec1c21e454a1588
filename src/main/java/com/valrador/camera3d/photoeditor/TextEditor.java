package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;

/**
 * Text editor: a movable, rotatable text box over the photo (editor_text in image_layout) and an
 * ok/cancel footer. Tapping the box opens the input dialog, whose text comes back via setText.
 * The getters give what the editor needs to draw the text into the photo, in bitmap pixels.
 */
public class TextEditor extends EditorModeView {

  private View textLayer;
  private EditText textView;
  /** Bitmap pixels per view pixel; set by getTextPosition. */
  private float imageScaleRatio;

  public TextEditor(Activity activity, boolean isEditing, ViewGroup root, Bitmap bitmap) {
    super(activity, isEditing, root,
        isEditing ? R.layout.editor_selection_button_land : R.layout.editor_selection_button, bitmap);
    if (titleText != null) {
      titleText.setText(R.string.photoeditor_text);
    }
    ViewGroup imageLayout = (ViewGroup) activity.findViewById(R.id.image_layout);
    // Inflated without attaching and added by hand, so textLayer is the editor_text root and
    // removeTextView can detach exactly that view.
    textLayer = inflater.inflate(R.layout.editor_text, imageLayout, false);
    imageLayout.addView(textLayer);
    textView = (EditText) textLayer.findViewById(R.id.view);
  }

  public boolean isTextEmpty() {
    // After removeTextView the text counts as empty, and so does text of spaces only.
    return textView == null || textView.getText().toString().trim().length() == 0;
  }

  public void setText(String text) {
    if (textView != null) {
      textView.setText(text);
    }
  }

  /**
   * The box's top-left corner in bitmap pixels, as [left, top]. The photo is fitted inside
   * image_layout keeping its aspect ratio, so the margin on the limited side is taken off first.
   */
  public ArrayList<Integer> getTextPosition() {
    FrameLayout imageLayout = (FrameLayout) activity.findViewById(R.id.image_layout);
    float bitmapWidth = bitmap.getWidth();
    float bitmapHeight = bitmap.getHeight();
    float layoutWidth = imageLayout.getWidth();
    float layoutHeight = imageLayout.getHeight();
    float left = textView.getLeft();
    float top = textView.getTop();
    // The larger bitmap-to-layout ratio is the side that limits the fit. Example: a 2000x1000
    // bitmap in a 1000x1000 layout gives 1.0 against 2.0, so width limits, the ratio is 2, the
    // picture is 500 view pixels tall and top loses the 250-pixel margin.
    if (bitmapHeight / layoutHeight > bitmapWidth / layoutWidth) {
      imageScaleRatio = bitmapHeight / layoutHeight;
      left -= (layoutWidth - bitmapWidth / imageScaleRatio) / 2;
    } else {
      imageScaleRatio = bitmapWidth / layoutWidth;
      top -= (layoutHeight - bitmapHeight / imageScaleRatio) / 2;
    }
    ArrayList<Integer> position = new ArrayList<Integer>();
    // The cast truncates toward zero; a box partly left of or above the picture gives negative
    // values.
    position.add((int) (left * imageScaleRatio));
    position.add((int) (top * imageScaleRatio));
    return position;
  }

  /**
   * The text alone, drawn on a transparent bitmap of the box's size in view pixels.
   */
  public Bitmap getTextBitmap() {
    // createBitmap throws on a zero width or height, so the box must already be laid out.
    Bitmap text = Bitmap.createBitmap(textView.getWidth(), textView.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(text);
    // Moved past the padding so the text lands where the EditText shows it; only the text layout
    // is drawn, not the box's background.
    canvas.translate(textView.getTotalPaddingLeft(), textView.getTotalPaddingTop());
    textView.getLayout().draw(canvas);
    return text;
  }

  /**
   * Scales getTextBitmap() from view to bitmap pixels; call getTextPosition first.
   */
  public Matrix getTextMatrix() {
    Matrix matrix = new Matrix();
    // imageScaleRatio stays 0 until getTextPosition has run, which would scale the text to
    // nothing.
    matrix.postScale(imageScaleRatio, imageScaleRatio);
    return matrix;
  }

  public float getTextRotation() {
    // Degrees, clockwise, as View.getRotation gives them.
    return textView.getRotation();
  }

  public void removeTextView() {
    if (textLayer != null) {
      ((ViewGroup) textLayer.getParent()).removeView(textLayer);
      textLayer = null;
      textView = null;
    }
  }

  @Override
  public void clearViews() {
    super.clearViews();
    // textLayer was added to image_layout by this class, so it is removed here as well.
    removeTextView();
  }
}
