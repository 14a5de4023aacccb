/*
 * Records one video download both as a row of the xUtils table VideoTable and as live state for a
 * transfer in progress. Annotated fields map to the named columns, while the HTTP handler is
 * transient, so only its State survives a save, copied into mState by whoever holds the handler.
 * Equality uses only the integer id, so two objects with the same id are equal even when every
 * other field differs.
 */
package com.pellaria.xhb.phone.bean;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.File;

@Table(name = "VideoTable")
public class DownloadInfo {

    /**
     * No column annotation; equals compares this value alone.
     */
    private int id;

    @Column(column = "video_id")
    private String videoSetId;
    @Column(column = "video_name")
    private String videoName;
    /**
     * Total size as a decimal string of bytes; DownloadCallbackWrapper writes the total from each
     * onLoading here.
     */
    @Column(column = "fileSize")
    private String videoSize;
    @Column(column = "download_url")
    private String downloadUrl;
    @Column(column = "video_img")
    private String imageUrl;
    @Column(column = "native_play_url")
    private String playUrl;

    @Column(column = "video_index")
    private String videoIndex;

    /**
     * Bytes received so far, also a decimal string; set beside videoSize on each progress tick.
     */
    @Column(column = "downLoadSize")
    private String downloadSize;

    /**
     * The column is declared NOT NULL, so a language must be set before the object is saved.
     */
    @NotNull
    private String language;

    /**
     * Saved under had_download; DownloadCallbackWrapper copies it from the handler before each
     * save.
     */
    @Column(column = "had_download")
    private HttpHandler.State mState;//下载状态

    /**
     * Transient keeps the handler out of the table, so an object read back from the database has
     * no handler until one is set again.
     */
    @Transient
    private HttpHandler<File> handler;

    private String videoSetName;
    private String playLength;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }

    public HttpHandler.State getmState() {
        return mState;
    }

    public void setmState(HttpHandler.State mState) {
        this.mState = mState;
    }

    public String getVideoSetId() {
        return videoSetId;
    }

    public void setVideoSetId(String videoSetId) {
        this.videoSetId = videoSetId;
    }

    public String getVideoSetName() {
        return videoSetName;
    }

    public void setVideoSetName(String videoSetName) {
        this.videoSetName = videoSetName;
    }

    public String getPlayLength() {
        return playLength;
    }

    public void setPlayLength(String playLength) {
        this.playLength = playLength;
    }

    public String getVideoIndex() {
        return videoIndex;
    }

    public void setVideoIndex(String videoIndex) {
        this.videoIndex = videoIndex;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(String downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance is equal at once; any other object is equal only if it is a
        // DownloadInfo with the same id.
        if (this != o) {
            if (!(o instanceof DownloadInfo)) return false;
            DownloadInfo info = (DownloadInfo) o;
            if (id != info.id) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return id ^ (id >>> 32);
    }


}
