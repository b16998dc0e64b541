// Stand-in for the Qiniu SDK's UploadManager: instead of the cloud storage it puts the file on the
// backend stand-in, POST Constants.ServiceURL + "upload/" + key with the file's bytes as body and the
// upload token in the Authorization header, on a thread of its own; the completion handler is called
// on the main thread with the outcome and the JSON answer.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.wellevex.bokexia.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Uploads files under a key.
 */
public class UploadManager {

    /**
     * Uploads the file at filePath under key; the handler gets the key, the outcome and the answer
     * (null unless the upload succeeded).
     */
    public void put(final String filePath, final String key, final String token,
            final UpCompletionHandler completionHandler, UploadOptions options) {
        // options is ignored here; Qiniu's UploadManager uses it for extra parameters, MIME type
        // and progress callbacks.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject response = null;
                try {
                    byte[] data = readBytes(new FileInputStream(filePath));
                    HttpURLConnection conn = (HttpURLConnection) new URL(Constants.ServiceURL + "upload/" + key)
                            .openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    conn.setRequestProperty("Authorization", "UpToken " + token);
                    OutputStream out = conn.getOutputStream();
                    out.write(data);
                    out.close();
                    int status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String body = in == null ? "" : new String(readBytes(in), "UTF-8");
                    conn.disconnect();
                    info = new ResponseInfo(status, status == 200 ? null : body);
                    if (info.isOK()) {
                        response = new JSONObject(body);
                    }
                } catch (Exception e) {
                    info = new ResponseInfo(-1, e.toString());
                }
                final ResponseInfo result = info;
                final JSONObject answer = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, result, answer);
                    }
                });
            }
        }).start();
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toByteArray();
    }
}
