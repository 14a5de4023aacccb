/*
 * Static helpers shared by activities and list adapters, grouped into three areas. The first keeps
 * the signed-in user's fields in AppConfig and mirrors them into two SharedPreferences files,
 * "xhb_data" and "xhb_data_userId". clearSession undoes both the fields and the files. The second
 * measures and formats free and used space under AppConfig.cacheDir and shows it in a progress bar
 * and label. The third sets the speed text, percent text and toggle icon of download rows, and
 * reads the app's version name, its channel meta-data and the device model.
 */
package com.pellaria.xhb.phone.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.base.BaseActivity;
import com.pellaria.xhb.phone.adapter.DownloadListAdapter;
import com.pellaria.xhb.phone.bean.RegisterAll;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.util.ResourceUtils;

import java.io.File;
import java.text.DecimalFormat;

public class AppUtils {
    /**
     * Copies the user fields from the response into AppConfig first, because the two save calls
     * read AppConfig rather than the response.
     */
    public static void saveRegisterInfo(BaseActivity activity, RegisterAll mRegisterAll) {
        AppConfig.userEmail = mRegisterAll.getBody().getUser().getEmail();
        AppConfig.userId = mRegisterAll.getBody().getUser().getId();
        AppConfig.vipLevel = mRegisterAll.getBody().getUser().getUserInfo().getType();
        AppConfig.expiredDate = mRegisterAll.getBody().getUser().getExpiredDate();
        AppUtils.saveUserName(activity);
        saveUserId(activity);
    }

    /**
     * Stores the user id and the VIP level as a string under "userType"; the catch branch stores
     * the same level as an int.
     */
    public static void saveUserId(BaseActivity activity) {

        SharedPreferences.Editor statusEditor = activity.getSharedPreferences("xhb_data_userId", Context.MODE_PRIVATE).edit();
        statusEditor.putString("userId", AppConfig.userId);
        try {
            statusEditor.putString("userType", AppConfig.vipLevel);
        } catch (Exception e) {
            statusEditor.putInt("userType", Integer.parseInt(AppConfig.vipLevel));
        }
        statusEditor.commit();
    }


    /**
     * Persists AppConfig.userEmail under "userName" in the "xhb_data" preference file.
     */
    public static void saveUserName(BaseActivity activity) {
        SharedPreferences.Editor statusEditor = activity.getSharedPreferences("xhb_data", Context.MODE_PRIVATE).edit();
        statusEditor.putString("userName", AppConfig.userEmail).commit();
    }



    /**
     * Puts AppConfig back to its signed-out values: an empty email, id "-1", VIP level "0" and
     * expiry "0". It then empties both preference files that the save methods write.
     */
    public static void clearSession(BaseActivity mActivity) {


        AppConfig.userEmail = "";
        AppConfig.userId = "-1";
        AppConfig.vipLevel = "0";
        AppConfig.expiredDate = "0";

        mActivity.getSharedPreferences("xhb_data_userId", Context.MODE_PRIVATE).edit().clear().commit();
        mActivity.getSharedPreferences("xhb_data", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Pads a one-digit number with a zero, so "7" gives "07" and "12" stays "12". Input that is
     * not a number throws NumberFormatException.
     */
    public static String padTwoDigits(String input) {
        return Integer.parseInt(input) <= 9 ? "0" + input : input;
    }

    /**
     * Returns {percent used, bytes used, bytes free}. For example, 1000 total and 250 free give
     * 750 used and 75 percent. A total of zero makes the integer division throw
     * ArithmeticException.
     */
    public static long[] getStorageInfo(File saveRoot) {
        long totalCount;
        long freeCount;

        StatFs mStatFs = new StatFs(saveRoot.getPath());
        // The byte-level getters only exist from API 18. Older devices multiply the block size by
        // block counts instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalCount = mStatFs.getTotalBytes();
            freeCount = mStatFs.getAvailableBytes();
        } else {
            int blockSize = mStatFs.getBlockSize();
            // The cast to long comes before the multiply, so that block size times block count
            // does not overflow int on large volumes.
            totalCount = blockSize * (long) mStatFs.getBlockCount();
            freeCount = blockSize * (long) mStatFs.getAvailableBlocks();
        }
        long usedCount = totalCount - freeCount;
        long percent = 100 * usedCount / totalCount;
        return new long[]{percent, usedCount, freeCount};
    }

    /**
     * Divides by 1024 until the value is below 1024 or it reaches G. Bytes use the default
     * pattern, K and M one decimal, and G two. For example, 512 gives "512B", 1536 gives "1.5K"
     * and 2621440 gives "2.5M".
     */
    public static String formatFileSize(double fileSize) {
        String unit = "B";
        DecimalFormat df;
        if (fileSize < 1024) {
            df = new DecimalFormat();
        } else {
            fileSize /= 1024;
            unit = "K";
            df = new DecimalFormat("#.0");
            if (fileSize >= 1024) {
                fileSize /= 1024;
                unit = "M";
                if (fileSize >= 1024) {
                    fileSize /= 1024;
                    unit = "G";
                    df = new DecimalFormat("#.00");
                }
            }
        }
        df.setGroupingSize(3);
        return df.format(fileSize) + unit;
    }

    public static void showStorageSpace(ProgressBar spaceBar, TextView spaceText, BaseActivity mActivity) {
        Log.i("TAG", "XHBParams.saveRoot-22-->" + AppConfig.cacheDir);
        // cacheDir is null until a save root has been chosen. In that case a warning toast is
        // shown instead of the space figures.
        if (AppConfig.cacheDir != null) {
            long[] info = getStorageInfo(AppConfig.cacheDir);
            // The percent is in the range 0 to 100, so it fits the bar as it is.
            spaceBar.setProgress((int) info[0]);
            spaceText.setText(ResourceUtils.getFormattedString(R.string.down_space,
                    formatFileSize(info[1]), formatFileSize(info[2])));
        } else {
            Toast.makeText(mActivity, R.string.down_warning, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A waiting row shows the pause icon and clears the percent text. Failed and paused rows show
     * the resume icon instead.
     */
    public static void showWaiting(DownloadListAdapter.DownloadListHolder holder) {
        holder.speedView.setText(R.string.load_wait);
        holder.percentView.setText("");
        holder.toggleButton.setBackgroundResource(R.mipmap.load_list_pause);
    }

    public static void showFailure(DownloadListAdapter.DownloadListHolder holder) {
        holder.speedView.setText(R.string.load_failure);
        holder.percentView.setText("");
        holder.toggleButton.setBackgroundResource(R.mipmap.load_list_resume);

    }

    public static void showPaused(DownloadListAdapter.DownloadListHolder holder) {
        holder.speedView.setText(R.string.load_pause);
        holder.percentView.setText("");
        holder.toggleButton.setBackgroundResource(R.mipmap.load_list_resume);

    }

    /**
     * Returns null when the package manager cannot find this app's own package.
     */
    public static String getVersionName(Context mContext) {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    public static String getChannelName(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the key is missing, String.valueOf receives null and returns the text "null", not
            // a null reference.
            return String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
