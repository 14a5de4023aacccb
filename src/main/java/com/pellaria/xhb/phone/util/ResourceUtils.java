/*
 * Gives static access to the application's resources, read from XHBApp.getInstance() once at class
 * load, so callers need no Context.
 */
package com.pellaria.xhb.phone.util;

import android.content.res.Resources;
import android.os.Build;

import com.pellaria.xhb.phone.app.XHBApp;

public class ResourceUtils {
    private static Resources resources = XHBApp.getInstance().getResources();

    public static int getColor(int color) {
        int value = 0;

        // API 23 and above use the overload that takes a theme, passing null so no theme
        // attributes apply. Older versions use the single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            value = resources.getColor(color, null);
        else
            value = resources.getColor(color);

        return value;
    }

    public static int getDimensionPixelOffset(int id) {
        return resources.getDimensionPixelOffset(id);
    }

    public static String getString(int id) {
        return resources.getString(id);
    }

    public static String getFormattedString(int id, Object... formatArgs) {
        return resources.getString(id, formatArgs);
    }

    public static String[] getStringArray(int id) {
        return resources.getStringArray(id);
    }
}
