/*
 * Renders a map label, inflated from layout_park_label with a label TextView and a text TextView,
 * either as a live View or as a Bitmap, with a chosen background and text style. Style codes have
 * two levels: 1 and 2 choose the background, and makeView extends them to 11–13 or 21–23 to choose
 * the text appearance. makeIcon measures the container at its natural size and draws it into a
 * bitmap, rotated in quarter turns when set, and getAnchorU/getAnchorV return the anchor rotated
 * to match. One container is reused, so each call overwrites the text and style left by the one
 * before.
 */
package com.wellevex.bokexia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellevex.bokexia.R;

public class IconGenerator {

    /**
     * Base codes choose the background; the two-digit codes below equal base*10 plus a variant of
     * 1, 2 or 3.
     */
    public static final int STYLE_DEFAULT = 1;
    public static final int STYLE_SELECT = 2;
    public static final int STYLE_DEFAULT_NORMAL = 11;
    public static final int STYLE_DEFAULT_BOLD = 12;
    public static final int STYLE_DEFAULT_FREE = 13;
    public static final int STYLE_SELECT_NORMAL = 21;
    public static final int STYLE_SELECT_BOLD = 22;
    public static final int STYLE_SELECT_FREE = 23;

    private final Context mContext;
    private View mContainer;
    private TextView mTextLabel;
    private TextView mTextView;
    /**
     * Anchor as fractions of width and height; the constructor sets bottom-centre (0.5, 1).
     */
    private float mAnchorU;
    private float mAnchorV;
    /**
     * Number of clockwise quarter turns, 0 to 3.
     */
    private int mRotation;

    public IconGenerator(Context context) {
        super();
        mAnchorU = 0.5f;
        mAnchorV = 1f;
        mContext = context;
        mContainer = LayoutInflater.from(mContext).
                inflate(R.layout.layout_park_label, null);
        mTextLabel = (TextView) mContainer.findViewById(R.id.label);
        mTextView = (TextView) mContainer.findViewById(R.id.text);
        setStyle(STYLE_DEFAULT);
    }

    /**
     * Generate icon.
     */
    public Bitmap makeIcon(String text) {
        // Renders with whatever style the last setStyle or makeView applied.
        if (mTextView != null) {
            mTextView.setText(text);
        }
        return makeIcon();
    }

    public View makeView(String text, int style) {

        // The background is set from the base code before the code is extended below.
        setTextBackground(style);
        // Reset on every call because the container is reused; the special values hide it again.
        mTextLabel.setVisibility(View.VISIBLE);
        int type = -1;
        // Example: ("-1", STYLE_SELECT) gives text "P", label hidden, code 22, Select_Bold; ("0",
        // STYLE_DEFAULT) gives code 13, Default_FREE; ("12", STYLE_DEFAULT) keeps "12" and the
        // label, code 12, Default_Bold.
        switch (text) {
            case "0":
                type = 1;
                break;
            case "-1":
                type = 0;
                break;
            default:
                type = -1;
                break;
        }
        switch (type) {
            case 0:
                text = "P";
                mTextLabel.setVisibility(View.GONE);
                style = style * 10 + 2;
                break;
            case 1:
                text = "免费";
                mTextLabel.setVisibility(View.GONE);
                style = style * 10 + 3;
                break;
            default:
                style = style * 10 + 2;
        }
        setTextAppearance(mContext, getTextStyle(style));
        if (mTextView != null) {
            mTextView.setText(text);
        }
        return mContainer;
    }

