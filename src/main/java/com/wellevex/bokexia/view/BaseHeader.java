/*
 * A three-part title bar: left, middle and right LinearLayout containers are added with weights
 * 1:2:1, then filled according to the integer attributes headerLeft, headerMiddle and headerRight.
 * Child views are built only for the chosen types, so each setter works only when the matching
 * type was configured, since the other view fields stay null. Clicks are dispatched by tag: every
 * view given this class as its click listener carries an Integer tag equal to a hashCode stored in
 * a public id field, and onClick compares that tag with the fields to call one of two listener
 * interfaces.
 */
package com.wellevex.bokexia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.ToolsUtils;

/**
 * 界面头部
 */
public class BaseHeader extends LinearLayout implements View.OnClickListener {

    public static final int NONE = 0;// 空
    public static final int RIGHT_IMG = 1;// 图片
    public static final int RIGHT_BUTTON = 2;// 按钮
    /**
     * Shares the value 2 with RIGHT_BUTTON; the two are only compared against different
     * attributes.
     */
    public static final int LEFT_CLOSE = 2;// 关闭
    public static final int RIGHT_TEXT = 3;// 文字
    public static final int RIGHT_TEXT_IMG = 4;
    private HeaderBtnsClickListener headerBtnsClickListener;
    private ImageView leftImageViewBtn;
    private ImageView rightImageViewBtn;
    private TextView rightBtn;
    private TextView middleTextView;
    private TextView rightTextView;

    private LinearLayout leftBtnContainer;
    private LinearLayout rightBtnContainer;
    private LinearLayout middleBtnContainer;
    /**
     * Tags compared in onClick. The left and right ids are container hash codes set before the
     * containers are filled; rightOneBtnId and rightTwoBtnId are set only for RIGHT_TEXT_IMG and
     * otherwise stay 0.
     */
    public int leftBtnId = 0;
    public int rightBtnId = 0;
    public int rightOneBtnId = 0;
    public int rightTwoBtnId = 0;
    private HeaderBtnClickListener headerBtnClickListener;
    /**
     * Read from XML attributes, with NONE when an attribute is absent.
     */
    private int leftDisplayType;
    private int rightDisplayType;
    private int middleDisplayType;// 中间是否显示标题

