/*
 * Builds the image matrix from baseMatrix, a fit-centre of the drawable into the padded view area,
 * followed by suppMatrix, which holds zoom and pan. Pinch, drag and double tap only post onto
 * suppMatrix; applyMatrix then corrects it through checkBounds and installs base followed by supp.
 * A size change or new drawable clears suppMatrix and recomputes baseMatrix, and getScale reads
 * suppMatrix, so 1x means the fitted size.
 */
package com.wellevex.bokexia.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片控件：图片先居中完整显示，双指缩放(1倍到最大倍数之间)，放大后可拖动，
 * 双击在1倍和最大倍数的一半之间切换。A new image starts again at 1x.
 */
public class PhotoView extends ImageView {

    /**
     * With the default, a double tap zooms to 1.5x.
     */
    private static final float DEFAULT_MAX_SCALE = 3.0f;

    /** 居中完整显示图片的矩阵 */
    private final Matrix baseMatrix = new Matrix();
    /** 用户的缩放、拖动 */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix for base followed by supp, rebuilt on every apply.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Buffer for reading suppMatrix in getScale.
     */
    private final float[] matrixValues = new float[9];
    private float maxScale = DEFAULT_MAX_SCALE;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only in MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // 限制在1倍到最大倍数之间
                if (scale * factor > maxScale) {
                    // Example with max 3: scale 2.5 and factor 1.4 would give 3.5, so factor
                    // becomes 1.2 and lands exactly on 3.
                    factor = maxScale / scale;
                } else if (scale * factor < 1.0f) {
                    // Example: scale 1.1 and factor 0.8 would give 0.88, so factor becomes 1 / 1.1
                    // and lands on 1.
                    factor = 1.0f / scale;
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is skipped during a pinch so two-finger motion only zooms.
                if (!scaleDetector.isInProgress()) {
                    // The distances are previous minus current position, hence the negation.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example with max 3: at 1x the target is 1.5; above 1x it is 1. With a max of 2
                // or less the target at 1x is 1, so nothing changes.
                float target = getScale() > 1.0f ? 1.0f : Math.max(1.0f, maxScale / 2);
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, e.getX(), e.getY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * 最大放大倍数(相对于居中完整显示)
     */
    public void setMaxScale(float maxScale) {
        // Affects later gestures only; the current zoom is left as is.
        this.maxScale = maxScale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set an image before the fields exist.
        if (suppMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits the image and drops any zoom.
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // here.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void resetMatrix() {
        // suppMatrix is cleared before applyMatrix so bounds are checked against the fresh base.
        suppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d == null || viewWidth <= 0 || viewHeight <= 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            // Base stays identity here, so the image draws at its own size until a usable size
            // exists.
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // CENTER scales uniformly to fit and centres. Example: 2000x1000 into 1000x1000 scales by
        // 0.5 and shifts down 250.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reading only the x scale works because every scale posted here is uniform.
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * 拖动不越过图片边缘：图片小于控件的方向居中，大于控件的方向不留空白
     */
    private void checkBounds() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);

        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0, dy = 0;
        // Example: an image 600 px wide at left 100 in a 1000 px view moves by 200 - 100 = 100 to
        // centre.
        if (displayRect.width() <= viewWidth) {
            dx = (viewWidth - displayRect.width()) / 2 - displayRect.left;
        } else if (displayRect.left > 0) {
            dx = -displayRect.left;
        } else if (displayRect.right < viewWidth) {
            dx = viewWidth - displayRect.right;
        }
        if (displayRect.height() <= viewHeight) {
            dy = (viewHeight - displayRect.height()) / 2 - displayRect.top;
        } else if (displayRect.top > 0) {
            dy = -displayRect.top;
        } else if (displayRect.bottom < viewHeight) {
            dy = viewHeight - displayRect.bottom;
        }
        // Posted onto suppMatrix so the correction persists into the next gesture.
        suppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        checkBounds();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }
}
