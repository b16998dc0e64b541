/*
 * Shows and manages one photo of where the car is parked. On first open with no stored photo it
 * launches the camera app with an output file from ImageUtils, and onActivityResult displays that
 * file, clears stored LocationInfo rows and saves the path to LocalStorage; any other result
 * returns to the main screen. currentImagePath_ carries the pending output path from takePhoto to
 * onActivityResult and is kept in the saved instance state across recreation. The clear button
 * deletes the photo, then either returns home or requests a gift through NA_GetGiftInfoApi, whose
 * reply arrives on the handler.
 */
package com.wellevex.bokexia.ui.activity.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.api.NA_GetGiftInfoApi;
import com.wellevex.bokexia.model.GiftInfo;
import com.wellevex.bokexia.search.LocationInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.utils.DialogUtils;
import com.wellevex.bokexia.utils.ImageUtils;
import com.wellevex.bokexia.utils.LocalStorage;
import com.wellevex.bokexia.utils.NetWorkUtils;
import com.wellevex.bokexia.utils.RedirectUtil;
import com.wellevex.bokexia.utils.ToastUtils;
import com.wellevex.bokexia.view.BaseHeader;
import com.wellevex.bokexia.view.CustomProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.litepal.crud.DataSupport;

public class Search_LocationPhotoActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    public final static int ACTION_TAKING_PHOTO = 1;

    private ImageView locationImg;
    private TextView retakeTv;
    private Button clearBtn;
    /**
     * Absolute path of the file the camera writes to; null while no capture is pending or when
     * creating the file failed.
     */
    private String currentImagePath_;
    private CustomProgressDialog dialog = null;
    /**
     * Used both as the request id for couponInfoApi.get and as the message code the handler
     * matches.
     */
    private final static int GET_COUPON_INFO = 2;
    private NA_GetGiftInfoApi couponInfoApi;

    /**
     * Overrides dispatchMessage rather than handleMessage, so every message arrives here; the
     * progress dialog is dismissed first whatever the code.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            switch (msg.what) {
                // Error reply leaves through onBackPressed, which goes to the main screen.
                case NA_GetGiftInfoApi.GIFT_ERROR:
                    onBackPressed();
                    break;
                case GET_COUPON_INFO:
                    // Opens the coupon screen with the received GiftInfo and type 2, then closes
                    // this screen.
                    RedirectUtil.redirectToCouponActivity(Search_LocationPhotoActivity.this, (GiftInfo) msg.obj, 2);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_act_photo);
        if (savedInstanceState != null) {
            // Restores the pending path so that onActivityResult can still find the camera output
            // after the activity was recreated.
            currentImagePath_ = savedInstanceState.getString("currentImagePath");
        }
        // findviews may start the camera, so the path has to be restored before it runs.
        findviews();
        initTopBar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentImagePath", currentImagePath_);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onSC_TakePicturesPageView();
    }

    private void initTopBar() {
        BaseHeader baseHeader = (BaseHeader) findViewById(R.id.headerContainer);
        baseHeader.setMiddleLabel("爱车位置");
        baseHeader.setHeaderBtnClickListener(new BaseHeader.HeaderBtnClickListener() {
            @Override
            public void onRightBtnClick() {

            }

            @Override
            public void onLeftBtnClick() {
                // The left header button always goes to the main screen and closes this one.
                RedirectUtil.redirectToMainActivity(Search_LocationPhotoActivity.this);
                finish();
            }
        });
    }

    private void findviews() {
        locationImg = (ImageView) findViewById(R.id.location_photo_img);
        clearBtn = (Button) findViewById(R.id.location_photo_clear);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 统计信息 结束采集
                onSC_TakePicturesFinish();
                //删除
                File file = new File(LocalStorage.locationPhoto(Search_LocationPhotoActivity.this));
                // Only an existing file is deleted; the scan broadcast lets the media store notice
                // the removal.
                if (file.exists()) {
                    //删除文件
                    file.delete();
                    //刷新图库
                    Uri uri = Uri.fromFile(file);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
                //清除缓存
                LocalStorage.setLocationPhoto(Search_LocationPhotoActivity.this, null);
                //	返回主界面的判断
                //没有网路或用户选择不领取优惠券 返回
                if (LocalStorage.couponType(Search_LocationPhotoActivity.this, "coupon_search") != 0 ||
                        !NetWorkUtils.isNetworkConnected(Search_LocationPhotoActivity.this)) {
                    // A nonzero coupon type or no network skips the gift request and goes straight
                    // home.
                    RedirectUtil.redirectToMainActivity(Search_LocationPhotoActivity.this);
                    finish();
                    return;
                }
                //否则领取优惠券
                if (couponInfoApi == null)
                    couponInfoApi = new NA_GetGiftInfoApi(handler, getApplication());
                couponInfoApi.get(GET_COUPON_INFO, 2);
                // The dialog is shown after the request is sent; the handler dismisses it when any
                // reply comes.
                dialog = DialogUtils.getCustomDialog("正在获取...", Search_LocationPhotoActivity.this);
            }
        });
        retakeTv = (TextView) findViewById(R.id.location_photo_retake);
        Picasso.with(this).load("file://" + LocalStorage.locationPhoto(this)).into(locationImg);

        retakeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSC_TakePicturesRe();
                takePhoto();
            }
        });

        //第一次没照时，初始化（相机返回前被重建时不再重拍）
        if (TextUtils.isEmpty(LocalStorage.locationPhoto(this)) && currentImagePath_ == null) {
            onSC_TakePicturesClick();//统计信息 开始采集
            takePhoto();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照成功
        if (resultCode == RESULT_OK && requestCode == ACTION_TAKING_PHOTO) {
            // 在本地显示缩略图
            Uri uri = Uri.fromFile(new File(currentImagePath_));
            //	刷新图库
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            Picasso.with(this).load(uri).into(locationImg);
            // 清除查询车位纪录
            DataSupport.deleteAll(LocationInfo.class);
            //	保存照片路径
            LocalStorage.setLocationPhoto(this, currentImagePath_);

        } else {// 其他情况 返回主界面
            RedirectUtil.redirectToMainActivity(this);
            finish();
        }
    }

    private void takePhoto() {
        // 启动摄像应用
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Reset first so that a failure below leaves no stale path behind.
            currentImagePath_ = null;
            // 创建图片文件并作为拍照输出
            File file = ImageUtils.createImageFile(this);
            // With no file there is nowhere for the camera to write, so it is not launched.
            if (file == null) {
                ToastUtils.showWithShortTime("文件创建失败", this);
                return;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            // Stored so onActivityResult knows which file the camera wrote.
            currentImagePath_ = file.getAbsolutePath();


        } catch (IOException e) {
            // On IOException the camera is not started and currentImagePath_ stays null.
            e.printStackTrace();
            return;
        }
        // 启动拍照子系统
        startActivityForResult(intent, ACTION_TAKING_PHOTO);
    }

    /**
     * Creates a new .png under files/photo whose name starts with a time stamp in the pattern
     * yyyy_MM_dd_HH_mm_ss, followed by the unique suffix createTempFile adds.
     */
    public File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
        File storageDir = new File(getFilesDir().getAbsolutePath() + "/photo");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(timeStamp, ".png", storageDir);
        return image;
    }

    /**
     * Back always leads to the main screen instead of the previous activity.
     */
    @Override
    public void onBackPressed() {
        RedirectUtil.redirectToMainActivity(this);
        finish();
    }

}
