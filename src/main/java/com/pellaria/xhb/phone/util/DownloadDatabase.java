/*
 * Stores download and video records through one xUtils DbUtils database named "XHB", at schema
 * version 2, created at class load from the application instance. Every operation catches
 * DbException and only logs it. Callers therefore never see failures: queryAll returns an empty
 * list, and write calls return normally. When an older database is opened, VersionUpgrader adds
 * two VideoTable columns, then migrateLegacyDownloads fills in the old download rows.
 */
package com.pellaria.xhb.phone.util;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.app.XHBApp;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDatabase {
    private static DbUtils dbUtils = DbUtils.create(XHBApp.getInstance(), "XHB", 2, new VersionUpgrader());

    /**
     * Never returns null. A failed query, or one that yields null, gives an empty mutable list
     * that callers such as DownloadManager add to directly.
     */
    public static  <T> List<T> queryAll(Class<T> clazz) {
        List<T> downloadList = null;

        try {
            downloadList = dbUtils.findAll(clazz);
        } catch (DbException e) {
            LogUtils.d(e.getMessage(), e);
        }

        if(downloadList == null)
            downloadList = new ArrayList<>();

        return downloadList;
    }

    public static void save(Object t) {
        try {
            // saveOrUpdate inserts a new row or overwrites the row with the same id, so saving the
            // same record repeatedly keeps a single row.
            dbUtils.saveOrUpdate(t);
        } catch (DbException e) {
            LogUtils.d(e.getMessage(), e);
        }
    }

    public static void saveAll(List<?> list) {
        try {
            dbUtils.saveOrUpdateAll(list);
        } catch (DbException e) {
            LogUtils.d(e.getMessage(), e);
        }
    }

    public static void delete(Object t) {
        try {
            dbUtils.delete(t);
        } catch (DbException e) {
            LogUtils.d(e.getMessage(), e);
        }
    }

    public static void update(Object t) {
        try {
            dbUtils.update(t);
        } catch (DbException e) {
            LogUtils.d(e.getMessage(), e);
        }
    }

    /**
     * Returns each distinct value of one column among rows that match a single where clause, using
     * group by. For example, where "videoSetId", op "=", value "7" and column "videoSetName" lists
     * each name once. On error it returns an empty list.
     */
    public static List<String> queryColumn(Class<?> clazz, String where, String op, Object value, String column) {
        List<String> dataList = new ArrayList<>();

        try {
            List<DbModel> dbModelAll = dbUtils.findDbModelAll(Selector.from(clazz)
                    .where(where, op, value)
                    .groupBy(column)
                    .select(column));

            for(DbModel model : dbModelAll)
                dataList.add(model.getString(column));
        } catch (DbException e) {
            LogUtils.d(e.getMessage(), e);
        }

        return dataList;
    }

    static class VersionUpgrader implements DbUtils.DbUpgradeListener {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            // Changes run only for a one-step upgrade, such as version 1 to 2.
            if(newVersion - oldVersion == 1) {
                try {
                    // If either ALTER fails, the error is logged and the migration below still
                    // runs.
                    db.execNonQuery("ALTER TABLE VideoTable ADD videoSetName text");
                    db.execNonQuery("ALTER TABLE VideoTable ADD playLength text");

                } catch (DbException e) {
                    LogUtils.d(e.getMessage(), e);
                }

                migrateLegacyDownloads(db);
            }
        }
    }

    /**
     * Gives each old download the localized legacy set name and a play length of "0". Finished
     * downloads are kept and rewritten, while unfinished ones lose both their partial file and
     * their row. Any DbException stops the rest of the migration and is only printed.
     */
    private static void migrateLegacyDownloads(DbUtils db) {
        List<DownloadInfo> usefulInfoList = new ArrayList<>();
        List<DownloadInfo> uselessInfoList = new ArrayList<>();

        try {
            for(DownloadInfo info : db.findAll(DownloadInfo.class)) {
                info.setVideoSetName(ResourceUtils.getString(R.string.down_old));
                info.setPlayLength("0");

                if(HttpHandler.State.SUCCESS.equals(info.getmState())) {
                    usefulInfoList.add(info);
                } else {
                    File downloadFile = new File(info.getPlayUrl());
                    if(downloadFile.exists())
                        downloadFile.delete();

                    uselessInfoList.add(info);
                }
            }

            db.saveOrUpdateAll(usefulInfoList);
            db.deleteAll(uselessInfoList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