    /**
     * Generate icon.
     */
    public Bitmap makeIcon() {
        // UNSPECIFIED lets the view report its natural size with no limit.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mContainer.measure(measureSpec, measureSpec);

        int measuredWidth = mContainer.getMeasuredWidth();
        int measuredHeight = mContainer.getMeasuredHeight();

        mContainer.layout(0, 0, measuredWidth, measuredHeight);

        // A 90° or 270° turn swaps the bitmap's sides: a 40×60 view becomes a 60×40 bitmap.
        if (mRotation == 1 || mRotation == 3) {
            measuredHeight = mContainer.getMeasuredWidth();
            measuredWidth = mContainer.getMeasuredHeight();
        }
        Bitmap r = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        r.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(r);

        // Each translation moves the rotated drawing back into the visible area: for one turn
        // (x,y) maps to (W−y, x), and for three turns to (y, H−x), where W and H are the bitmap's
        // width and height.
        if (mRotation != 0) {
            if (mRotation == 1) {
                canvas.translate(measuredWidth, 0);
                canvas.rotate(90);
            } else if (mRotation == 2) {
                canvas.rotate(180, measuredWidth / 2, measuredHeight / 2);
            } else {
                canvas.translate(0, measuredHeight);
                canvas.rotate(270);
            }
        }

        mContainer.draw(canvas);
        return r;
    }

    public void setRotation(int degrees) {
        // Maps -90 to 270 (3 turns) and 450 to 90 (1 turn); 45 floors to 0. Values below -360 stay
        // negative, and rotateAnchor then throws IllegalStateException.
        degrees = (degrees + 360) % 360;
        mRotation = degrees / 90;  // floor
    }

    public float getAnchorU() {
        return rotateAnchor(mAnchorU, mAnchorV);
    }

    public float getAnchorV() {
        return rotateAnchor(mAnchorV, mAnchorU);
    }

    /**
     * With one turn the default anchor (0.5, 1) becomes U = 1−1 = 0 and V = 1−0.5 = 0.5, so
     * bottom-centre moves to left-middle.
     */
    private float rotateAnchor(float ps, float pt) {
        switch (mRotation) {
            case 0:
                return ps;
            case 1:
                return 1 - pt;
            case 2:
                return 1 - ps;
            case 3:
                return pt;
            default:
                throw new IllegalStateException();
        }
    }

    public void setTextAppearance(Context context, int resid) {
        if (mTextView != null) {
            mTextView.setTextAppearance(context, resid);
        }
    }

    /**
     * Only codes 1 and 2 change the background; any other value leaves it as it was.
     */
    private void setTextBackground(int style) {
        if (mContainer != null) {
            switch (style) {
                case STYLE_DEFAULT:
                    mContainer.setBackgroundResource(R.drawable.ic_map_poi_default);
                    break;
                case STYLE_SELECT:
                    mContainer.setBackgroundResource(R.drawable.ic_map_poi_selected);
                    break;
            }
        }
    }

    public void setTextAppearance(int resid) {
        setTextAppearance(mContext, resid);
    }

    /**
     * Expects a base code, 1 or 2, since setTextBackground ignores the extended ones.
     */
    public void setStyle(int style) {
        setTextAppearance(mContext, getTextStyle(style));
        setTextBackground(style);
    }

    public void setBackground(Drawable background) {
        mContainer.setBackgroundDrawable(background);
        if (background != null) {
            Rect rect = new Rect();
            // Copies the drawable's padding to the container so the text sits inside it; a null
            // background clears the padding.
            background.getPadding(rect);
            mContainer.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        } else {
            mContainer.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * STYLE_SELECT and STYLE_SELECT_NORMAL share one appearance, and any unknown code falls back
     * to Default.
     */
    private static int getTextStyle(int style) {
        int resid;
        switch (style) {
            case STYLE_SELECT:
            case STYLE_SELECT_NORMAL:
                resid = R.style.Bubble_TextAppearance_Select;
                break;
            case STYLE_SELECT_BOLD:
                resid = R.style.Bubble_TextAppearance_Select_Bold;
                break;
            case STYLE_SELECT_FREE:
                resid = R.style.Bubble_TextAppearance_Select_FREE;
                break;
            case STYLE_DEFAULT:
                resid = R.style.Bubble_TextAppearance_Default;
                break;
            case STYLE_DEFAULT_NORMAL:
                resid = R.style.Bubble_TextAppearance_Default;
                break;
            case STYLE_DEFAULT_BOLD:
                resid = R.style.Bubble_TextAppearance_Default_Bold;
                break;
            case STYLE_DEFAULT_FREE:
                resid = R.style.Bubble_TextAppearance_Default_FREE;
                break;
            default:
                resid = R.style.Bubble_TextAppearance_Default;
                break;
        }
        return resid;
    }

}
