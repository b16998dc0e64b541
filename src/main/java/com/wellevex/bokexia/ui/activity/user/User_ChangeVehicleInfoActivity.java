/*
 * Lets the user view and edit one vehicle, identified by the plate string passed in the
 * "vechilceno" intent extra, and manage the phone numbers authorized to use it. onCreate binds the
 * views, then starts two server requests: one for the car record and one for the authorized
 * numbers. Every request result returns as a Message on the shared handler, whose what value
 * selects the UI update. Photo changes pass through several activity results in a fixed order:
 * camera or gallery, then the system crop, then upload, then a car-info update. Brand, colour and
 * authorized-number edits likewise end in a server call whose reply reaches the handler.
 */
package com.wellevex.bokexia.ui.activity.user;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_AddPermissionApi;
import com.wellevex.bokexia.api.NA_DelPermissionApi;
import com.wellevex.bokexia.api.NA_GetCarInfoApi;
import com.wellevex.bokexia.api.NA_GetPermissionApi;
import com.wellevex.bokexia.api.NA_UpdateCarInfoApi;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.model.CarInfo;
import com.wellevex.bokexia.service.QiNiuUploadImageService;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.activity.sys.Info_SettingActivity;
import com.wellevex.bokexia.utils.AppLog;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.ImageUtils;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.ActionSheetDialog;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The activity is also the click listener for the static panels and for every delete icon in the
 * authorized-number rows, so onClick dispatches on view id.
 */
