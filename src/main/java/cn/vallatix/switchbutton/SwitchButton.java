/*
 * Draws a two-state switch and handles its clicks. The constructor reads the background drawables,
 * thumb size and thumb margins once. onMeasure sizes the view from those numbers. onDraw paints
 * the background for the current state and places the thumb at the left or right edge. Taps go
 * through performClick, which asks the optional AuListener before CompoundButton toggles, and
 * setChecked asks for a redraw so the thumb follows changes made from code as well.
 */
package cn.vallatix.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cn.vallatix.R;

/**
 * 开关按钮：背景(开/关各一张图)上一个滑块，关时滑块在左、开时在右，点击切换。
 * Looks come from the SwitchButton attributes, by default from style MD. An AuListener, when
 * set, is asked on every click and a refusal leaves the switch as it is; setChecked from code
 * is never asked.
 */
public class SwitchButton extends CompoundButton {

    private Drawable onDrawable;
    private Drawable offDrawable;
    private Drawable thumbDrawable;
    private int thumbWidth;
    private int thumbHeight;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private AuListener auListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // density converts the dp defaults below to pixels; on a screen with density 2.0 the 20 dp
        // thumb becomes 40 px.
        float density = context.getResources().getDisplayMetrics().density;
        // Values given neither in XML nor in the theme fall back to style MD, passed as
        // defStyleRes; a defStyleAttr of 0 means no theme attribute supplies a default style.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton, 0, R.style.MD);
        onDrawable = ta.getDrawable(R.styleable.SwitchButton_onDrawable);
        offDrawable = ta.getDrawable(R.styleable.SwitchButton_offDrawable);
        thumbDrawable = ta.getDrawable(R.styleable.SwitchButton_thumbDrawable);
        thumbWidth = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_width, (int) (20 * density));
        thumbHeight = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_height, (int) (20 * density));
        // thumb_margin sets all four sides; a side of its own overrides it
        int margin = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_margin, 0);
        marginLeft = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_marginLeft, margin);
        marginTop = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_marginTop, margin);
        marginRight = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_marginRight, margin);
        marginBottom = ta.getDimensionPixelSize(R.styleable.SwitchButton_thumb_marginBottom, margin);
        // Recycling returns the TypedArray to the system, so every attribute must be read before
        // this line.
        ta.recycle();
        // CompoundButton toggles only through performClick, so without clickable set taps would
        // never reach the AuListener check or change the state.
        setClickable(true);
        setFocusable(true);
    }

    /**
     * 点击切换前的许可检查
     */
    public void setAuListener(AuListener auListener) {
        this.auListener = auListener;
    }

    @Override
    public boolean performClick() {
        // Returning before super.performClick skips the toggle, the click listener and the click
        // sound.
        if (auListener != null && !auListener.allow()) {
            return false;
        }
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // 滑块位置随开关状态重画
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽容得下两个滑块，高容得下一个
        int width = thumbWidth * 2 + marginLeft + marginRight + getPaddingLeft() + getPaddingRight();
        int height = thumbHeight + marginTop + marginBottom + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size under WRAP_CONTENT, takes an exact size as given, and
        // caps the wanted size at an AT_MOST limit; for example, a 20x20 px thumb with every
        // margin 2 and no padding asks for 44x24.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only the thumb follows the pressed or focused state here; the on and off backgrounds are
        // not given the view's state.
        if (thumbDrawable != null && thumbDrawable.isStateful()) {
            thumbDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();

        // A missing drawable for the current state leaves the background unpainted instead of
        // failing.
        Drawable back = isChecked() ? onDrawable : offDrawable;
        if (back != null) {
            back.setBounds(left, top, right, bottom);
            back.draw(canvas);
        }
        if (thumbDrawable != null) {
            // Centres the thumb between the top and bottom margins; for example, a content height
            // of 30, margins of 2 and 2 and a thumb of 20 give top + 2 + (30 - 4 - 20) / 2 = top +
            // 5.
            int thumbTop = top + marginTop + (bottom - top - marginTop - marginBottom - thumbHeight) / 2;
            // When checked, the thumb's right edge sits marginRight inside the content's right
            // edge; otherwise its left edge sits marginLeft inside the content's left edge.
            int thumbLeft = isChecked() ? right - marginRight - thumbWidth : left + marginLeft;
            thumbDrawable.setBounds(thumbLeft, thumbTop, thumbLeft + thumbWidth, thumbTop + thumbHeight);
            thumbDrawable.draw(canvas);
        }
    }
}
