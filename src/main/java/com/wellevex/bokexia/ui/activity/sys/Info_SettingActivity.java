/*
 * Lets the user edit one value and hands it back to the calling activity as the "content" extra
 * with RESULT_OK. The "type" extra picks the mode: 0 shows a single text field, and any other
 * value shows a province label plus a five-character plate field. In text mode the field's hint,
 * input type, starting text and length limit come from the extras. The header's save button checks
 * the entry for the active mode and returns it only if it passes. A delayed message raises the
 * keyboard on whichever field is shown, and going back hides it.
 */
package com.wellevex.bokexia.ui.activity.sys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.BaseHeader;

/**
 * 个人信息设置
 */
public class Info_SettingActivity extends BaseActivity implements TextWatcher {

    /**
     * Read once in onCreate and used by every later branch; only the editing widgets of the
     * matching mode are looked up, so the other mode's fields stay null.
     */
    private int type;
    /**
     * The launching intent's extras, which supply the title, hint and initial values; the code
     * reads from it directly, so the caller must pass extras.
     */
    private Bundle bundle;
    private LinearLayout layoutVehicle;
    private TextView tvProvince;
    private EditText etxVehicle;

    private LinearLayout layoutInfo;
    private EditText etxContent;

    /**
     * Only message 111 is handled; it is sent 400 ms after findViews and opens the keyboard on the
     * field of the current mode.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 111:
                    if(type == 0){
                        ToolsUtils.showKeyboard(etxContent);
                    }else {
                        ToolsUtils.showKeyboard(etxVehicle);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_act_setting);
        bundle = getIntent().getExtras();
        type = bundle.getInt("type", 0);
        initTopBar();
        findViews();
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel(bundle.getString("title"));
        baseHeader.setRightText("保存");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

            @Override
            public void onRightBtnClick() {
                String content;
                if (type == 0) {
                    content = etxContent.getText().toString().trim();
                } else {
                    // The province label's text plus the typed part must be one CJK character in
                    // U+4E00–U+9FA5 followed by exactly six digits or capital letters, seven
                    // characters in all; a failing plate gets its own toast and nothing is
                    // returned.
                    content = tvProvince.getText().toString() + etxVehicle.getText().toString();
                    if (!validateCarNo(content)) {
                        return;
                    }
                }

                // The checks run in order and only the first failure is reported. Empty content
                // shows the caller's hint; in text mode a phone-typed field must pass
                // ToolsUtils.isPhoneNumber, and any other input type is refused above 10
                // characters, even when no length filter was set.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showWithShortTime(bundle.getString("hint"), Info_SettingActivity.this);
                } else if (type == 0 && etxContent.getInputType() == InputType.TYPE_CLASS_PHONE
                        && !ToolsUtils.isPhoneNumber(content)) {
                    ToastUtils.showWithShortTime("请输入正确的手机号！", Info_SettingActivity.this);
                } else if (type == 0 && etxContent.getInputType() != InputType.TYPE_CLASS_PHONE && content.length() > 10) {
                    ToastUtils.showWithShortTime("内容过长！", Info_SettingActivity.this);
                } else {
                    // The caller reads the result from the "content" extra; onBackPressed then
                    // finishes this screen and hides the keyboard.
                    Intent intent = new Intent();
                    intent.putExtra("content", content);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
            }

            @Override
            public void onLeftBtnClick() {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void findViews() {
        layoutVehicle = (LinearLayout) findViewById(R.id.layout_vehicle);
        layoutInfo = (LinearLayout) findViewById(R.id.layout_info);

        if (type == 0) {
            layoutInfo.setVisibility(View.VISIBLE);

            etxContent = (EditText) findViewById(R.id.info_content);
            etxContent.setHint(bundle.getString("hint"));
            // The default InputType.TYPE_CLASS_TEXT means the ten-character filter below applies
            // when no type is passed.
            int inputType = bundle.getInt("inputType", InputType.TYPE_CLASS_TEXT);
            etxContent.setInputType(inputType);
            String content = bundle.getString("content", "");
            etxContent.setText(content);
            // The "" default keeps content non-null, so the cursor can be placed after the
            // prefilled text.
            etxContent.setSelection(content.length());

            //手机号码只能11位 /名字只能10位
            if (inputType == InputType.TYPE_CLASS_PHONE && content.length() <= 11 ) {
                // A filter is set only when the prefilled text already fits the limit; a
                // 12-character prefilled phone value, for example, leaves the field unlimited, and
                // input types other than phone or plain text get no filter at all.
                etxContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            } else if (inputType == InputType.TYPE_CLASS_TEXT && content.length() <= 10) {
                etxContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            }
        } else {
            layoutVehicle.setVisibility(View.VISIBLE);

            tvProvince = (TextView) findViewById(R.id.tvProvince);
            etxVehicle = (EditText) findViewById(R.id.edtvechicleno);
            etxVehicle.setHint(bundle.getString("hint"));
            tvProvince.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Info_SettingActivity.this, VehicleNo_SetActivity.class);
                    startActivityForResult(intent, 0);
                }
            });

            // The watcher upper-cases every edit, and the length filter caps the typed part at
            // five characters after `filter` has been applied.
            etxVehicle.addTextChangedListener(this);
            etxVehicle.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(5)});
        }

        // Sent in both modes after the views are assigned, so the handler finds the field it asks
        // for.
        handler.sendEmptyMessageDelayed(111, 400);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 0 writes the returned "plate" extra into the label.
        // That request is started only by the province label, which exists only in plate mode.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0:
                        tvProvince.setText(data.getStringExtra("plate"));
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The screen is finished first, then the keyboard of the active field is hidden; both save
        // and back pass through here.
        super.onBackPressed();
        if (type == 0) {
            ToolsUtils.hideKeyboard(etxContent);
        } else {
            ToolsUtils.hideKeyboard(etxVehicle);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the format toast itself on failure, so the caller can simply return.
     */
    private boolean validateCarNo(String carNo) {
        if (!carNo.matches("^[\\u4E00-\\u9FA5][\\dA-Z]{6}$")) {
            ToastUtils.showWithShortTime("车牌格式不正确", this);
            return false;
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The listener is removed while the text is replaced, because setText would otherwise call
        // afterTextChanged again and loop; the cursor is then put back at the end, so typing "ab1"
        // leaves "AB1" with the cursor after the 1.
        etxVehicle.removeTextChangedListener(this);
        etxVehicle.setText(editable.toString().toUpperCase());
        etxVehicle.setSelection(editable.toString().length());
        etxVehicle.addTextChangedListener(this);
    }
}
