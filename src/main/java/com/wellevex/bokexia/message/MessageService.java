/*
 * Keeps message polling running: onCreate starts one MessageThread, and that thread lives for as
 * long as the service does.
 */
package com.wellevex.bokexia.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 消息轮询服务：创建时启动 MessageThread，定时取私有和公共消息。MessageThread 的 Handler
 * 需要主线程的 Looper，所以它在 onCreate（主线程）里创建。
 */
public class MessageService extends Service {
    private MessageThread messageThread;

    @Override
    public void onCreate() {
        super.onCreate();
        messageThread = new MessageThread(this);
        messageThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and starts a new thread.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it can only be started.
        return null;
    }
}
