package com.wellevex.bokexia.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.wellevex.bokexia.model.Account;
import com.wellevex.bokexia.service.MapDownloadService;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: holds the logged-in account (kept in the database), the auto-pay flag, data
 * handed between screens, the open activities, a thread pool for background work and the
 * floor-map download thread.
 */
public class App extends Application {
    private static App instance;

    private Account account;
    private boolean autoPay;
    private final Map<String, Object> data = new HashMap<>();
    private final List<Activity> activities = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private MapDownloadService downloadService;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** The logged-in account, read from the database after a restart; null when logged out. */
    public Account getAccount() {
        if (account == null) {
            List<Account> accounts = DataSupport.findAll(Account.class);
            if (!accounts.isEmpty()) {
                account = accounts.get(0);
            }
        }
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public boolean isLogin() {
        return getAccount() != null;
    }

    /** Forgets the account here and in the database. */
    public void logout() {
        DataSupport.deleteAll(Account.class);
        account = null;
        autoPay = false;
    }

    public boolean isAutoPay() {
        return autoPay;
    }

    public void setAutoPay(boolean autoPay) {
        this.autoPay = autoPay;
    }

    public void putData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Closes every activity that has been opened. */
    public void close() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public synchronized MapDownloadService getDownloadService() {
        if (downloadService == null) {
            downloadService = new MapDownloadService(this);
            downloadService.start();
        }
        return downloadService;
    }
}
