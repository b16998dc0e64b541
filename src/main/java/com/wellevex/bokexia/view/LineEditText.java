/*
 * Underlines a text input field: after the normal text drawing, a white two-pixel stroke is drawn
 * across the bottom edge.
 */
package com.wellevex.bokexia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {

    private Paint mPaint;

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Using height minus one for y keeps the line on the last pixel row inside the view.
        canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
    }
}
