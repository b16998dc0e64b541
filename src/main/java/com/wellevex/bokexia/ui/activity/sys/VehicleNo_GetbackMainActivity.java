/*
 * Collects a mobile number, a plate number, an SMS code and a cropped photo, then uploads the
 * photo and sends a plate recovery request. A photo comes from the camera or the gallery, is
 * cropped to 200x200 and stored in a private file whose path is kept in CAPTURE_PICTURE_LOCATION.
 * Requesting a code starts a 60 second countdown and registers for SMS auto-fill; V3_SmsSendApi
 * reports back through handler. Submitting validates the form, uploads the photo through
 * QiNiuUploadImageService, and when handler receives the upload result it calls NA_FindCarApi,
 * whose reply closes the screen.
 */
package com.wellevex.bokexia.ui.activity.sys;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_FindCarApi;
import com.wellevex.bokexia.api.V3_SmsSendApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.service.QiNiuUploadImageService;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.ISmsCompleted;
import com.wellevex.bokexia.utils.ImageUtils;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.SMSCompletedEventArgs;
import com.wellevex.bokexia.utils.SmsCompleteManager;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.ActionSheetDialog;
import com.wellevex.bokexia.view.BaseHeader;

import java.io.File;
import java.io.IOException;

/**
 * 找回车牌号
 */
public class VehicleNo_GetbackMainActivity extends BaseActivity implements  View.OnClickListener, ISmsCompleted{

    // 请求码
    private static final int TAKE_SMALL_PICTURE = 2; // 拍摄
    private static final int CHOOSE_SMALL_PICTURE = 3;// 选择本地
    private static final int PHOTO_PICKED_WITH_DATA = 4; // 裁减
    /**
     * These three values are not activity request codes but Message.what values that the SMS API,
     * the upload service and the find API post back to handler, so they must stay distinct from
     * each other and from -1, which handler treats as a failure carrying a text.
     */
    private static final int GET_VALIDATECODE = 6;
    private static final int REQUEST_CODE_FINDCAR = 7;
    private static final int REQUEST_CODE_PHOTO = 8;   //上传图片到七牛服务

    private ImageView imgphoto;
    private LinearLayout linearLayoutvehicleback;
    private EditText edvmobile;
    private EditText edvvehicleno;
    private EditText edvVerify;
    private Button btnAddphoto;
    private Button btnGetVerityNo;
    private Button btnYes;
    private Context context;
    private TimeCount timeCount;
    /**
     * Path of the picture at the current step: the camera or gallery source file before cropping,
     * then the private cropped file after a successful crop; validateForm and submit read it.
     */
    private String CAPTURE_PICTURE_LOCATION;
    private Account user;
    private String vehicleNo;
    /**
     * Remembers the file the camera was told to write into, since the camera result is not read
     * for a path; onActivityResult copies it into CAPTURE_PICTURE_LOCATION.
     */
    private String avatarPath_;

