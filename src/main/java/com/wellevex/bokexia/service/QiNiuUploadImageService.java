/*
 * Uploads a local image file on a worker thread and reports the outcome to the caller's Handler.
 * run uploads straight away with the token cached in a static field, or first asks the server for
 * one. The server reply is parsed and passed to the internal mHandler, which stores the token and
 * then starts the upload. The upload callback sends what = requestCode with the stored key on
 * success, and every failure path sends what = -1 with a text or error object.
 */
package com.wellevex.bokexia.service;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.wellevex.bokexia.api.GetDataListener;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.utils.VolleyWrapper;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 上传图片到服务器<br>
 * 线程模型<br>
 * 上传头像到七牛<br>
 * a.获取Token或读取缓存Token<br>
 * b.构造上传对象<br>
 * c.在线程里上传图像<br>
 * d.通过传入的Handler回传上传后的文件key<br>
 * 
 */
public class QiNiuUploadImageService extends Thread {
    private Handler handler;
    private String filePath;
    private final static int GET_TOKEN_SUCCESS = 2;
    /**
     * Static, so one token is shared by all instances and reused across uploads until a failed
     * upload empties it.
     */
    private static String token = "";
    private int requestCode;

    public QiNiuUploadImageService(Handler handler, String filePath, int requestCode) {
        this.handler = handler;
        this.filePath = filePath;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        // An empty cache means the token must be fetched first; the upload then starts from
        // mHandler instead of from this thread.
        if (TextUtils.isEmpty(token)) {
            getToken();
        } else {
            upload();
        }
    }

    // 获取token并实现上传
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The no-argument Handler is created during construction, so it binds to the
            // constructing thread's Looper, and the upload after a token fetch runs on that
            // thread.
            if (msg.what == GET_TOKEN_SUCCESS) {
                token = msg.obj.toString();
                upload();
            }
        }
    };

    // 上传
    private void upload() {
        // A random UUID plus ".jpg" gives each upload its own key, so separate uploads do not
        // share a file name.
        String filename = UUID.randomUUID().toString() + ".jpg";
        UploadManager uploadManager = new UploadManager();

        uploadManager.put(filePath, filename, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);

                // A successful upload notifies the caller with what = requestCode and obj = key; a
                // failed one clears the cached token, so the next upload asks for a new one, and
                // reports what = -1.
                if (info.isOK()) {
                    // 上传成功
                    handler.obtainMessage(requestCode, key).sendToTarget();
                } else {
                    token = "";
                    handler.obtainMessage(-1, "头像更新失败").sendToTarget();
                }

            }
        }, null);
    }

    // 获取token
    private void getToken() {
        Account account = App.getInstance().getAccount();
        // The token request carries the logged-in account's token and private key as query
        // parameters.
        String url = Constants.ServiceURL + "resource/token?token=" + account.getToken() + "&key="
                + account.getPrivatekey();
        VolleyWrapper.getInstance(App.getInstance()).post(url, new GetDataListener() {

            @Override
            public void onSuccess(Object result) {
                parseJSON(result.toString());
            }

            @Override
            public void getData() {

            }

            @Override
            public void onError(Object error) {
                // A network error forwards the error object itself rather than the failure text,
                // so obj has a different type on this path.
                handler.obtainMessage(-1, error).sendToTarget();
            }
        }, null);

    }

    // 获取token的json
    private void parseJSON(String jsonStr) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            int state = obj.getInt("state");
            // Any non-zero state counts as failure; only state 0 carries the upload token in the
            // "result" field.
            if (state != 0) {
                Message msg = handler.obtainMessage();
                msg.what = -1;
                msg.obj = "头像更新失败";
                handler.sendMessage(msg);
            } else {
                Message msg = mHandler.obtainMessage();
                msg.what = GET_TOKEN_SUCCESS;
                msg.obj = obj.getString("result");
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            handler.obtainMessage(-1, "头像更新失败").sendToTarget();
        }
    }
}
