/*
 * Keeps the in-memory list of download records loaded from DownloadDatabase, starts and cancels
 * their transfers through ApiClient, and writes changes back to the database. The unfinished and
 * finished views are built lazily from the main list on first request. After that, only
 * addDownload, markFinished and removeDownload keep them in step. The class also serves as the
 * xUtils column converter for HttpHandler.State, stored in an INTEGER column.
 */
package com.pellaria.xhb.phone.util;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.pellaria.xhb.phone.bean.DetailItem;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.pellaria.xhb.phone.callback.DownloadCallbackWrapper;
import com.pellaria.xhb.phone.config.AppConfig;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager implements ColumnConverter {
    /**
     * The main list. The two filtered lists hold the same record objects, so a change to a record
     * shows in every list that contains it.
     */
    private List<DownloadInfo> downloadList;
    private List<DownloadInfo> unfinishedList;
    private List<DownloadInfo> finishedList;

    public DownloadManager() {
        // Registered before queryAll, so the state column is read back through this converter as
        // HttpHandler.State.
        ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, this);
        downloadList = DownloadDatabase.queryAll(DownloadInfo.class);
    }

    public List<DownloadInfo> getDownloadList() {
        return downloadList;
    }

    /**
     * Built once, from the states at the time of the first call. Later state changes from
     * refreshStates do not move records between lists; only markFinished or removeDownload do.
     */
    public List<DownloadInfo> getUnfinishedList() {
        if(unfinishedList == null) {
            unfinishedList = new ArrayList<>();

            for(DownloadInfo info : downloadList)
                if(!HttpHandler.State.SUCCESS.equals(info.getmState()))
                    unfinishedList.add(info);
        }

        return unfinishedList;
    }

    public List<DownloadInfo> getFinishedList() {
        if(finishedList == null) {
            finishedList = new ArrayList<>();

            for(DownloadInfo info : downloadList)
                if(HttpHandler.State.SUCCESS.equals(info.getmState()))
                    finishedList.add(info);
        }

        return finishedList;
    }

    public void addDownload(String videoSetId, String videoSetName, String playLength, DetailItem item,
                            RequestCallBack<File> callBack) {
        Log.i("TAG", "XHBParams.saveRoot-->" + AppConfig.cacheDir);
        // With no cache directory set, nothing is created, started or saved, and the callback is
        // never called.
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
                // The file path is the video directory plus the chosen name.
                // ApiClient.createDownloadHandler downloads into this path, and removeDownload
                // deletes it.
                info.setPlayUrl(videoDir + item.geteName());
                info.setLanguage("EN");
            } else {
                info.setVideoName(item.getcName());
                info.setDownloadUrl(item.getDownloadUrlCn());
                info.setPlayUrl(videoDir + item.getcName());
                info.setLanguage("CN");
            }

            // The task is started before saving, so the stored row already carries the handler's
            // initial state.
            startTask(info, callBack);

            // Only the unfinished view gets the new record, and only if that view has been built.
            addToUnfinished(info);

            downloadList.add(info);
            DownloadDatabase.save(info);
        }
    }

    private void addToUnfinished(DownloadInfo info) {
        if(unfinishedList != null)
            unfinishedList.add(info);
    }

    public void startDownload(DownloadInfo info, RequestCallBack<File> callBack) {
        startTask(info, callBack);

        DownloadDatabase.save(info);
    }

    /**
     * Wraps the caller's callback in DownloadCallbackWrapper together with the record, and copies
     * the new handler's state into the record so it can be persisted.
     */
    private void startTask(DownloadInfo info, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = ApiClient.createDownloadHandler(info,
                new DownloadCallbackWrapper(info, callBack));
        info.setHandler(handler);
        info.setmState(handler.getState());
    }

    public void removeDownload(DownloadInfo info) {
        HttpHandler<File> handler = info.getHandler();
        // A record with no handler, or with an already cancelled one, skips the cancel call.
        // Either way the record is still removed.
        if ((handler != null) && (!handler.isCancelled())) {
            handler.cancel();
        }

        removeFromLists(info);
        downloadList.remove(info);
        DownloadDatabase.delete(info);

        // The file at playUrl is deleted last, after the row is gone.
        File downloadFile = new File(info.getPlayUrl());
        if(downloadFile.exists())
            downloadFile.delete();
    }

    /**
     * Moves the record into finishedList if that list has been built. downloadList and the
     * database are left unchanged.
     */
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

    /**
     * Stops the task and saves the record. Unlike removeDownload, the record stays in every list
     * and in the database.
     */
    public void deleteDownload(DownloadInfo info) {
        cancelTask(info);

        DownloadDatabase.save(info);
    }

    public void cancelAll() {
        for(DownloadInfo info : downloadList)
            cancelTask(info);

        DownloadDatabase.saveAll(downloadList);
    }

    /**
     * A live handler is cancelled, but the record's state is not updated here; refreshStates
     * copies it later. Without a live handler, the record is marked CANCELLED directly, so the
     * next save stores that state.
     */
    private void cancelTask(DownloadInfo info) {
        HttpHandler<File> handler = info.getHandler();
        if ((handler != null) && (!handler.isCancelled())) {
            handler.cancel();
        }
        else {
            info.setmState(HttpHandler.State.CANCELLED);
        }
    }

    /**
     * Copies each live handler's current state into its record, then saves the whole list. Records
     * without a handler keep their stored state.
     */
    public void refreshStates() {
        HttpHandler<File> handler = null;

        for(DownloadInfo info : downloadList) {
            handler = info.getHandler();
            if (handler != null) {
                info.setmState(handler.getState());
            }
        }

        DownloadDatabase.saveAll(downloadList);
    }

    /**
     * Reads the stored integer back through HttpHandler.State.valueOf(int).
     */
    public HttpHandler.State readState(Cursor cursor, int index) {
        return HttpHandler.State.valueOf(cursor.getInt(index));
    }

    /**
     * Parses by enum constant name; null stays null.
     */
    public HttpHandler.State stateFromString(String fieldStringValue) {
        return fieldStringValue == null ? null : HttpHandler.State.valueOf(fieldStringValue);
    }

    public Object stateToValue(HttpHandler.State fieldValue) {
        return fieldValue.value();
    }

    @Override
    public Object fieldValue2ColumnValue(Object fieldValue) {
        return stateToValue((HttpHandler.State) fieldValue);
    }

    @Override
    public Object getFieldValue(Cursor cursor, int index) {
        return readState(cursor, index);
    }

    @Override
    public Object getFieldValue(String fieldStringValue) {
        return stateFromString(fieldStringValue);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