    private NA_FindCarApi findCarApi;
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        user = ((App) getApplication()).getAccount();
        setContentView(R.layout.vehicleno_act_getbackmain);
        findViews();
    }

    private void findViews() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("找回车牌号");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }

            @Override
            public void onRightBtnClick() {

            }
        });
        try{
            // A missing extra leaves vehicleNo null, which TextUtils.isEmpty below treats like an
            // empty string.
            vehicleNo = getIntent().getStringExtra("vehicleNo");
        }catch (Exception e){
            vehicleNo = "";
        }
        // 实例化
        imgphoto = (ImageView) findViewById(R.id.imgphoto);
        edvmobile = (EditText) findViewById(R.id.edvmobile);
        edvvehicleno = (EditText) findViewById(R.id.edvvehicleno);
        edvVerify = (EditText) findViewById(R.id.edvVerify);
        linearLayoutvehicleback = (LinearLayout) findViewById(R.id.linearLayoutvehicleback);
        btnAddphoto = (Button) findViewById(R.id.btnAddphoto);
        btnGetVerityNo = (Button) findViewById(R.id.btnGetVerityNo);
        btnYes = (Button) findViewById(R.id.btnYes);

        // 注册点击监听
        btnAddphoto.setOnClickListener(this);
        btnGetVerityNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);

        // 更新界面数据
        edvmobile.setText(user.getMobile());
        edvvehicleno.setText(vehicleNo);

        // The plate field is enabled here only when no plate was passed in; otherwise its enabled
        // state stays as the layout set it.
        if (TextUtils.isEmpty(vehicleNo)){
            edvvehicleno.setEnabled(true);
        }
    }


    /**
     * Runs on the main thread and receives every reply of the SMS API, the upload service and the
     * find API; each reply first closes the shared progress dialog, then is dispatched by what, so
     * the submit chain is upload, then find, then toast and finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            switch (msg.what) {

                case GET_VALIDATECODE:
                    handleSmsSendApiResult(msg); //发送验证码
                    break;

                case REQUEST_CODE_PHOTO:
                    // The upload result in obj is turned into text and passed as the photo
                    // reference, so the find request starts only after the upload has finished.
                    find(msg.obj.toString());    //上传找回车牌
                    break;

                case REQUEST_CODE_FINDCAR:
                    ToastUtils.showWithShortTime(msg.obj.toString(), context);
                    finish();
                    break;

                case -1:
                    // Failure text from any of the services; the form stays open so the user can
                    // correct it and submit again.
                    ToastUtils.showWithShortTime(msg.obj.toString(), context);
                    break;
            }
        }
    };

    /**
     * msg.obj holds an integer status where 0 means sent; any other value shows a toast and resets
     * the countdown button through cancelTimer so a new code can be requested at once.
     */
    private void handleSmsSendApiResult(Message msg) {
        int state = (int) msg.obj;
        // 当前手机号码
        String mobile = edvmobile.getText().toString();
        if (state != 0) { // 失败
            onSmsEvent(mobile, -1);
            ToastUtils.showWithShortTime("验证码发送失败，请检查手机号填写是否正确", this);
            cancelTimer();
        } else { // 成功
            ToastUtils.showWithShortTime("验证码已发送至您的手机，请注意查收", this);
        }
    }

    /**
     * 相机拍照
     */
    private void selectFromCamera() {
        // The target file is created first so its path is known before the camera runs; if
        // creating it throws, the camera is not started and avatarPath_ stays empty.
        try {
            avatarPath_ = "";
            File imgFile = ImageUtils.createImageFile(this);
            avatarPath_ = imgFile.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
            startActivityForResult(intent, TAKE_SMALL_PICTURE);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showWithShortTime("文件创建失败", this);
        }
    }

    /**
     * 从相册选取图片
     */
    private void selectFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_SMALL_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_SMALL_PICTURE: // 本地相册
                    // The gallery Uri is resolved to a file path and passed to the crop step as a
                    // file Uri; a Uri with no file path behind it is not cropped.
                    CAPTURE_PICTURE_LOCATION = ImageUtils.getFilePath(this, data.getData());
                    if (!TextUtils.isEmpty(CAPTURE_PICTURE_LOCATION)) {
                        cropImageUri(Uri.fromFile(new File(CAPTURE_PICTURE_LOCATION)), 200, 200);
                    }
                    break;
                case TAKE_SMALL_PICTURE: // 拍摄获取图片
                    // The camera wrote into avatarPath_, so the returned data is not used for this
                    // case.
                    CAPTURE_PICTURE_LOCATION = avatarPath_;
                    if (!TextUtils.isEmpty(CAPTURE_PICTURE_LOCATION)) {
                        cropImageUri(Uri.fromFile(new File(CAPTURE_PICTURE_LOCATION)), 200, 200);
                    }
                    break;
                case PHOTO_PICKED_WITH_DATA: // 裁剪结果
                    // With return-data set in cropImageUri, the crop result carries the bitmap in
                    // its extras under "data"; it is written to a fresh private file, and only if
                    // storing succeeds is it shown and its path made current, otherwise the
                    // previous path stays.
                    if (data != null) {
                        Bitmap bitmap = data.getExtras().getParcelable("data");
                        try {
                            File imgFile = ImageUtils.createImageFileInPrivateDirectory(this);
                            if (imgFile != null) {
                                if (ImageUtils.storeBitmap(bitmap, imgFile)) {
                                    showpicture(bitmap);
                                    CAPTURE_PICTURE_LOCATION = imgFile.getAbsolutePath();
                                }
                            }
                        }catch (IOException e){
                            AppLog.e(e);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 将图片裁剪为指定尺寸，结果随返回数据带回
     */
    private void cropImageUri(Uri uri, int outputX, int outputY) {
        // Asks for a square crop (aspect 1:1) scaled to outputX by outputY; when no app handles
        // the crop action, a toast is shown and CAPTURE_PICTURE_LOCATION keeps the uncropped
        // source path set by onActivityResult.
        try{
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }catch (ActivityNotFoundException e){
            ToastUtils.showWithShortTime("设备不支持裁剪功能", this);
        }
    }

    private void showpicture(Bitmap bitmap) {
        // A null bitmap brings back the placeholder layout in place of the image view.
        if(bitmap == null){
            imgphoto.setVisibility(View.GONE);
            linearLayoutvehicleback.setVisibility(View.VISIBLE);
        }
        else{
            imgphoto.setImageBitmap(bitmap);
            imgphoto.setVisibility(View.VISIBLE);
            linearLayoutvehicleback.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes startToTimer and onTick: unregisters the SMS listener, stops the countdown and
     * re-enables the button and the mobile field; it also works when no timer was ever started
     * because timeCount is checked for null.
     */
    private void cancelTimer() {
        SmsCompleteManager.Instance.removeListener(this);

        if (timeCount != null) {
            timeCount.cancel();
        }

        btnGetVerityNo.setText("获取");
        btnGetVerityNo.setClickable(true);
        edvmobile.setFocusableInTouchMode(true);
        btnGetVerityNo.setBackgroundResource(R.drawable.bg_button);
        btnGetVerityNo.setPadding(0,0,0,0);
    }


    private void startToTimer() {
        // The timer is created once and reused; each start runs the full 60000 ms again with a
        // tick every 1000 ms.
        if (timeCount == null) {
            timeCount = new TimeCount(60000,1000);
        }

        timeCount.start();
        btnGetVerityNo.setBackgroundResource(R.drawable.bg_btn_disable);
        btnGetVerityNo.setPadding(0,0,0,0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnYes:  // 找回车牌号
                submit();
                break;
            case R.id.btnGetVerityNo: //获取验证码
                getValidateCode();
                break;
            case R.id.btnAddphoto:  // 相机或者图库
                addPhoto();
                break;
        }
    }

    private void addPhoto() {
        DialogUtils.showPicActionSheet(this, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                switch (which) {
                    case 0: // 相机
                        selectFromCamera();
                        break;
                    case 1: // 图库
                        selectFromGallery();
                        break;
                }
            }
        });
    }

    /**
     * Only a valid form starts the chain; the dialog opened here is closed by handler when the
     * upload service replies.
     */
    private void submit() {
        if (validateForm()) {
            dialog = DialogUtils.getCustomDialog("提交中……", VehicleNo_GetbackMainActivity.this);
            // 上传图片
            QiNiuUploadImageService uploadImageService = new QiNiuUploadImageService(handler, CAPTURE_PICTURE_LOCATION,REQUEST_CODE_PHOTO);
			((App)getApplication()).execute(uploadImageService);				
		}
		
	}
	
    private void find(String photo) {
        if(findCarApi == null){
            findCarApi = new NA_FindCarApi(handler,getApplication());
        }
        findCarApi.find(REQUEST_CODE_FINDCAR, edvvehicleno.getText().toString(), photo,
                edvmobile.getText().toString(), edvVerify.getText().toString());
		
	}	

    /**
     * Checks mobile, plate, code and photo in that order and toasts only the first failure;
     * returns true only when all pass and the photo file exists on disk.
     */
    private boolean validateForm() {
        String vehicleno = edvvehicleno.getText().toString();
        String verifycode;
        String mobile;
        boolean bRet = false;
        mobile = edvmobile.getText().toString();
        // Accepts 11 digits starting with 1 whose second digit is 1 to 9; a number whose second
        // digit is 0, or one of 10 digits, fails.
        if (!mobile.matches("1[1-9]{1}[0-9]{9}")) {  // 手机号
            ToastUtils.showWithShortTime("手机号格式不正确", context);
        }else if (!vehicleno.matches("^[\\u4E00-\\u9FA5][\\dA-Z]{6}$")) {  // 车牌号
            ToastUtils.showWithShortTime("车牌格式不正确", context);
        }else if (!edvVerify.getText().toString().matches("[0-9]{4}")) { // 验证码
            ToastUtils.showWithShortTime("验证码只能是4位数字", context);
        }else if (TextUtils.isEmpty(CAPTURE_PICTURE_LOCATION)) {  // 照片验证
            ToastUtils.showWithShortTime("还未添加证件照片", context);
        }else{
            File imgFile = new File(CAPTURE_PICTURE_LOCATION);
            if (!imgFile.exists()){
                ToastUtils.showWithShortTime("还未添加证件照片", context);
            }else{
                bRet = true;
            }
        }
        return bRet;
    }

    // 发送验证码
    private void getValidateCode(){
        // 手机号
        String mobile = edvmobile.getText().toString();
        // 验证手机号
        if (!mobile.matches("1[1-9]{1}[0-9]{9}")) {
            ToastUtils.showWithShortTime("请先检查手机号码填写是否正确", this);
            return;
        }
        else if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            // 成功
            startToTimer();
            // The SMS listener is registered before the request goes out so that an incoming code
            // can fill edvVerify; the countdown is already running, and handleSmsSendApiResult
            // stops it again if sending fails.
            SmsCompleteManager.Instance.addCompletedListener(this);
            onSmsEvent(mobile,1);

            // 向服务器发送请求
            V3_SmsSendApi api = new V3_SmsSendApi(handler, getApplication(), mobile,GET_VALIDATECODE);
            api.getData();
        }
    }

    @Override
    public void DoEvent(SMSCompletedEventArgs event) {
        // The listener is removed after the first code arrives, so later messages do not overwrite
        // the field.
        edvVerify.setText(event.GetVerityNo());
        SmsCompleteManager.Instance.removeListener(this);
    }

    /**
     * Countdown that keeps the code button disabled and shows the seconds left between requests.
     */
    class TimeCount extends CountDownTimer{

        public TimeCount(long millisInFuture,long countDownInterval) {
            super(millisInFuture,countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished){
            btnGetVerityNo.setClickable(false);
            edvmobile.setFocusableInTouchMode(false);
            // Integer division drops the remainder, so a tick at 59500 ms left shows 59 and one at
            // 999 ms shows 0.
            btnGetVerityNo.setText(millisUntilFinished / 1000 +"秒");
        }

        @Override
        public void onFinish() {
            // Same reset as cancelTimer except that the timer has already ended and needs no
            // cancel.
            SmsCompleteManager.Instance.removeListener(VehicleNo_GetbackMainActivity.this);
            btnGetVerityNo.setText("获取");
            btnGetVerityNo.setClickable(true);
            edvmobile.setFocusableInTouchMode(true);
            btnGetVerityNo.setBackgroundResource(R.drawable.bg_button);
            btnGetVerityNo.setPadding(0,0,0,0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so that the handler does not touch views or call finish after the
        // activity is gone, and stops the countdown with its SMS listener.
        handler.removeCallbacksAndMessages(null);
        cancelTimer();
    }
}
