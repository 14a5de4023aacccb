package com.lidroid.xutils;

// Replacement for xUtils 2's ViewUtils: fills the @ViewInject fields of an object's class.

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity, null);
    }

    public static void inject(Object target, View view) {
        inject(target, null, view);
    }

    private static void inject(Object target, Activity activity, View view) {
        for (Field field : target.getClass().getDeclaredFields()) {
            ViewInject annotation = field.getAnnotation(ViewInject.class);
            if (annotation == null)
                continue;
            View found = activity != null ? activity.findViewById(annotation.value())
                    : view.findViewById(annotation.value());
            try {
                field.setAccessible(true);
                field.set(target, found);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