public class User_ChangeVehicleInfoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Request code for the number-entry screen; it is matched in onActivityResult, not in the
     * handler.
     */
    private static final int ADD_PHONE = 10;
    private ImageView imgVechicleAdd;
    private LinearLayout linearlayvechicle, linearVechiclePhoto,
            lLayMobilePanel;
    private LinearLayout linearVechicleBrand;
    private LinearLayout linearVechicleColor;

    private Account user;

    // 选择图片常量
    private static final int TAKE_SMALL_PICTURE = 0;
    private static final int CHOOSE_SMALL_PICTURE = 1;
    private static final int PHOTO_PICKED_WITH_DATA = 2;
    /**
     * Holds the image file path at each photo step, so it is not a constant. It starts as a
     * default external-storage file, becomes the camera or gallery file before cropping, and
     * finally becomes the cropped copy that is uploaded.
     */
    private String CAPTURE_PICTURE_LOCATION = Environment.getExternalStorageDirectory()
            + File.separator + "carphoto.jpg";
    private static final int SETTING_BRAND = 21;

    private TextView tvVechicleNo;
    private TextView tvVechicleBrand;
    private TextView tvVechicleColor;
    private ImageView imgVechiclePhoto;
    /**
     * Checked index for the colour dialog; -1 leaves no item preselected.
     */
    private int vehicleNoColor = -1;
    final String carColorName[] = { "黑色", "白色", "银色", "金色", "红色", "黄色", "绿色",
            "蓝色", "橙色", "灰色" };
    /**
     * Hex colours that match carColorName by position, for example index 4 is red and #FF0000.
     */
    final String carColorValue[] = { "#000000", "#FFFFFF", "#C0C0C0",
            "#FFD700", "#FF0000", "#FFFF00", "#32CD32", "#4169E1", "#FFA500",
            "#D3D3D3" };

    /**
     * Set to the camera target file before the capture intent starts, and read back when the
     * capture result arrives.
     */
    private String avatarPath_;// 拍照得到的原图

    /**
     * Refers to the activity itself so that anonymous listeners and the handler can pass it as a
     * Context.
     */
    private User_ChangeVehicleInfoActivity context;
    private NA_GetCarInfoApi getCarInfoApi;
    private NA_GetPermissionApi getPermissionApi;
    private NA_UpdateCarInfoApi updateCarInfoApi;
    private NA_AddPermissionApi addPermissionApi;
    private NA_DelPermissionApi delPermissionApi;

    /**
     * Authorized numbers in display order; LoadAuthorizeInfo redraws the panel from this list.
     */
    ArrayList<String> authorizePhoneList = new ArrayList<String>();
    /**
     * Last car record from the server. The edit paths change this same object in place before
     * sending it back, so it already shows the edit before the server answers.
     */
    private CarInfo carInfo;
    /**
     * These codes are Message.what values for the handler. PHOTO_PICKED_WITH_DATA also equals 2,
     * but it only ever reaches onActivityResult, so the two never meet.
     */
    private final int REQUEST_CODE_UPDATE_CAR_INFO = 2;
    private final int REQUEST_CODE_UPDATE_CAR_PHOTO = 3;
    private final int REQUEST_CODE_ADD_PERMISSION = 5;
    private final int REQUEST_CODE_GET_CAR_INFO = 6;
    private final int REQUEST_CODE_GET_PERMISSION = 7;
    private final int REQUEST_CODE_DEL_PERMISSION = 8;

    /**
     * Progress dialog shown during a request; the handler dismisses it when any reply arrives.
     */
    private CustomProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        user = ((App) getApplication()).getAccount();

        setContentView(R.layout.user_act_change_vechicleinfo);
        findViews();

        // Needs the views from findViews, because it writes the plate into tvVechicleNo before it
        // sends the requests.
        LoadVehicleInfo();
    }

    /**
     * Stores the record returned by the update, then refreshes brand, colour and photo from it.
     */
    private void handleUpdateCarInfo(Message msg) {
        carInfo = (CarInfo) msg.obj;
        ToastUtils.showWithShortTime("修改成功", this);
        handleGetCarInfo();
    }

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the progress dialog before any branch runs, so it also closes when the reply
            // is an error.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                // -1 signals a failed request; msg.obj carries the text to show.
                case -1:
                    ToastUtils.showWithShortTime(msg.obj.toString(),
                            User_ChangeVehicleInfoActivity.this.context);
                    break;
                case REQUEST_CODE_GET_CAR_INFO:
                    carInfo = (CarInfo) msg.obj;
                    handleGetCarInfo();
                    break;
                case REQUEST_CODE_UPDATE_CAR_INFO:
                    handleUpdateCarInfo(msg);
                    break;
                // msg.obj is the result string from the upload service. It becomes the car's image
                // field, and a second request sends the whole record, so a photo change makes two
                // round trips.
                case REQUEST_CODE_UPDATE_CAR_PHOTO:
                    CarInfo mCarInfo = carInfo;
                    mCarInfo.setImage(msg.obj.toString());
                    updateCarInfo(mCarInfo);
                    break;
                case REQUEST_CODE_GET_PERMISSION:
                    handleGetPermission(msg);
                    break;
                case REQUEST_CODE_ADD_PERMISSION:
                    addItem(msg.obj.toString());
                    break;
                case REQUEST_CODE_DEL_PERMISSION:
                    deleteItem(msg.obj.toString());
                    break;
            }

        }
    };

    /**
     * Rebuilds the list from the String[] in msg.obj, dropping null or empty entries; a null array
     * leaves the list empty.
     */
    private void handleGetPermission(Message msg) {
        authorizePhoneList.clear();
        String carList[] = (String[]) msg.obj;
        if (carList != null) {
            for (int i = 0; i < carList.length; i++) {
                if (!TextUtils.isEmpty(carList[i])) {
                    authorizePhoneList.add(carList[i]);
                }
            }
        }
        LoadAuthorizeInfo();
    }

    /**
     * Brand and colour are always overwritten. The photo is only loaded when an image string
     * exists, so an empty value keeps whatever the ImageView already shows.
     */
    private void handleGetCarInfo() {
        tvVechicleBrand.setText(carInfo.getCarBrand());
        tvVechicleColor.setText(carInfo.getColor());

        if (!TextUtils.isEmpty(carInfo.getImage())) {// 图片填充
            Picasso.with(this).load(carInfo.getImage())
                    .placeholder(R.drawable.img_car_default)
                    .into(imgVechiclePhoto);
        }
    }

    private void findViews() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("车辆信息");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {

            @Override
            public void onRightBtnClick() {
            }

            @Override
            public void onLeftBtnClick() {
                finish();
            }
        });

        imgVechiclePhoto = (ImageView) this.findViewById(R.id.imgvechiclephoto);
        tvVechicleNo = (TextView) this.findViewById(R.id.tvvechicleno);
        tvVechicleBrand = (TextView) this.findViewById(R.id.tvvechiclebrand);
        tvVechicleColor = (TextView) this.findViewById(R.id.tvvechiclecolor);
        linearlayvechicle = (LinearLayout) this
                .findViewById(R.id.linearlayvechicle);
        linearVechiclePhoto = (LinearLayout) this
                .findViewById(R.id.linearlayvechiclephoto);
        linearVechicleBrand = (LinearLayout) this
                .findViewById(R.id.linearlayvechiclebrand);
        linearVechicleColor = (LinearLayout) this
                .findViewById(R.id.linearlayvechiclecolor);
        lLayMobilePanel = (LinearLayout) this
                .findViewById(R.id.llayoutmobilepanel);
        imgVechicleAdd = (ImageView) this.findViewById(R.id.imgvechiclenoadd);

        linearVechiclePhoto.setOnClickListener(this);
        linearVechicleBrand.setOnClickListener(this);
        linearVechicleColor.setOnClickListener(this);
        imgVechicleAdd.setOnClickListener(this);
        // The whole plate row and the add icon both open the add-number flow.
        linearlayvechicle.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearlayvechiclephoto:
                updateVehiclePhoto();
                break;
            case R.id.linearlayvechiclebrand:
                updateVehicleBrand();
                break;
            case R.id.linearlayvechiclecolor:
                updateVehicleColor();
                break;
            case R.id.linearlayvechicle:
                addAuthorizeMobile();
                break;
            case R.id.imgvechiclenoadd:
                addAuthorizeMobile();
                break;
            // This id only exists in the inflated authorization rows, whose delete icons use this
            // activity as their listener.
            case R.id.imgphonedel:
                deleteAuthorize(view);
                break;

        }
    }

    /**
     * 删除授权
     */
    private void deleteAuthorize(View view) {
        // The row's number comes from the tag that LoadAuthorizeInfo set; the plate comes from the
        // header text.
        String mobile = view.getTag().toString();
        DelAuthorizeMobile(tvVechicleNo.getText().toString(), mobile);
    }

    private void updateVehiclePhoto() {
        DialogUtils.showPicActionSheet(this, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Positions 0 and 1 of the picture action sheet mean camera and gallery; any other
                // index does nothing.
                switch (which) {
                    case 0:
                        selectFromCamera();
                        break;
                    case 1:
                        selectFromGallery();
                        break;

                }

            }
        });
    }

    /**
     * 更新车辆图片
     */
    private void updateCarPhoto() {
        // Only uploads when the network check passes and the file at CAPTURE_PICTURE_LOCATION
        // still exists. The upload runs on the App executor and posts
        // REQUEST_CODE_UPDATE_CAR_PHOTO back to the handler.
        if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            File file = new File(CAPTURE_PICTURE_LOCATION);

            if (file.exists()) {
                dialog = DialogUtils.getCustomDialog("酷照更新中……", this);
                QiNiuUploadImageService uploadImageService = new QiNiuUploadImageService(
                        handler, CAPTURE_PICTURE_LOCATION,
                        REQUEST_CODE_UPDATE_CAR_PHOTO);
                ((App) getApplication()).execute(uploadImageService);

            } else {
                ToastUtils.showWithShortTime("图片获取失败", this);
            }
        }
    }

    /**
     * 相机获取
     **/
    private void selectFromCamera() {
        try {
            // Cleared first, so a failure in createImageFile leaves no earlier path behind.
            avatarPath_ = "";
            File file = ImageUtils.createImageFile(this);
            avatarPath_ = file.getAbsolutePath();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to this file, so the result intent carries no
            // bitmap and onActivityResult reads avatarPath_ instead.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, TAKE_SMALL_PICTURE);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.showWithShortTime("文件创建失败", this);
        }

    }

    /**
     * 图库选取
     **/
    private void selectFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_SMALL_PICTURE);
    }

    /**
     * 修改车辆品牌
     **/
    private void updateVehicleBrand() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "车辆品牌");
        bundle.putString("content", tvVechicleBrand.getText().toString());
        bundle.putString("hint", "请输入车辆品牌");
        Intent intent = new Intent(context, Info_SettingActivity.class);
        intent.putExtras(bundle);
        // The setting screen is expected to return its edited text under "content";
        // onActivityResult reads it for SETTING_BRAND.
        startActivityForResult(intent, SETTING_BRAND);

    }

    /**
     * 修改车辆颜色
     **/
    private void updateVehicleColor() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("选择车辆顔色").setSingleChoiceItems(carColorName,
                vehicleNoColor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvVechicleColor.setText(carColorName[which]);
                        CarInfo mCarInfo = carInfo;
                        mCarInfo.setColor(carColorName[which]);
                        updateCarInfo(mCarInfo);
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton("取消", null);
        dialog.show();

    }

    /**
     * 添加授权手机
     **/
    private void addAuthorizeMobile() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "授权手机号");
        bundle.putString("content", "");
        bundle.putString("hint", "请输入授权手机号码");
        bundle.putInt("inputType", InputType.TYPE_CLASS_PHONE);
        Intent intent = new Intent(context, Info_SettingActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, ADD_PHONE);
    }

    /**
     * 添加一条手机号码到界面，并加载
     */
    private void addItem(String mobile) {
        // Called after the server accepts a new number; the number is appended without a duplicate
        // check, because AddAuthorizeMobile checked before the request.
        authorizePhoneList.add(mobile);
        LoadAuthorizeInfo();
    }

    /**
     * 删除一条手机号码(删除接口)
     **/
    private void deleteItem(String mobile) {
        // The success toast shows even when the list is already empty. ArrayList.remove(Object)
        // drops only the first equal entry.
        ToastUtils.showWithShortTime("操作成功", this);
        if (authorizePhoneList.size() > 0) {
            authorizePhoneList.remove(mobile);
            LoadAuthorizeInfo();
        }
    }

    /**
     * 加载车辆信息
     **/
    private void LoadVehicleInfo() {
        // The extra key is spelled "vechilceno", and callers must use that same key.
        String carno = getIntent().getStringExtra("vechilceno");
        tvVechicleNo.setText(carno);

        GetCarInfo(carno);
        GetAuthorizeMobileList(carno);

    }

    /**
     * 加载授权列表信息
     **/
    private void LoadAuthorizeInfo() {
        try {
            // Clears the panel and inflates one row per list entry. With 3 numbers it ends with
            // exactly 3 rows, whatever was shown before.
            lLayMobilePanel.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            for (int i = 0; i < authorizePhoneList.size(); i++) {
                LinearLayout itemView = (LinearLayout) inflater.inflate(
                        R.layout.user_vechicleauthorize_item, null);
                ImageView imgDel = (ImageView) itemView
                        .findViewById(R.id.imgphonedel);
                // The tag is how deleteAuthorize learns which number the tapped icon belongs to.
                imgDel.setTag(authorizePhoneList.get(i));
                imgDel.setOnClickListener(this);

                TextView tvMobile = (TextView) itemView
                        .findViewById(R.id.tvmobile);
                tvMobile.setText(authorizePhoneList.get(i));

                lLayMobilePanel.addView(itemView);
            }

        } catch (Exception e) {
            // Any failure while building rows is only logged, so the panel can be left partly
            // filled.
            Log.e("LoadAuthorizePhone", e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnIntent) {
        try {
            super.onActivityResult(requestCode, resultCode, imageReturnIntent);
            // Cancelled or failed results are ignored. Any exception in a branch, such as missing
            // extras, ends in the generic failure toast.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case TAKE_SMALL_PICTURE:
                        // Adopts the camera file as the working path, then asks for a 200x200
                        // square crop.
                        CAPTURE_PICTURE_LOCATION = avatarPath_;
                        if (!TextUtils.isEmpty(CAPTURE_PICTURE_LOCATION)) {
                            cropImageUri(Uri
                                            .fromFile(new File(CAPTURE_PICTURE_LOCATION)),
                                    200,
                                    200);
                        }
                        break;
                    case CHOOSE_SMALL_PICTURE:
                        // Resolves the gallery URI to a file path, then crops it the same way as a
                        // camera shot.
                        CAPTURE_PICTURE_LOCATION = ImageUtils.getFilePath(this,
                                imageReturnIntent.getData());
                        cropImageUri(Uri
                                        .fromFile(new File(CAPTURE_PICTURE_LOCATION)),
                                200,
                                200);
                        break;
                    case PHOTO_PICKED_WITH_DATA:
                        // The crop was started with return-data true, so the cropped bitmap comes
                        // back in the "data" extra. It is shown at once, then written to a private
                        // file, and that file is uploaded.
                        if (imageReturnIntent != null) {
                            Bitmap photo = imageReturnIntent.getExtras()
                                    .getParcelable("data");
                            imgVechiclePhoto.setImageBitmap(photo);
                            try {
                                File file = ImageUtils
                                        .createImageFileInPrivateDirectory(this);
                                if (file != null) {
                                    // The upload starts only when the bitmap is stored; if storing
                                    // fails, the new image stays on screen but is never sent.
                                    if (ImageUtils.storeBitmap(photo, file)) {
                                        CAPTURE_PICTURE_LOCATION = file
                                                .getAbsolutePath();
                                        updateCarPhoto();
                                    }

                                }
                            } catch (IOException e) {
                                AppLog.e(e);
                            }
                        }
                        break;

                    case SETTING_BRAND:// 修改品牌
                        // Writes the edited brand into the shared carInfo and sends the whole
                        // record.
                        String newBrandName = imageReturnIntent
                                .getStringExtra("content");
                        CarInfo mCarInfo = carInfo;
                        mCarInfo.setCarBrand(newBrandName);
                        updateCarInfo(carInfo);
                        break;
                    case ADD_PHONE:
                        String mobile = imageReturnIntent
                                .getStringExtra("content");
                        // Validation happens in AddAuthorizeMobile, not here.
                        AddAuthorizeMobile(tvVechicleNo.getText().toString(),
                                mobile);
                        break;
                }
            }
        } catch (Exception e) {
            AppLog.e(e.getMessage());
            ToastUtils.showWithShortTime("操作失败", this);
        }
    }

    /**
     * 调用系统的裁剪功能
     *
     * @param uri 图片的uri
     */
    private void cropImageUri(Uri uri, int outputX, int outputY) {
        try {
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
            ToastUtils.showWithShortTime("设备不支持裁剪功能", this);
        }
    }

    /**
     * The API object is created on first use and reused; it posts its reply to the handler under
     * REQUEST_CODE_UPDATE_CAR_INFO.
     */
    private void updateCarInfo(CarInfo carInfo) {
        if (updateCarInfoApi == null) {
            updateCarInfoApi = new NA_UpdateCarInfoApi(handler, getApplication());
        }
        updateCarInfoApi.update(REQUEST_CODE_UPDATE_CAR_INFO, carInfo);
    }

    /**
     * 更新车辆图片
     **/
    private void UpdateCarPhoto(String carno) {
        try {
            String carbrand = tvVechicleBrand.getText().toString();
            String carcolor = tvVechicleColor.getText().toString();
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("userid",
                    URLEncoder.encode(user.getPrivatekey() + "", "utf-8"));
            map.put("carno", URLEncoder.encode(carno, "utf-8"));
            map.put("carbrand", URLEncoder.encode(carbrand, "utf-8"));
            map.put("color", URLEncoder.encode(carcolor, "utf-8"));
            dialog = DialogUtils.getCustomDialog("车辆酷照更新中……", this);

        } catch (Exception e) {
            AppLog.e(e);
        }

    }

    /**
     * 加载车辆信息
     **/
    private void GetCarInfo(String carno) {
        // Created on first use; the reply arrives as REQUEST_CODE_GET_CAR_INFO and is stored in
        // carInfo.
        if (getCarInfoApi == null) {
            getCarInfoApi = new NA_GetCarInfoApi(handler, getApplication());
        }
        getCarInfoApi.get(carno, REQUEST_CODE_GET_CAR_INFO);
    }

    /**
     * 加载授权手机列表信息
     */
    private void GetAuthorizeMobileList(String carno) {
        if (getPermissionApi == null) {
            getPermissionApi = new NA_GetPermissionApi(handler,
                    getApplication());
        }
        // The reply is a String[] of numbers, handled by handleGetPermission.
        getPermissionApi.get(carno, REQUEST_CODE_GET_PERMISSION);
    }

    /**
     * 添加授权手机列表信息
     */
    private void AddAuthorizeMobile(String carno, String mobile) {
        try {
            if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
                // matches needs the whole string to fit: 11 digits that start with 1 and have a
                // non-zero second digit. For example "13912345678" passes, while "10912345678" and
                // any 10-digit string fail.
                if (!mobile.matches("1[1-9]{1}[0-9]{9}")) {
                    ToastUtils.showWithShortTime("手机号不合符要求", context);
                    return;
                }
                if (authorizePhoneList.indexOf(mobile) > 0) {
                    ToastUtils.showWithShortTime("手机号:" + mobile + "已授权", context);
                    return;
                }
                // The account's own number is refused as already authorized.
                if (mobile.equals(user.getMobile())) {
                    ToastUtils.showWithShortTime("已授权，不必重复授权", context);
                    return;
                }
                if (authorizePhoneList != null
                        && authorizePhoneList.size() != 0) {
                    // Compares each stored number with equals and rejects any exact match before a
                    // request is sent.
                    for (String item : authorizePhoneList) {
                        if (item.equals(mobile)) {
                            ToastUtils.showWithShortTime("已授权，不必重复授权",
                                    context);
                            return;
                        }
                    }
                }
                if (addPermissionApi == null) {
                    addPermissionApi = new NA_AddPermissionApi(handler,
                            getApplication());
                }
                // The dialog is stored in the field so the handler can close it when the add reply
                // or an error arrives.
                dialog = DialogUtils.getCustomDialog("操作中……", this);
                addPermissionApi.add(carno, mobile, REQUEST_CODE_ADD_PERMISSION);
            }
        } catch (Exception e) {
            AppLog.e(e);
        }
    }

    /**
     * 删除授权手机
     */
    private void DelAuthorizeMobile(final String carno, final String mobile) {
        // The network is checked before the confirmation dialog, so no prompt appears offline. The
        // request itself is only sent when the user confirms.
        if (NetWorkUtils.isNetWorkConnectedWithTips(this)) {
            if (delPermissionApi == null) {
                delPermissionApi = new NA_DelPermissionApi(handler,
                        getApplication());
            }
            DialogUtils.showMsgDialog(this, "确认删除授权号码：" + mobile + "?", "确认",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog = DialogUtils.getCustomDialog("操作中……",
                                    User_ChangeVehicleInfoActivity.this);
                            // This API takes the number first and the plate second, the reverse of
                            // the add call. On success the handler removes the string in msg.obj
                            // from the list.
                            delPermissionApi.delete(mobile, carno,
                                    REQUEST_CODE_DEL_PERMISSION);
                        }
                    });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears messages still waiting in the queue, so queued API replies are not handled after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * List adapter for rows stored as maps, with the number under the key "tvmobile". It reuses
     * convertView when one is given and fixes each row's height at 70 pixels.
     */
    class AuthorizeAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<HashMap<String, Object>> mItems;
        private LayoutInflater inflater;

        private int resource;

        public AuthorizeAdapter(Context context,
                                ArrayList<HashMap<String, Object>> items, int resource) {
            this.mItems = items;
            this.resource = resource;
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(resource, null);
            }
            LinearLayout itemLayout = new LinearLayout(context);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            final HashMap<String, Object> itemMap = mItems.get(position);

            ImageView imgPhoneDel = (ImageView) convertView
                    .findViewById(R.id.imgphonedel);
            imgPhoneDel.setImageResource(R.drawable.user_vehicle_del);
            imgPhoneDel.setClickable(false);
            // Tapping the icon first shows a prompt with the number. Its confirm button calls
            // DelAuthorizeMobile, which then shows its own confirmation before deleting.
            imgPhoneDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.showMsgDialog(
                            User_ChangeVehicleInfoActivity.this,
                            "你要删除:" + itemMap.get("tvmobile").toString(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DelAuthorizeMobile(
                                            tvVechicleNo.getText().toString(),
                                            itemMap.get("tvmobile").toString());
                                }
                            });

                }
            });

            TextView tvMobile = (TextView) convertView
                    .findViewById(R.id.tvmobile);
            tvMobile.setText(itemMap.get("tvmobile").toString());

            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, 70);
            convertView.setLayoutParams(lp);

            return convertView;
        }
    }
}
