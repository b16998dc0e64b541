/*
 * Measures to an 80 dp square unless the parent's spec dictates a size, and draws a filled disc, a
 * full rim ring, a progress arc and centred text on each onDraw. The setters only store their
 * value and invalidate; progress is used as the arc's sweep in degrees without clamping, and the
 * caller formats the text.
 */
package com.wellevex.bokexia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.wellevex.bokexia.R;

/**
 * 圆形进度条：白色圆盘上一圈浅色轨道，进度弧从12点钟方向顺时针走，中间显示文字。
 * Progress is given in degrees (0..360), the text as it is to be shown (e.g. "25%").
 */
public class ProgressWheel extends View {

    private static final int DEFAULT_SIZE_DP = 80;

    private int progress = 0;
    /**
     * Empty until setText or resetCount, so no text shows at first.
     */
    private String text = "";

    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF wheelBounds = new RectF();
    private float barWidth;
    private int defaultSize;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Example: at density 3 the default side is 240 px.
        defaultSize = (int) (DEFAULT_SIZE_DP * density);
        // Rim and bar share this stroke width, so the arc covers the rim exactly.
        barWidth = 6 * density;

        circlePaint.setColor(context.getResources().getColor(R.color.white));
        circlePaint.setStyle(Paint.Style.FILL);
        rimPaint.setColor(context.getResources().getColor(R.color.divider_line_bg));
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        barPaint.setColor(context.getResources().getColor(R.color.header_bg));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        textPaint.setColor(context.getResources().getColor(R.color.text_color));
        // scaledDensity makes the text follow the user's font size setting.
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses an exact spec as given, takes the smaller of the default and an AT_MOST
        // limit, and uses the default when unspecified.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 圆盘居中，取宽高中较小的一边
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Insetting by half the stroke keeps the ring inside the square. Example: size 240 and bar
        // 18 give radius 111, so the outer stroke edge is at 120.
        float radius = size / 2f - barWidth / 2f;
        wheelBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        canvas.drawCircle(cx, cy, radius, circlePaint);
        canvas.drawArc(wheelBounds, 0, 360, false, rimPaint);
        // -90 starts at 12 o'clock; on the y-down canvas a positive sweep runs clockwise, so 90
        // ends at 3 o'clock.
        canvas.drawArc(wheelBounds, -90, progress, false, barPaint);
        // Ascent is negative and descent positive, so shifting the baseline by half their sum
        // centres the glyphs vertically on cy.
        float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, cx, textY, textPaint);
    }

    /**
     * 设置进度，单位为度(0..360)
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * 进度归零，文字回到0%
     */
    public void resetCount() {
        // Progress and text are reset together so the wheel and its label agree.
        progress = 0;
        text = "0%";
        invalidate();
    }
}