    public BaseHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BaseHeader);
        leftDisplayType = ta.getInt(R.styleable.BaseHeader_headerLeft, NONE);
        middleDisplayType = ta.getInt(R.styleable.BaseHeader_headerMiddle, NONE);
        rightDisplayType = ta.getInt(R.styleable.BaseHeader_headerRight, NONE);
        ta.recycle();// 通过调用TypedArray的recycle()方法让资源回收以供下次使用；
        // The containers must exist before initViews adds children to them.
        initViewContainer();
        initViews();// 界面初始化
    }

    private void initViews() {
        initLeftContainer();
        initMiddle();
        initRightContainer();
    }

    private void initLeftContainer() {
        switch (leftDisplayType) {
            // Only LEFT_CLOSE builds a child; any other value leaves the left container empty,
            // though it still takes clicks.
            case LEFT_CLOSE:
                /** 左边按钮显示成图片 **/
                View leftImageButton = View.inflate(getContext(), R.layout.header_left_btn_return, leftBtnContainer);
                leftImageViewBtn = (ImageView) leftImageButton.findViewById(R.id.btnReturn);
                break;

            default:
                break;
        }
    }

    private void initRightContainer() {
        switch (rightDisplayType) {
            case NONE:
                // INVISIBLE keeps the right container's weight-1 space, so the middle container
                // keeps its width and position.
                hideRight();// 什么都不显示，隐藏布局
                break;
            case RIGHT_IMG:
                /** 右边的按钮显示成图片 **/
                View imageViewContainer = View.inflate(getContext(), R.layout.header_right_btn_img, rightBtnContainer);
                rightImageViewBtn = (ImageView) imageViewContainer.findViewById(R.id.topBarRightImageView);
                // Tagged with the container's id, so onClick treats a click routed to this view
                // like one on the right container.
                rightImageViewBtn.setTag(rightBtnId);
                showRight();
                break;
            case RIGHT_BUTTON:
                /** 右边的按钮显示成按钮 **/
                rightBtn = new TextView(getContext());
                //最小宽度为60dp
                int minWidth = ToolsUtils.getCompletUnitDip(getContext(), 60);
                //TextView高度为25dp
                int height = ToolsUtils.getCompletUnitDip(getContext(), 25);
                //离右边间距为10dp
                int paddingRight = ToolsUtils.getCompletUnitDip(getContext(), 10);
                // The width wraps the text but never drops below minWidth; the height is fixed.
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
                layoutParams.rightMargin = paddingRight;
                rightBtn.setLayoutParams(layoutParams);
                rightBtn.setBackgroundResource(R.drawable.bg_header_right_container);

                rightBtn.setTextColor(getContext().getResources().getColor(R.color.white));
                rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                rightBtn.setMinWidth(minWidth);
                rightBtn.setPadding(0,0,0,0);
                rightBtn.setGravity(Gravity.CENTER);
                rightBtnContainer.addView(rightBtn);
                showRight();
                break;
            case RIGHT_TEXT:
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // applyDimension converts dp to pixels, and the int cast truncates: at density
                // 2.0, 10 dp gives 20 px and 1 dp gives 2 px; at 0.75, 1 dp gives 0.
                int paddingRight1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                        getContext().getResources().getDisplayMetrics());
                int paddingDown = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                        getContext().getResources().getDisplayMetrics());

                params.rightMargin = paddingRight1;
                params.topMargin = paddingDown;
                rightTextView = new TextView(getContext());
                rightTextView.setLayoutParams(params);
                rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                try {
                    rightTextView.setTextColor(Color.WHITE);
                    rightBtnContainer.addView(rightTextView);
                } catch (Exception e) {
                    AppLog.e(e.getMessage());
                }
                showRight();
                break;
            case RIGHT_TEXT_IMG:
                LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                int paddingRight2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                        getContext().getResources().getDisplayMetrics());
                rightTextView = new TextView(getContext());
                rightTextView.setPadding(paddingRight2, 0, 0, 0);
                rightTextView.setLayoutParams(params1);
                rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                try {
                    rightTextView.setTextColor(Color.WHITE);
                    // Each view's hashCode serves as both its id and its tag, so onClick can tell
                    // the text (onRightOneClick) from the image (onRightTwoClick).
                    rightOneBtnId = rightTextView.hashCode();
                    rightTextView.setTag(rightOneBtnId);
                    rightTextView.setOnClickListener(this);
                    rightBtnContainer.addView(rightTextView);
                    View imageViewContainer1 = View.inflate(getContext(), R.layout.header_right_btn_img, rightBtnContainer);
                    rightImageViewBtn = (ImageView) imageViewContainer1.findViewById(R.id.topBarRightImageView);
                    rightTwoBtnId = rightImageViewBtn.hashCode();
                    rightImageViewBtn.setTag(rightTwoBtnId);
                    rightImageViewBtn.setOnClickListener(this);
                    rightBtnContainer.addView(rightImageViewBtn);
                } catch (Exception e) {
                    AppLog.e(e.getMessage());
                }
                showRight();
                break;
        }
    }

    private void initMiddle() {
        switch (middleDisplayType) {
            // Value 1 creates a single-line white title that is cut off with an ellipsis at the
            // end when it is too long.
            case 1:
                middleTextView = new TextView(getContext());
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                middleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                middleTextView.setEllipsize(TextUtils.TruncateAt.END);
                middleTextView.setTextColor(Color.WHITE);
                middleTextView.setLayoutParams(layoutParams);
                middleTextView.setSingleLine(true);
                middleBtnContainer.addView(middleTextView);

                break;
            default:
                break;
        }
    }

    private void initViewContainer() {
        // Zero widths with weights 1:2:1 split the width: at 360 px the parts get 90, 180 and 90
        // px.
        LayoutParams paramsLeft = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        LayoutParams paramsMiddle = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        LayoutParams paramsRight = new LayoutParams(0, LayoutParams.MATCH_PARENT);

        paramsLeft.weight = 1;
        paramsMiddle.weight = 2;
        paramsRight.weight = 1;

        leftBtnContainer = new LinearLayout(getContext());
        // The hash code becomes the container's tag and the value onClick matches against.
        leftBtnId = leftBtnContainer.hashCode();
        rightBtnContainer = new LinearLayout(getContext());
        rightBtnId = rightBtnContainer.hashCode();
        middleBtnContainer = new LinearLayout(getContext());
        leftBtnContainer.setLayoutParams(paramsLeft);
        rightBtnContainer.setLayoutParams(paramsRight);
        rightBtnContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        rightBtnContainer.setPadding(0, 0, ToolsUtils.getCompletUnitDip(getContext(), 0), 0);
        middleBtnContainer.setLayoutParams(paramsMiddle);
        middleBtnContainer.setGravity(Gravity.CENTER);
        leftBtnContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightBtnContainer.setOrientation(LinearLayout.HORIZONTAL);
        middleBtnContainer.setOrientation(LinearLayout.HORIZONTAL);
        leftBtnContainer.setTag(leftBtnId);
        rightBtnContainer.setTag(rightBtnId);
        leftBtnContainer.setOnClickListener(this);
        rightBtnContainer.setOnClickListener(this);
        leftBtnContainer.setClickable(true);
        // The order in which the containers are added fixes their positions: left, middle, right.
        addView(leftBtnContainer);
        addView(middleBtnContainer);
        addView(rightBtnContainer);
    }

    /**
     * 设置左边按钮图标样式
     */
    public void setLeftBtnImageView(int resource) {
        // Works only after the left side was built with LEFT_CLOSE.
        leftImageViewBtn.setImageResource(resource);
    }


    /**
     * 设置右边按钮图标样式
     */
    public void setRightBtnImageView(int resource) {
        // Needs RIGHT_IMG or RIGHT_TEXT_IMG, the only cases that set rightImageViewBtn.
        rightImageViewBtn.setImageResource(resource);
    }

    /**
     * 设置右边按钮文字
     */
    public void setRightBtnText(String text) {
        // rightBtn exists only for RIGHT_BUTTON; the text and size setters below share this rule.
        rightBtn.setText(text);
    }

    /**
     * 设置右边按钮文字的颜色
     */
    public void setRightBtnTextColor(int color) {
        rightBtn.setTextColor(color);
    }

    /**
     * 设置右边按钮文字的大小
     */
    public void setRightBtnTextSize(float size) {
        rightBtn.setTextSize(size);
    }

    /**
     * 设置右边部分文字
     */
    public void setRightText(String label) {
        // rightTextView is set only for RIGHT_TEXT or RIGHT_TEXT_IMG.
        rightTextView.setText(label);
    }

    /**
     * 设置中间部分文字Label
     */
    public void setMiddleLabel(String label) {
        // middleTextView exists only when headerMiddle is 1.
        middleTextView.setText(label);
    }


    public void hideLeft() {
        // INVISIBLE rather than GONE, so the bar's layout does not shift.
        leftBtnContainer.setVisibility(View.INVISIBLE);
    }

    public void showLeft() {
        leftBtnContainer.setVisibility(View.VISIBLE);
    }

    public void hideRight() {
        rightBtnContainer.setVisibility(View.INVISIBLE);
    }

    public void showRight() {
        rightBtnContainer.setVisibility(View.VISIBLE);
    }

    public void hideMiddle() {
        middleBtnContainer.setVisibility(View.INVISIBLE);
    }

    public void showMiddle() {
        middleBtnContainer.setVisibility(View.VISIBLE);
    }

    public void setHeaderBtnClickListener(HeaderBtnClickListener listener) {
        this.headerBtnClickListener = listener;
    }

    public void setHeaderBtnsClickListener(HeaderBtnsClickListener listener) {
        this.headerBtnsClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // If both listeners are set, only HeaderBtnClickListener is used. In the multi-button
        // branch a tap on the right container itself matches none of the three ids; in the
        // single-button branch a tap on a RIGHT_TEXT_IMG child matches neither id.
        if (headerBtnClickListener != null || headerBtnsClickListener != null) {
            if (headerBtnClickListener != null) {
                if ((Integer) v.getTag() == leftBtnId) {
                    headerBtnClickListener.onLeftBtnClick();
                } else if ((Integer) v.getTag() == rightBtnId) {
                    headerBtnClickListener.onRightBtnClick();
                }
            } else if (headerBtnsClickListener != null) {
                if ((Integer) v.getTag() == leftBtnId) {
                    headerBtnsClickListener.onLeftBtnClick();
                }
                if ((Integer) v.getTag() == rightOneBtnId) {
                    headerBtnsClickListener.onRightOneClick();
                }
                if ((Integer) v.getTag() == rightTwoBtnId) {
                    headerBtnsClickListener.onRightTwoClick();
                }
            }
        }
    }

    /**
     * Callback for a bar with a single right action.
     */
    public interface HeaderBtnClickListener {
        void onLeftBtnClick();

        void onRightBtnClick();
    }

    /**
     * Callback for RIGHT_TEXT_IMG, which has two separate right-side targets.
     */
    public interface HeaderBtnsClickListener {
        void onLeftBtnClick();

        void onRightOneClick();

        void onRightTwoClick();
    }

}
