/*
 * Hands out one shared DownloadManager, kept in a static field, and makes sure this service is
 * running whenever that manager is requested. getInstance first asks ActivityManager whether the
 * service is listed as running and, if not, starts it with a package-scoped action intent, then
 * creates the manager lazily. The service itself does nothing in onCreate or onStartCommand and
 * offers no binding. Its only job is teardown: onDestroy cancels every download on that same
 * static manager and refreshes its states.
 */
package com.pellaria.xhb.phone.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.pellaria.xhb.phone.util.DownloadManager;

import java.util.List;

public class DownloadService extends Service {

    /**
     * Static, so every caller of getInstance and the running service share one manager for the
     * life of the process.
     */
    private static DownloadManager manager = null;

    public static DownloadManager getInstance(Context mContext) {
        // The service is started before the manager is returned, so that onDestroy later has a
        // manager to cancel and refresh.
        if (!isServiceRunning(mContext)) {
            Intent DownloadSvrAction = new Intent("download.service.action");
            DownloadSvrAction.setPackage("com.pellaria.xhb.phone");
            mContext.startService(DownloadSvrAction);
        }
        if (manager == null) {
            manager = new DownloadManager();
        }
        return manager;
    }

    public static boolean isServiceRunning(Context mContext) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list, so the match below cannot be missed because
        // of a short limit.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Matches on the fully qualified class name, so a service from another package with
            // the same simple name does not count.
            if (DownloadService.class.getName().equals(serviceList.get(i).service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        // The manager is null if getInstance was never called in this process.
        if (manager != null) {
            manager.cancelAll();
            manager.refreshStates();
        }
        super.onDestroy();
    }
}
