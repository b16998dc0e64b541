/*
 * Runs a worker thread that downloads offline map files one at a time from a queue. Callers add
 * MapVersionInfo items and notify the thread, which waits on itself while the queue is empty. The
 * head of the queue stays in place during a download. It is removed only after its file is written
 * and its record saved, or after a failure. Files are named parkcode_version under the app's map
 * folder, and an existing file means that version is skipped.
 */
package com.wellevex.bokexia.service;

import com.wellevex.bokexia.common.Constants;
import android.content.Context;

import com.wellevex.bokexia.model.MapVersionInfo;
import com.wellevex.bokexia.utils.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.litepal.crud.DataSupport;

public class MapDownloadService extends Thread {
    /**
     * Used by the callers that add tasks and by the worker thread, which peeks at the head and
     * polls it when done.
     */
    private Queue<MapVersionInfo> downloadQueue = new LinkedList<>();
    /**
     * False while a download is in progress; run starts the next one only when this is true.
     */
    private boolean allowNext = true;
    private String mPathString;

    public MapDownloadService(Context context) {
        mPathString = context.getFilesDir().getAbsolutePath() + "/map";
    }

    public void addDownloadTask(MapVersionInfo map) {
        AppLog.i("新增地图下载项" + map.getParkname());
        downloadQueue.add(map);
        // notify must be called while holding this object's monitor, the same one run waits on.
        synchronized (this) {
            notify();
        }
    }

    public void addDownloadTasks(List<MapVersionInfo> maps) {
        downloadQueue.addAll(maps);
        synchronized (this) {
            notify();
        }
    }

    @Override
    public void run() {
        super.run();

        while (true) {
            if (downloadQueue.isEmpty()) {
                synchronized (this) {
                    try {
                        allowNext = true;
                        AppLog.i("下载队列为空，进程wait");
                        // Checked again under the lock, so the thread waits only if nothing has
                        // been queued by the time it holds the monitor.
                        if (downloadQueue.isEmpty()) {
                            wait();
                        }
                    } catch (Exception e) {
                        AppLog.e(e);
                    }
                }
            }

            if (allowNext && !downloadQueue.isEmpty()) {
                allowNext = false;
                try {
                    downloadMap();
                } catch (Exception e) {
                    AppLog.e(e);
                    // 下载失败：移出队列，不记为已下载
                    downloadQueue.poll();
                    // allowNext must be reset here too; otherwise the loop would keep sleeping
                    // without starting another download.
                    allowNext = true;
                }
            } else {
                try {
                    // Reached when the queue is empty or a download is marked in progress; the
                    // loop checks again after 500 ms.
                    sleep(500);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private void downloadMap() throws Exception {
        MapVersionInfo map = downloadQueue.peek();
        if (map == null) {
            AppLog.i("downloadMap:map is null");
            return;
        }
        if (exist(map)) {
            AppLog.i("地图" + map.getParkname() + "已下载，不必重复下载");
            // 跳过已存在的地图，继续处理队列
            downloadQueue.poll();
            allowNext = true;
            return;
        }

        String parkCode = map.getParkcode();
        String downLoadUrl = Constants.ServiceURL_MAP + "Service/GetOfflineMap?parkCode=" + parkCode +
                "&version=" + map.getVersion();
        String fileName = mPathString + "/" + parkCode + "_" + map.getVersion();
        // Rejects a park code or version that would resolve outside the map folder, such as one
        // containing "../", before any network call.
        checkInsideMapFolder(fileName);
        URL url = new URL(downLoadUrl);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url
                .openConnection();
        httpURLConnection.setConnectTimeout(20 * 1000);
        httpURLConnection.setReadTimeout(20 * 1000);
        int total = httpURLConnection.getContentLength();
        // A 404 throws, so run drops this map from the queue.
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }
        InputStream inputStream = httpURLConnection.getInputStream();

        // The whole response is buffered in memory and written to the file only after the stream
        // ends, so a transfer that throws midway leaves no file.
        ByteArrayOutputStream temp = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];

        int offset = 0;
        int readsize = -1;
        int sead = 0;
        while ((readsize = inputStream.read(buffer)) != -1) {
            temp.write(buffer, 0, readsize);
            offset += readsize;
            if (offset % 20000 > sead) {
                sead = offset % 1000;
                AppLog.i("正在下载地图：" + map.getParkname() + ",total size:" + total + ",current:" + offset);
            }
        }
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        inputStream.close();
        File file = new File(mPathString);
        if (!file.exists()) {
            file.mkdirs();
        }
        AppLog.i("地图存储至文件：" + fileName);
        //写入文件
        FileOutputStream fos = new FileOutputStream(fileName);
        fos.write(temp.toByteArray());
        fos.close();

        onSingleMapDownloadSuccess();
    }

    private void onSingleMapDownloadSuccess() {

        MapVersionInfo map = downloadQueue.poll();
        // Replaces any stored record for this park with the one just downloaded, so the park's row
        // names the version now on disk.
        DataSupport.deleteAll(MapVersionInfo.class, "parkcode = ?", String.valueOf(map.getParkcode()));
        map.saveThrows();
        allowNext = true;
        AppLog.i("地图:" + map.getParkname() + "下载成功");
    }

    private void checkInsideMapFolder(String fileName) throws IOException {
        String basePath = new File(mPathString).getCanonicalPath();
        String targetPath = new File(fileName).getCanonicalPath();
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("invalid map file name: " + fileName);
        }
    }

    private boolean exist(MapVersionInfo map) {
        // Uses the same path scheme as downloadMap, so a file left by an earlier run counts as
        // done.
        String filePath = mPathString + "/" + map.getParkcode() + "_" + map.getVersion();
        File file = new File(filePath);
        return file.exists();
    }
}
