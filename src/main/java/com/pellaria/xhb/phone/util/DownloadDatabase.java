package com.pellaria.xhb.phone.util;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.app.XHBApp;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.lidroid.xutils.b_2;
import com.lidroid.xutils.db.b.f;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDatabase {
    private static b_2 dbUtils = b_2.a(XHBApp.getInstance(), "XHB", 2, new VersionUpgrader());

    public static  <T> List<T> queryAll(Class<T> clazz) {
        List<T> downloadList = null;

        try {
            downloadList = dbUtils.a(clazz);
        } catch (com.lidroid.xutils.c.b e) {
            com.lidroid.xutils.f.d.a(e.getMessage(), e);
        }

        if(downloadList == null)
            downloadList = new ArrayList<>();

        return downloadList;
    }

    public static void save(Object t) {
        try {
            dbUtils.a(t);
        } catch (com.lidroid.xutils.c.b e) {
            com.lidroid.xutils.f.d.a(e.getMessage(), e);
        }
    }

    public static void saveAll(List<?> list) {
        try {
            dbUtils.a(list);
        } catch (com.lidroid.xutils.c.b e) {
            com.lidroid.xutils.f.d.a(e.getMessage(), e);
        }
    }

    public static void delete(Object t) {
        try {
            dbUtils.b(t);
        } catch (com.lidroid.xutils.c.b e) {
            com.lidroid.xutils.f.d.a(e.getMessage(), e);
        }
    }

    public static void update(Object t) {
        try {
            dbUtils.c(t);
        } catch (com.lidroid.xutils.c.b e) {
            com.lidroid.xutils.f.d.a(e.getMessage(), e);
        }
    }

    public static List<String> queryColumn(Class<?> clazz, String where, String op, Object value, String column) {
        List<String> dataList = new ArrayList<>();

        try {
            List<com.lidroid.xutils.db.c.c> dbModelAll = dbUtils.a(f.a(clazz)
                    .a(where, op, value)
                    .a(column)
                    .a(column));

            for(com.lidroid.xutils.db.c.c model : dbModelAll)
                dataList.add(model.a(column));
        } catch (com.lidroid.xutils.c.b e) {
            com.lidroid.xutils.f.d.a(e.getMessage(), e);
        }

        return dataList;
    }

    static class VersionUpgrader implements b_2.b {
        @Override
        public void a(b_2 db, int oldVersion, int newVersion) {
            if(newVersion - oldVersion == 1) {
                try {
                    db.a("ALTER TABLE VideoTable ADD videoSetName text");
                    db.a("ALTER TABLE VideoTable ADD playLength text");

                } catch (com.lidroid.xutils.c.b e) {
                    com.lidroid.xutils.f.d.a(e.getMessage(), e);
                }

                migrateLegacyDownloads(db);
            }
        }
    }

    private static void migrateLegacyDownloads(b_2 db) {
        List<DownloadInfo> usefulInfoList = new ArrayList<>();
        List<DownloadInfo> uselessInfoList = new ArrayList<>();

        try {
            for(DownloadInfo info : db.a(DownloadInfo.class)) {
                info.setVideoSetName(ResourceUtils.getString(R.string.down_old));
                info.setPlayLength("0");

                if(com.lidroid.xutils.d.b_2.b.SUCCESS.equals(info.getmState())) {
                    usefulInfoList.add(info);
                } else {
                    File downloadFile = new File(info.getPlayUrl());
                    if(downloadFile.exists())
                        downloadFile.delete();

                    uselessInfoList.add(info);
                }
            }

            db.a(usefulInfoList);
            db.b(uselessInfoList);
        } catch (com.lidroid.xutils.c.b e) {
            e.printStackTrace();
        }
    }
}
