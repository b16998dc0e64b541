/*
 * Shows the logged-in account's profile (masked mobile, nickname, sex, real name, driver licence
 * number, avatar) and routes each edit. Nickname, real name and licence rows open a shared
 * settings screen, the mobile row opens its own screen, and sex is changed here through
 * V3_UserUpdateApi. The avatar goes from camera or gallery through a system crop to a saved bitmap
 * file, then QiNiuUploadImageService uploads it and NA_UpdateHeadPhotoApi records the result. All
 * async results return through one Handler keyed by msg.what, which first dismisses the progress
 * dialog. The account is re-read on every onStart, so edits made on other screens show on return.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_UpdateHeadPhotoApi;
import com.wellevex.bokexia.api.V3_UserUpdateApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.service.QiNiuUploadImageService;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.ImageUtils;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.utils.ToolsUtils;
import com.wellevex.bokexia.view.ActionSheetDialog;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class User_UserInfoActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /* 请求识别码 */
    private static final int CHOOSE_SMALL_PICTURE = 6;
    public static final int DOWN_AVATAR_SUCCESS = 2;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so camera (2),
     * gallery (6) and crop (7) must stay distinct from each other.
     */
    private static final int TAKE_SMALL_PICTURE = 2;
    private static final int PHOTO_PICKED_WITH_DATA = 7;
    // Handler 消息码
    private final int UPDATE_AVATAR_SUCCESS = 1;
    /**
     * Passed to NA_UpdateHeadPhotoApi.update and matched again in the handler's switch.
     */
    private final int UPDATE_HEAD_SUCCESS = 3;
    private NA_UpdateHeadPhotoApi updateHeadPhotoApi;
    /**
     * Set before the camera is launched and read back in onActivityResult, because with
     * EXTRA_OUTPUT the camera's result intent carries no path.
     */
    private String avatarPath_;//本地缓存路径
    /**
     * Holds whichever file is current in the avatar pipeline: the captured or picked image, then
     * the saved cropped bitmap that updateUserPhoto uploads.
     */
    private String CAPTURE_PICTURE_LOCATION;// 图片存放位置

    private Account account;
    private BaseHeader baseHeader;
    private LinearLayout linearLayNickName, linearLaySex, linearLayMobile;
    private TextView edvnickname, edvmobile, edvsex;
    private ImageView imguserphoto;
    private LinearLayout linearLayoutphoto;
    private LinearLayout linearlayrealname, linearlaydriverNo;
    private TextView tvrealname, tvdriverNo, tvdriverNoTipPoint, tvrealnameTipPointTv;
    /**
     * Stays null until a network request starts; dismiss() checks for null and for showing.
     */
    private CustomProgressDialog dialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_act_userinfo);
        findViews();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read here rather than in onCreate so values changed by the settings or mobile screens
        // appear after returning; loadPersonInfo may send the user to login.
        account = App.getInstance().getAccount();
        loadPersonInfo();
    }

    private void findViews() {
        baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("个人信息");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                finish();
            }

            @Override
            public void onRightBtnClick() {

            }
        });
        linearLayNickName = (LinearLayout) findViewById(R.id.linearlaynickname);
        linearLaySex = (LinearLayout) findViewById(R.id.linearlaysex);
        linearLayMobile = (LinearLayout) findViewById(R.id.linearlaymobile);

        edvnickname = (TextView) findViewById(R.id.tvnickname);
        edvmobile = (TextView) findViewById(R.id.tvmobile);
        edvsex = (TextView) findViewById(R.id.tvsex);
        imguserphoto = (ImageView) findViewById(R.id.imguserphoto);
        linearLayoutphoto = (LinearLayout) findViewById(R.id.linearLayoutphoto);

        tvrealname = (TextView) findViewById(R.id.tvrealname);
        tvdriverNo = (TextView) findViewById(R.id.tvdriverNo);
        linearlayrealname = (LinearLayout) findViewById(R.id.linearlayrealname);
        linearlaydriverNo = (LinearLayout) findViewById(R.id.linearlaydriverNo);

        tvdriverNoTipPoint = (TextView) findViewById(R.id.tvdriverNoTipPoint);
        tvrealnameTipPointTv = (TextView) findViewById(R.id.tvrealnameTipPoint);
    }

    private void setListeners() {
        // Each row gets its own listener instance; its title, content and hint fields are
        // overwritten on every click.
        linearlayrealname.setOnClickListener(new InfoClickListener());
        linearlaydriverNo.setOnClickListener(new InfoClickListener());
        linearLayNickName.setOnClickListener(new InfoClickListener());
        linearLayMobile.setOnClickListener(new InfoClickListener());
        linearLaySex.setOnClickListener(new InfoClickListener());

        linearLayoutphoto.setOnClickListener(new UserPhotoClickListener());

    }

    /**
     * Builds the title, current value and hint for a row and opens the settings screen with the
     * matching V3_UserUpdateApi type, so that screen knows which field it edits.
     */
    class InfoClickListener implements View.OnClickListener {

        private String title = "";
        private String content = "";
        private String hint = "";


        @Override
        public void onClick(View v) {
            // Drops a click that follows the previous one too quickly, so one tap cannot open the
            // settings screen twice.
            if (ToolsUtils.isFastClick()) {
                return;
            }
            switch (v.getId()) {
                case R.id.linearlaynickname:
                    title = "昵称";
                    // Null or empty becomes "", so the settings screen always gets a non-null
                    // prefill.
                    content = TextUtils.isEmpty(account.getNickname()) ? "" : account.getNickname();
                    hint = "请输入您的昵称";
                    RedirectUtil.redirectToInfoSettingActivity(User_UserInfoActivity.this, V3_UserUpdateApi.TYPE_UPDATE_NICKNAME, title, content, hint);
                    break;
                case R.id.linearlayrealname:
                    title = "姓名";
                    content = TextUtils.isEmpty(account.getRealname()) ? "" : account.getRealname();
                    hint = "请输入您的姓名";
                    RedirectUtil.redirectToInfoSettingActivity(User_UserInfoActivity.this, V3_UserUpdateApi.TYPE_UPDATE_REALNAME, title, content, hint);
                    break;

                case R.id.linearlaysex:
                    showSexDialog();
                    break;
                case R.id.linearlaymobile:
                    changeUserMobile();
                    break;

                case R.id.linearlaydriverNo:
                    title = "驾驶证号码";
                    content = TextUtils.isEmpty(account.getDriverlicence()) ? "" : account.getDriverlicence();
                    hint = "请输入您的驾驶证号码";
                    RedirectUtil.redirectToInfoSettingActivity(User_UserInfoActivity.this, V3_UserUpdateApi.TYPE_UPDATE_DRIVERNO, title, content, hint);
                    break;
                default:
                    break;
            }

        }


    }

    private void selectFromCamera() {
        try {
            // Cleared first: if createImageFile throws, the path stays empty and onActivityResult
            // skips the crop.
            avatarPath_ = "";
            File captureFile = ImageUtils.createImageFile(User_UserInfoActivity.this);
            avatarPath_ = captureFile.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Makes the camera write the full image to the file instead of returning it in the
            // result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
            startActivityForResult(intent, TAKE_SMALL_PICTURE);
        } catch (IOException e1) {
            e1.printStackTrace();
            ToastUtils.showWithShortTime("文件创建失败", User_UserInfoActivity.this);
        }
    }

    private void selectFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_SMALL_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop ends the flow here, leaving the current avatar
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri cameraUri;
        Bundle bundle;
        switch (requestCode) {
            case TAKE_SMALL_PICTURE:
                CAPTURE_PICTURE_LOCATION = avatarPath_;
                if (!TextUtils.isEmpty(CAPTURE_PICTURE_LOCATION)) {
                    cameraUri = Uri.fromFile(new File(CAPTURE_PICTURE_LOCATION));
                    // Crops to a square 200 x 200 output.
                    cropImageUri(cameraUri, 200, 200);
                }
                break;
            case CHOOSE_SMALL_PICTURE:
                cameraUri = data.getData();
                // The gallery gives a content Uri; ImageUtils turns it into a file path so the
                // crop gets a file Uri like the camera path.
                CAPTURE_PICTURE_LOCATION = ImageUtils.getFilePath(this, cameraUri);
                cropImageUri(Uri.fromFile(new File(CAPTURE_PICTURE_LOCATION)), 200, 200);
                break;
            case PHOTO_PICKED_WITH_DATA:
                if (data == null) {
                    return;
                }
                bundle = data.getExtras();
                // The crop returns its bitmap under the "data" extra because cropImageUri sets
                // "return-data" to true.
                Bitmap bitmap = bundle.getParcelable("data");
                // The new image shows at once, before the upload has finished.
                imguserphoto.setImageBitmap(bitmap);
                try {
                    // The bitmap is written to a file because the upload service takes a path; the
                    // upload starts only if the file was created and stored.
                    File photoFile = ImageUtils.createImageFileInPrivateDirectory(this);
                    if (photoFile != null && ImageUtils.storeBitmap(bitmap, photoFile)) {
                        CAPTURE_PICTURE_LOCATION = photoFile.getAbsolutePath();
                        updateUserPhoto();
                    }
                } catch (IOException e) {
                    AppLog.e(e);
                }
                break;
            default:
                break;

        }

    }

    /**
     * Fills the views from the account or, when there is no account or its private key is empty,
     * goes to login and closes this screen.
     */
    private void loadPersonInfo() {
        if (account != null && !account.getPrivatekey().equals("")) {
            String tempMobile = account.getMobile();
            if (tempMobile != null && !tempMobile.equals("")) {
                // Keeps characters 0–2 and 7–10 and masks the middle, e.g. "13812345678" becomes
                // "138****5678".
                edvmobile.setText(tempMobile.subSequence(0, 3) + "****" + tempMobile.substring(7, 11));
            }

            String tempNickName = account.getNickname();
            if (tempNickName != null && !tempNickName.equals("")) {
                edvnickname.setText(tempNickName);
            }

            String tempSex = account.getSex();
            edvsex.setText(TextUtils.isEmpty(tempSex) ? "" : tempSex);

            String tempRealName = account.getRealname();
            // "-1" marks an unset value; the tip text then stays, and it is cleared only once a
            // real value is shown.
            if (tempRealName != null && !tempRealName.equals("-1")) {
                tvrealname.setText(tempRealName);
                tvrealnameTipPointTv.setText("");
            }
            String tempDriverLicence = account.getDriverlicence();
            if (tempDriverLicence != null && !tempDriverLicence.equals("-1")) {
                tvdriverNo.setText(tempDriverLicence);
                tvdriverNoTipPoint.setText("");
            }

            showHead();

        } else {
            RedirectUtil.redirectToLoginActivity(this);
            finish();
        }
    }

    // 正式更新头像
    private void updateAvatar(String head) {

        // Created on first use and reused for later avatar updates.
        if (updateHeadPhotoApi == null) {
            updateHeadPhotoApi = new NA_UpdateHeadPhotoApi(handler, getApplication());
        }

        updateHeadPhotoApi.update(UPDATE_HEAD_SUCCESS, head);
    }

    // 展示头像
    private void showHead() {
        if (!TextUtils.isEmpty(account.getImg())) {
            // On a load error the default avatar drawable is shown; with an empty image URL the
            // view keeps whatever it already shows.
            Picasso.with(this).load(account.getImg()).error(R.drawable.ic_avatar).into(imguserphoto);
        }
    }


    private void UpdateUserInfo(String sex) {
        // Returns before any dialog is shown when there is no network.
        if (!NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            return;
        }
        // Kept in the field so the handler can dismiss it when the reply arrives.
        dialog = DialogUtils.getCustomDialog("信息同步中……", this);
        V3_UserUpdateApi api = new V3_UserUpdateApi(handler, getApplication());
        // Only the sex value is sent; the other three arguments are left empty.
        api.update(V3_UserUpdateApi.TYPE_UPDATE_SEX, sex, "", "", "");
    }

    /**
     * Receives every async result; dismiss() runs first for any message, so after an upload reply
     * the dialog is already gone while the head-photo request runs.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismiss();

            switch (msg.what) {
                // Failure code; msg.obj carries the text shown to the user.
                case -1:
                    ToastUtils.showWithShortTime(msg.obj.toString(), User_UserInfoActivity.this);
                    break;
                case V3_UserUpdateApi.TYPE_UPDATE_SEX:
                    onUpdateSexSuccess(msg);
                    break;
                case UPDATE_AVATAR_SUCCESS:
                    // The upload service's result becomes the head value sent to
                    // NA_UpdateHeadPhotoApi, the second step of the avatar update.
                    updateAvatar(msg.obj.toString());
                    break;
                case UPDATE_HEAD_SUCCESS:
                    ToastUtils.showWithShortTime("头像更新成功", User_UserInfoActivity.this);
                    // The new image value is stored in memory, persisted locally, then redrawn by
                    // showHead.
                    account.setImg(msg.obj.toString());
                    //更新本地数据库
                    account.update(account.getId());
                    showHead();
                    break;
            }
        }
    };

    private void changeUserMobile() {
        RedirectUtil.redirectToUser_ChangeMobileActivity(this);
    }


    private void showSexDialog() {
        final String sex = account.getSex();
        // Trims only non-empty values; a null sex stays null, so either choice then differs from
        // it and sends a request.
        final String mSex = TextUtils.isEmpty(sex) ? sex : sex.trim();
        DialogUtils.showSexSheet(this, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                switch (which) {
                    case 0:
                        // No request is made when the chosen value equals the current one.
                        if (!"男".equals(mSex)) {
                            UpdateUserInfo("男");
                        }
                        break;
                    case 1:
                        if (!"女".equals(mSex)) {
                            UpdateUserInfo("女");
                        }
                        break;
                }
            }
        });
    }

    /**
     * Starts the system crop with a 1:1 aspect ratio and a scaled output of the given size; its
     * result comes back under PHOTO_PICKED_WITH_DATA.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY) {
        try {
            // Not every device handles this action; when none does, startActivityForResult throws
            // ActivityNotFoundException and the user is told cropping is unsupported.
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
        } catch (ActivityNotFoundException e) {
            ToastUtils.showWithShortTime("设备不支持裁剪功能", User_UserInfoActivity.this);
        }
    }

    /**
     * Opens the photo source sheet: item 0 starts the camera, item 1 the gallery, and any other
     * index does nothing.
     */
    class UserPhotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            DialogUtils.showPicActionSheet(User_UserInfoActivity.this, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    switch (which) {
                        case 0:
                            selectFromCamera();
                            break;
                        case 1:
                            selectFromGallery();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Uploads the file at CAPTURE_PICTURE_LOCATION after checking the network and that the file
     * exists, showing a progress dialog meanwhile.
     */
    private void updateUserPhoto() {
        if (!NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            return;
        }
        File userFile = new File(CAPTURE_PICTURE_LOCATION);
        if (!userFile.exists()) {
            ToastUtils.showWithShortTime("图片获取失败", this);
            return;
        }

        dialog = DialogUtils.getCustomDialog("头像更新中……", this);
        // The service reports back to the handler with UPDATE_AVATAR_SUCCESS and runs on the App's
        // executor, not on the UI thread.
        QiNiuUploadImageService uploadImageService = new QiNiuUploadImageService(handler, CAPTURE_PICTURE_LOCATION, UPDATE_AVATAR_SUCCESS);
        ((App) getApplication()).execute(uploadImageService);

    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void onUpdateSexSuccess(Message msg) {
        // The reply object is expected to be a map holding the saved value under "sex".
        HashMap<String, String> map = (HashMap<String, String>) msg.obj;
        String sex = map.get("sex").toString();
        edvsex.setText(sex);
        account.setSex(sex);
        ToastUtils.showWithShortTime("性别修改成功", this);
        // Persists the new sex locally so the next onStart reads it back.
        account.update(account.getId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so replies that arrive after destroy do not touch the views or the
        // account.
        handler.removeCallbacksAndMessages(null);
    }
}
