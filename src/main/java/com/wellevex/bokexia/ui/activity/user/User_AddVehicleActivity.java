/*
 * A screen for adding a license plate. The user picks a prefix in VehicleNo_SetActivity and types
 * the rest, which is forced to uppercase and capped at 5 characters. On submit, the combined plate
 * is checked against a pattern and against the plates held in App data under "data", then sent to
 * NA_RegeditCarApi. The Handler dismisses the progress dialog and routes each reply by code:
 * success may fetch a gift and open the coupon screen, failure opens the plate-retrieval screen,
 * and -11 goes to the vehicle-info screen.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetGiftInfoApi;
import com.wellevex.bokexia.api.NA_RegeditCarApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.GiftInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.activity.sys.VehicleNo_SetActivity;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 添加车牌号
 */
public class User_AddVehicleActivity extends BaseActivity implements TextWatcher,View.OnClickListener
{
    /** 头部 */
    private BaseHeader baseHeader;
    /** 车牌号 省份 */
    private TextView tvProvince;
    /** 车牌号 */
    private EditText edtVehicleNo;
    /** 保存 */
    private Button btnNext;
    /** 列表 */
    private ArrayList<Map<String, Object>> listItem;
    /** 注册车牌 */
    private NA_RegeditCarApi regeditCarApi;

    private CustomProgressDialog dialog = null;
    // 车牌号码
    private String carno;
    /**
     * Code for the gift query, distinct from 0x03, 0x04, -1 and -11, which the same handler also
     * matches.
     */
    private static final int GET_COUPON = 2;

    private NA_GetGiftInfoApi giftInfoApi;

