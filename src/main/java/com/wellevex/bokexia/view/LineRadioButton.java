/*
 * Draws a divider-coloured line under a radio button after its normal drawing; the stroke is 0.7
 * dip, converted to pixels once in the constructor.
 */
package com.wellevex.bokexia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.utils.ToolsUtils;

public class LineRadioButton extends RadioButton {
    private Paint mPaint;
    private int height;

    public LineRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(context.getResources().getColor(R.color.divider_line_bg));
        height = ToolsUtils.dip2px(context, 0.7f);
        mPaint.setStrokeWidth(height);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke width doubles as the inset: the line sits that many pixels above the bottom
        // and ends that far short of the right edge.
        canvas.drawLine(0, getHeight() - height, getWidth() - height, getHeight() - height, mPaint);
    }
}
