package com.pellaria.xhb.phone.util;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.pellaria.xhb.phone.bean.DetailItem;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.pellaria.xhb.phone.callback.DownloadCallbackWrapper;
import com.pellaria.xhb.phone.config.AppConfig;
import com.lidroid.xutils.d.b_2;
import com.lidroid.xutils.db.a.f;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager implements com.lidroid.xutils.db.a.e {
    private List<DownloadInfo> downloadList;
    private List<DownloadInfo> unfinishedList;
    private List<DownloadInfo> finishedList;

    public DownloadManager() {
        f.a(b_2.b.class, this);
        downloadList = DownloadDatabase.queryAll(DownloadInfo.class);
    }

    public List<DownloadInfo> getDownloadList() {
        return downloadList;
    }

    public List<DownloadInfo> getUnfinishedList() {
        if(unfinishedList == null) {
            unfinishedList = new ArrayList<>();

            for(DownloadInfo info : downloadList)
                if(!b_2.b.SUCCESS.equals(info.getmState()))
                    unfinishedList.add(info);
        }

        return unfinishedList;
    }

    public List<DownloadInfo> getFinishedList() {
        if(finishedList == null) {
            finishedList = new ArrayList<>();

            for(DownloadInfo info : downloadList)
                if(b_2.b.SUCCESS.equals(info.getmState()))
                    finishedList.add(info);
        }

        return finishedList;
    }

    public void addDownload(String videoSetId, String videoSetName, String playLength, DetailItem item,
                            com.lidroid.xutils.d.a.d<File> callBack) {
        Log.i("TAG", "XHBParams.saveRoot-->" + AppConfig.cacheDir);
        if (AppConfig.cacheDir != null) {
            String videoDir = AppConfig.cacheDir + "/videoapp/video/";
            DownloadInfo info = new DownloadInfo();
            info.setVideoSetId(videoSetId);
            info.setVideoSetName(videoSetName);
            info.setPlayLength(playLength);
            info.setVideoIndex(item.getIndex());
            info.setImageUrl(item.getImg());
            //判断是否有中文版
            if(TextUtils.isEmpty(item.getcName()) || TextUtils.isEmpty(item.getDownloadUrlCn())) {
                info.setVideoName(item.geteName());
                info.setDownloadUrl(item.getDownloadUrlEn());
                info.setPlayUrl(videoDir + item.geteName());
                info.setLanguage("EN");
            } else {
                info.setVideoName(item.getcName());
                info.setDownloadUrl(item.getDownloadUrlCn());
                info.setPlayUrl(videoDir + item.getcName());
                info.setLanguage("CN");
            }

            startTask(info, callBack);

            addToUnfinished(info);

            downloadList.add(info);
            DownloadDatabase.save(info);
        }
    }

    private void addToUnfinished(DownloadInfo info) {
        if(unfinishedList != null)
            unfinishedList.add(info);
    }

    public void startDownload(DownloadInfo info, com.lidroid.xutils.d.a.d<File> callBack) {
        startTask(info, callBack);

        DownloadDatabase.save(info);
    }

    private void startTask(DownloadInfo info, com.lidroid.xutils.d.a.d<File> callBack) {
        b_2<File> handler = ApiClient.createDownloadHandler(info,
                new DownloadCallbackWrapper(info, callBack));
        info.setHandler(handler);
        info.setmState(handler.a());
    }

    public void removeDownload(DownloadInfo info) {
        b_2<File> handler = info.getHandler();
        if ((handler != null) && (!handler.f())) {
            handler.c();
        }

        removeFromLists(info);
        downloadList.remove(info);
        DownloadDatabase.delete(info);

        File downloadFile = new File(info.getPlayUrl());
        if(downloadFile.exists())
            downloadFile.delete();
    }

    public void markFinished(DownloadInfo info) {
        removeFromLists(info);

        if(finishedList != null)
            finishedList.add(info);
    }

    private void removeFromLists(DownloadInfo info) {
        if(unfinishedList != null && unfinishedList.contains(info))
            unfinishedList.remove(info);

        if(finishedList != null && finishedList.contains(info))
            finishedList.remove(info);
    }

    public void deleteDownload(DownloadInfo info) {
        cancelTask(info);

        DownloadDatabase.save(info);
    }

    public void cancelAll() {
        for(DownloadInfo info : downloadList)
            cancelTask(info);

        DownloadDatabase.saveAll(downloadList);
    }

    private void cancelTask(DownloadInfo info) {
        b_2<File> handler = info.getHandler();
        if ((handler != null) && (!handler.f())) {
            handler.c();
        }
        else {
            info.setmState(b_2.b.CANCELLED);
        }
    }

    public void refreshStates() {
        b_2<File> handler = null;

        for(DownloadInfo info : downloadList) {
            handler = info.getHandler();
            if (handler != null) {
                info.setmState(handler.a());
            }
        }

        DownloadDatabase.saveAll(downloadList);
    }

    public b_2.b readState(Cursor cursor, int index) {
        return b_2.b.a(cursor.getInt(index));
    }

    public b_2.b stateFromString(String fieldStringValue) {
        return fieldStringValue == null ? null : b_2.b.valueOf(fieldStringValue);
    }

    public Object stateToValue(b_2.b fieldValue) {
        return fieldValue.a();
    }

    @Override
    public Object a(Object fieldValue) {
        return stateToValue((b_2.b) fieldValue);
    }

    @Override
    public Object b(Cursor cursor, int index) {
        return readState(cursor, index);
    }

    @Override
    public Object b(String fieldStringValue) {
        return stateFromString(fieldStringValue);
    }

    @Override
    public com.lidroid.xutils.db.b.a_2 f() {
        return com.lidroid.xutils.db.b.a_2.INTEGER;
    }
}