    /**
     * Result codes of the register request, matched in the handler.
     */
    public static final int REGIST_CARNO_SUCCESS = 0x03;
    public static final int REGIST_CARNO_FAILED = 0x04;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_act_addvechicle);
        initTopBar();
        findViews();
        // Replies come back through the handler field, which is created on the main thread with
        // the activity, so handleMessage can touch views.
        regeditCarApi = new NA_RegeditCarApi(handler, getApplication());

    }

    /**
     * 
     * 初始化控件  
     * 范围：私有  
     * 描述: 初始化控件
     *
     */
    private void findViews()
    {
        edtVehicleNo = (EditText)findViewById(R.id.edtvechicleno);
        edtVehicleNo.addTextChangedListener(this);
        tvProvince = (TextView)findViewById(R.id.tvProvince);
        tvProvince.setOnClickListener(this);
        btnNext = (Button)findViewById(R.id.btnnext);
        btnNext.setText("保存");
        btnNext.setOnClickListener(this);
        // Plates already bound to the account, each stored under "tvvechicle" in its map. When
        // this is null, validateCarNo skips the duplicate check.
        listItem = (ArrayList<Map<String, Object>>)App.getInstance().getData("data");
        // Limits the typed part to at most 5 characters, in addition to the filter field's own
        // rule.
        edtVehicleNo.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(5) });
    }

    /**
     * 
     * 范围：私有  
     * 描述: 处理数据提交 
     *
     */
    private void submit()
    {
        // 获取车牌号并验证
        String carno = tvProvince.getText().toString() + edtVehicleNo.getText().toString();
        // The plate is the province text plus the typed text. The pattern requires one CJK
        // character followed by six digits or uppercase letters, 7 characters in total.
        if (validateCarNo(carno))
        {

            if (!carno.matches("^[\\u4E00-\\u9FA5][\\dA-Z]{6}$"))
            {
                ToastUtils.showWithShortTime("车牌格式不正确", this);
            }
            else
            {
                // The dialog is stored so the handler can dismiss it on any reply. carno is kept
                // in a field because the handler's redirects read it.
                dialog = DialogUtils.getCustomDialog("操作中……", this);

                this.carno = carno;
                regeditCarApi.regeditCar(carno, "", "", "");
            }
        }

    }

    /**
     * 
     * 范围：私有  
     * 描述: 验证车牌号，true-合法，false-不合法
     * @param carno 车牌号
     * @return
     *
     */
    private boolean validateCarNo(String carno)
    {
        // 车牌号正则表达式
        if (!carno.matches("^[\\u4E00-\\u9FA5][\\dA-Z]{6}$"))
        {
            ToastUtils.showWithShortTime("车牌格式不正确", this);
            return false;
        }
        if (listItem != null)
        {
            String carNoTemp;
            for (Map<String, Object> map : listItem)
            {
                carNoTemp = map.get("tvvechicle").toString();
                // An exact string match rejects a plate that is already bound, before any network
                // request is made.
                if (carno.equals(carNoTemp))
                {
                    ToastUtils.showWithShortTime("车牌已被绑定", this);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 
     * 范围：私有  
     * 描述: 初始化顶部栏
     *
     */
    private void initTopBar()
    {
        baseHeader = (BaseHeader)findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("添加车牌号");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener()
            {

                @Override
                public void onRightBtnClick()
                {

                }

                @Override
                public void onLeftBtnClick()
                {
                    finish();

                }
            });
    }

    private Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // Dismissed before dispatch on every message code, including the gift reply that
                // follows a fresh dialog.
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                switch (msg.what)
                {
                // Opens the vehicle-info screen and the coupon screen with the returned GiftInfo,
                // then closes this one.
                case GET_COUPON:
                    // 跳转到车牌号修改页面
                    RedirectUtil.redirectToUser_ChangeVechicleInfoActivity(User_AddVehicleActivity.this, carno);
                    // 跳转到优惠券页面
                    RedirectUtil.redirectToCouponActivity(mContext, (GiftInfo)msg.obj, 1);
                    finish();
                    break;
                case REGIST_CARNO_FAILED:
                    // Unlike the other paths this does not finish, so the user comes back here
                    // after the retrieval screen.
                    RedirectUtil.redirectToVehicleNo_GetbackActivity(User_AddVehicleActivity.this, carno);
                    break;
                case REGIST_CARNO_SUCCESS:
                    onRegisterSuccess(msg);
                    break;
                case -1:
                    ToastUtils.showWithShortTime(msg.obj.toString(), User_AddVehicleActivity.this);
                    break;
                case -11:
                    RedirectUtil.redirectToUser_ChangeVechicleInfoActivity(User_AddVehicleActivity.this, carno);
                    finish();
                    break;
                default:
                    break;
                }
            }
        };

    /**
     * 
     * 范围：私有  
     * 描述: 注册成功调用 
     * @param msg
     *
     */
    private void onRegisterSuccess(Message msg)
    {
        ToastUtils.showWithShortTime(msg.obj.toString(), this);

        // The gift is only fetched when the stored "coupon_new" value is 0. A new progress dialog
        // is shown and later dismissed when the GET_COUPON reply arrives.
        if (LocalStorage.couponType(this, "coupon_new") == 0)
        {
            if (giftInfoApi == null)
            {
                giftInfoApi = new NA_GetGiftInfoApi(handler, this.getApplication());
            }
            giftInfoApi.get(GET_COUPON, 1);
            dialog = DialogUtils.getCustomDialog("操作中……", this);
        }
        else
        {
            // 跳转到车牌号修改页面
            RedirectUtil.redirectToUser_ChangeVechicleInfoActivity(this, carno);
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops pending replies so late API results do not start screens from a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // 输入内容统一转为大写
        edtVehicleNo.removeTextChangedListener(this);
        edtVehicleNo.setText(s.toString().toUpperCase());
        edtVehicleNo.setSelection(s.toString().length());
        edtVehicleNo.addTextChangedListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.tvProvince:
            Intent intent = new Intent(this, VehicleNo_SetActivity.class);
            // Request code 0 is matched in onActivityResult.
            startActivityForResult(intent, 0);
            break;
        case R.id.btnnext:
            submit();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
            case 0:
                // Replaces the prefix only on RESULT_OK, so cancelling the picker keeps the
                // previous prefix.
                tvProvince.setText(data.getStringExtra("plate"));
                break;

            default:
                break;
            }
        }

    }

}
