/*
 * Image view that centre-crops its bitmap into a circle through a BitmapShader, with an optional
 * rotated gradient ring and a translucent bottom band holding flag text. Image setters, border
 * width changes and size changes all funnel into updateShader, which rebuilds the paints and radii
 * and, through updateMatrix, the shader's scale and offset; onDraw only reads that state.
 */
package com.valrador.loginsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.widget.ImageView;

/**
 * Draws a bitmap, cropping it to the center and displaying it in a circle, with an optional
 * gradient border and flag text.
 *
 */
public class CircleImageView extends ImageView {

    private static final int DEFAULT_PADDING = 0;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final int DEFAULT_BORDER_WIDTH = 0;

    private static final ImageView.ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF borderRect = new RectF(); //边框以内的矩形
    private final RectF drawRect = new RectF(); //整个view的矩形

    private final Matrix shaderMatrix = new Matrix();  //用于移动bitmap的矩阵
    private final Paint bitmapPaint = new Paint(); //用于显示图片
    private final Paint borderPaint = new Paint(); //用于显示边框或者转动之后的圆圈

    private int borderColor = DEFAULT_BORDER_COLOR;  //边框颜色
    private int borderWidth = DEFAULT_BORDER_WIDTH; //边框宽度

    private final Paint arcPaint = new Paint(); //用于显示弧形

    private final TextPaint textPaint = new TextPaint(); //用于显示国旗文字的画笔

    private Bitmap bitmap;  //要显示的图片
    private BitmapShader shader;  //决定用图片的哪个大小部分移动绘制到view上面
    private int bitmapWidth; //图片的宽度
    private int bitmapHeight; //图片的高度

    private float innerRadius;  //边框圆圈的半径
    private float circleRadius;  //图片圆圈的半径

    /**
     * False while the ImageView constructor runs; that constructor can call the overridden image
     * setters before this class's fields are initialized.
     */
    private boolean ready;  //表示初始化是否终了
    private boolean showFlag;
    private String flagText; //我们使用的国旗的文字
    /**
     * Set by updateShader before ready and consumed by initialize; because it has no initializer,
     * a value set during the super constructor survives.
     */
    private boolean pendingUpdate;

    private Rect textBounds;

    public CircleImageView(Context context) {
        super(context);
        showFlag = false;
        textBounds = new Rect();
        initialize();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        showFlag = false;
        textBounds = new Rect();
        initialize();
    }

    private void initialize() {
        // Goes to the superclass because the override below only checks its argument and never
        // stores it.
        super.setScaleType(SCALE_TYPE);
        ready = true;

        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable nothing is drawn, not even the ring.
        if (getDrawable() == null) {
            return;
        }

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, bitmapPaint);

        if (borderWidth != 0) {
            canvas.save();
            // Rotating the canvas 20 degrees about the centre also rotates the sweep gradient,
            // moving its colour seam; restore keeps the rotation off the flag drawing.
            canvas.rotate(20, getWidth() / 2, getHeight() / 2);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, borderPaint);
            canvas.restore();
        }

        if (showFlag && flagText != null) {
            // Angles run clockwise from 3 o'clock, so 40 to 140 degrees is the bottom; with
            // useCenter false and the default fill style this paints the segment between arc and
            // chord.
            canvas.drawArc(drawRect, 40, 100, false, arcPaint);
            textPaint.getTextBounds(flagText, 0, flagText.length(), textBounds);
            // For a 200 px tall view, cos(0.87266463) is about 0.643, so the baseline is 3.643 ×
            // 200 / 4 ≈ 182 px plus a third of the text height.
            canvas.drawText(flagText, getWidth() / 2, (3 + FloatMath.cos(0.87266463F)) * getHeight() / 4 + textBounds.height() / 3, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii, rectangles and gradient centre depend on the view size, which is 0 before the
        // first layout.
        updateShader();
    }

    /**
     * 获得边框颜色
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * 设置边框颜色
     * @param borderColor 颜色
     */
    public void setBorderColor(int borderColor) {
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
            borderPaint.setColor(this.borderColor);
            invalidate();
        }
    }

    /**
     * 得到边框宽度
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * 设置边框宽度
     * @param borderWidth 宽度
     */
    public void setBorderWidth(int borderWidth) {
        // Width feeds the radii, borderRect and the matrix offset, hence the full updateShader.
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
            updateShader();
        }
    }

    /**
     * 设置要显示的图片
     * @param bm 图片
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // getDrawable is read after the superclass has loaded the resource, then converted.
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    private Bitmap toBitmap(Drawable drawable) {
        // A null result makes updateShader return without touching the paints.
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // A colour has no intrinsic size, so one pixel is drawn and the shader spreads it
                // over the circle.
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                // A drawable whose intrinsic size is zero or -1 makes createBitmap throw
                // IllegalArgumentException, which yields null below.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void updateShader() {
        // Before initialize, the field initializers have not yet run, so the work is only flagged.
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        drawRect.set(0,0,getWidth(),getHeight());

        // The stroke straddles its path: for a 200 × 200 view with width 10, innerRadius is 95 and
        // the ring covers 90 to 100, reaching the edge.
        innerRadius = Math.min((drawRect.height() - borderWidth) / 2.0f, (drawRect.width() - borderWidth) / 2.0f);

        // borderRect then spans 10 to 190, so circleRadius is 90 and the picture meets the ring's
        // inner edge.
        borderRect.set(borderWidth, borderWidth, drawRect.width() - borderWidth, drawRect.height() - borderWidth);

        circleRadius = Math.min((borderRect.height()) / 2.0f, (borderRect.width()) / 2.0f);

        arcPaint.setColor(0x66000000);
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        // 18 times the screen density, so a density of 2 gives 36 px text.
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().density);
        gradient = new SweepGradient(getWidth() / 2, getHeight() / 2, new int[] {Color.rgb(255, 255 , 255), Color.rgb(1, 209, 255)}, null);
        borderPaint.setShader(gradient);

        // Must follow the shader creation above, since it writes into that shader's local matrix.
        updateMatrix();
        invalidate();
    }

    Shader gradient = null;

    private void updateMatrix() {
        float width, height, scale, dx, dy;
        shaderMatrix.set(null);

        height = borderRect.height();
        width = borderRect.width();

        // Cross-multiplying compares aspect ratios without division; the bitmap is scaled so its
        // relatively shorter side exactly fills borderRect, and the longer side overflows and is
        // centred.
        if (bitmapWidth * height > width * bitmapHeight) {
            scale = height / bitmapHeight;
            dx = (width - bitmapWidth * scale) * 0.5f;
            dy = 0f;
        } else {
            scale = width / bitmapWidth;
            dy = (height - bitmapHeight * scale) * 0.5f;
            dx = 0f;
        }

        shaderMatrix.setScale(scale, scale);
        // The chosen offset is never positive, so adding 0.5 and casting truncates toward zero: a
        // 400 × 200 bitmap in a 180 px borderRect scales by 0.9, dx is -90 and the shift is -89 +
        // 10 = -79 with border 10.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }

    /**
     * 设置是否显示国旗
     * @param show 显示国旗的标示
     */
    public void setShowFlag(boolean show) {
        // The band and text are drawn only when this is true and flagText is non-null.
        showFlag = show;
        invalidate();
    }

    /**
     * 设置国旗上显示的文字
     * @param text 文字的显示内容
     */
    public void setFlagText(String text) {
        flagText = text;
        invalidate();
    }
}
