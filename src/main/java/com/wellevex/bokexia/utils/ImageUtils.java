/*
 * Creates uniquely named JPEG files in either the shared pictures directory or files/photo, writes
 * bitmaps out as JPEG files or PNG bytes, and turns a picked image's Uri into a path. Both create
 * methods go through newImageFile, which makes the directory if needed and asks
 * File.createTempFile for a new empty file.
 */
package com.wellevex.bokexia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片文件：拍照输出文件（公共图片目录，相机应用可写）、应用私有目录下的图片文件、
 * 位图存盘与转字节、图库 Uri 转文件路径。
 */
@SuppressLint("SimpleDateFormat")
public class ImageUtils {

    /**
     * 在公共图片目录下新建一个图片文件，供相机写入
     */
    public static File createImageFile(Context context) throws IOException {
        // This directory is on shared external storage, so creating a file there can fail where
        // that storage is not available to the app.
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return newImageFile(storageDir);
    }

    /**
     * 在应用私有目录（files/photo）下新建一个图片文件
     */
    public static File createImageFileInPrivateDirectory(Context context) throws IOException {
        File storageDir = new File(context.getFilesDir().getAbsolutePath() + "/photo");
        return newImageFile(storageDir);
    }

    private static File newImageFile(File storageDir) throws IOException {
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // SimpleDateFormat uses the device's default time zone, so the stamp is in local time.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile inserts a random part between the prefix and the suffix and creates the
        // file empty, so two calls within the same second still yield different files.
        return File.createTempFile("IMG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * 位图以 JPEG 写入文件，成功返回 true
     */
    public static boolean storeBitmap(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality. The stream is flushed here and closed in
            // finally, including when writing fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return true;
        } catch (IOException e) {
            AppLog.e(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    // A failure while closing is only logged and does not change the returned
                    // value.
                    out.close();
                } catch (IOException e) {
                    AppLog.e(e);
                }
            }
        }
    }

    /**
     * 位图转为 PNG 字节
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 图库返回的 Uri 转为文件路径：file Uri 直接取路径，content Uri 查询媒体库的 DATA 列
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // A file Uri already carries the path.
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // For a content Uri, the media store's DATA column holds the path. A null cursor, or a
        // query with no rows, leaves path null.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}
