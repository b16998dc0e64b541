/*
 * Builds a service notice dialog. A fixed text is filled in with the car park's name, address,
 * fees and free-period description from the fragment arguments. Four headings inside the text are
 * coloured and bolded with spans, and the result is shown above a read-confirmation checkbox and
 * two buttons. The hosting activity must implement OnAgreeListener, which onAttach checks. Agree
 * calls onAgree and closes only when the checkbox is ticked; reject just closes.
 */
package com.wellevex.bokexia.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.utils.ToastUtils;

public class Monthly_TimeNoticeDialog extends DialogFragment implements View.OnClickListener {
    private CheckBox cbxRead;
    private OnAgreeListener agreeListener;

    public interface OnAgreeListener {
        void onAgree();
    }

    /**
     * The Bundle should carry the strings read in onCreateDialog; a missing key leaves its
     * placeholder as empty text.
     */
    public static Monthly_TimeNoticeDialog newInstance(Bundle bundle) {
        Monthly_TimeNoticeDialog instance = new Monthly_TimeNoticeDialog();

        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the cast fails, a ClassCastException naming the activity is thrown. A host without
        // OnAgreeListener therefore fails as soon as the dialog attaches, not on the first agree
        // tap.
        try {
            agreeListener = (OnAgreeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement OnArticleSelectedListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_monthly_notice, null);
        TextView tvNotice = (TextView) view.findViewById(R.id.tvNotice);

        // The lower-case Latin words in this text are placeholders replaced below. The headings
        // located later must appear in this text exactly as written.
        String rawText = "    闲时月租是车场管理方将闲置车位，按时段、按月的方式出租给周边需求方的服务。\n" +
                "    目前本服务处于试运营阶段，服务细则（如价格、时段等）会根据市场情况做动态调整，购买闲时月租服务的用户均应仔细阅读本须知，购买成功即视为知悉并接受本须知的全部内容。\n" +
                '\n' +
                "服务车场\n" +
                "1.名称：parkname\n" +
                "2.地址：parkaddr\n" +
                '\n' +
                "收费标准\n" +
                "1.基础费率：monthfee\n" +
                "2.免费时段：desc\n" +
                "3.超时费率：overtimefee\n" +
                "（在免费时段提前入场或延后出场，会产生超时费用）\n" +
                '\n' +
                "超时案例说明\n" +
                "某车场免费时段：\n" +
                "每天18：00-次日9:00，含法定节假日\n" +
                "某车场超时费率：\n" +
                "首停前2小时4元，超过2小时后每小时2元\n" +
                "案例描述：某用户当天17:30进场，次日11:00出场，当天将产生30分钟超时，次日将产生2小时超时，合计产生2小时30分钟超时，将会产生超时费用6元，包含首停2小时4元+30分钟2元（不足1小时按1小时算或按车场规定)。";

        Bundle bundle = getArguments();
        // Each replace swaps every occurrence of its placeholder. The placeholder overtimefee is
        // filled from the "overfee" key, not from a key of the same name.
        rawText = rawText.replace("parkname", bundle.getString("parkname", ""));
        rawText = rawText.replace("parkaddr", bundle.getString("parkaddr", ""));
        rawText = rawText.replace("monthfee", bundle.getString("monthfee", ""));
        rawText = rawText.replace("desc", bundle.getString("desc", ""));
        rawText = rawText.replace("overtimefee", bundle.getString("overfee", ""));

        String str1 = "服务车场";
        String str2 = "收费标准";
        String str3 = "（在免费时段提前入场或延后出场，会产生超时费用）";
        String str4 = "超时案例说明";

        // Offsets are taken after substitution, so they already include the lengths of the
        // inserted values. indexOf returns the first occurrence of each heading.
        int index1 = rawText.indexOf(str1);
        int index2 = rawText.indexOf(str2);
        int index3 = rawText.indexOf(str3);
        int index4 = rawText.indexOf(str4);

        int titleColor = Color.parseColor("#232323");

        // Each heading gets a colour span and a bold span over the same range.
        // SPAN_EXCLUSIVE_INCLUSIVE on the colour lets text inserted right after a heading take its
        // colour, while the bold spans grow on neither side.
        SpannableStringBuilder builder = new SpannableStringBuilder(rawText);
        //设置字体颜色
        builder.setSpan(new ForegroundColorSpan(titleColor), index1, index1 + str1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(titleColor), index2, index2 + str2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(titleColor), index3, index3 + str3.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(titleColor), index4, index4 + str4.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置加粗
        builder.setSpan(new MyStyleSpan(Typeface.BOLD), index1, index1 + str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new MyStyleSpan(Typeface.BOLD), index2, index2 + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new MyStyleSpan(Typeface.BOLD), index3, index3 + str3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new MyStyleSpan(Typeface.BOLD), index4, index4 + str4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvNotice.setText(builder);

        // The checkbox is kept in a field because onClick reads its state when agree is tapped.
        cbxRead = (CheckBox) view.findViewById(R.id.cbxRead);
        Button btnAgree = (Button) view.findViewById(R.id.btnAgree);
        Button btnReject = (Button) view.findViewById(R.id.btnReject);
        btnAgree.setOnClickListener(this);
        btnReject.setOnClickListener(this);

        alertBuilder.setView(view);

        return alertBuilder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReject:
                dismiss();
                break;
            case R.id.btnAgree:
                // Without a tick, the toast is shown and the dialog stays open.
                if (cbxRead.isChecked()) {
                    agreeListener.onAgree();
                    dismiss();
                } else
                    ToastUtils.showWithShortTime("请先勾选阅读声明", getActivity());
                break;
        }
    }

    /**
     * Adds fake bold on top of StyleSpan, so a heading is drawn bold even when the current
     * typeface has no bold face. The other overrides only call the superclass.
     */
    class MyStyleSpan extends StyleSpan {
        public MyStyleSpan(int style) {
            super(style);
        }

        @Override
        public int describeContents() {
            return super.describeContents();
        }

        @Override
        public int getSpanTypeId() {
            return super.getSpanTypeId();
        }

        @Override
        public int getStyle() {
            return super.getStyle();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Fake bold is set in both the draw and the measure pass, so the measured width
            // matches what is drawn.
            ds.setFakeBoldText(true);
            super.updateDrawState(ds);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setFakeBoldText(true);
            super.updateMeasureState(paint);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }
    }
}
