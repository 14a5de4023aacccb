/*
 * Drives full-screen video playback for a PlayActivity. attach takes the activity's views, then
 * onResult parses an episode list and starts the episode at the server's 1-based index. The
 * Vitamio player callbacks (prepared, info, buffering, completion, error) move the UI between
 * loading, buffering, playing and paused states. One Handler carries four message codes: loading
 * timeout, hiding the control bar, a one-second progress tick and the play-record report. Free
 * episodes play at once, while paid ones need vipLevel "1" with an unexpired date or the pay page
 * opens. attach must run before any other call, since every method uses the views it stores.
 */
package com.pellaria.xhb.phone.presenter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.PayActivity;
import com.pellaria.xhb.phone.activity.PlayActivity;
import com.pellaria.xhb.phone.activity.base.BaseActivity;
import com.pellaria.xhb.phone.bean.DetailItem;
import com.pellaria.xhb.phone.bean.EpisodeAll;
import com.pellaria.xhb.phone.bean.EpisodeBody;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.util.ApiClient;
import com.pellaria.xhb.phone.util.ResourceUtils;
import com.pellaria.xhb.phone.util2.AppUtils;
import com.lidroid.xutils.util.LogUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.Date;
import java.util.List;

public class PlayPresenter implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        ApiClient.ResponseCallback, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    private PlayActivity activity;
    private VideoView videoView;
    private ImageView loadingImage;
    private LinearLayout speedLayout;
    private ImageView bufferingImage;
    private ImageButton playPauseButton;
    private TextView speedText;
    private TextView rateText;
    private LinearLayout bottomBar;
    private SeekBar progressBar;
    private TextView remainingText;
    private TextView languageText;
    private TextView switchLanguageText;
    private AnimationDrawable loadingAnim;
    private AnimationDrawable bufferingAnim;
    private List<DetailItem> episodes;
    /**
     * 1-based position in episodes; every lookup subtracts one, so index 3 reads episodes.get(2).
     */
    private int episodeIndex;
    /**
     * Checked by each progress tick; while true the tick keeps rescheduling but skips
     * updateProgress.
     */
    private boolean paused = true;
    /**
     * Set when a video is prepared and cleared on completion; toggleControls only shows the bar
     * while it is true.
     */
    private boolean playing = false;
    private boolean controlsVisible = false;
    private boolean languageMenuVisible = false;
    private boolean hasLanguageSwitch = false;
    /**
     * Becomes true when message 4 fires ten seconds into playback; onPause and onCompletion upload
     * a record only after that.
     */
    private boolean recordPending = false;
    /**
     * Milliseconds reported by the player in onPrepared; progress maps it onto a 0 to 1000 seekbar
     * scale.
     */
    private long duration = 0;
    private String currentUrl;
    /**
     * Position in milliseconds kept across a pause or a language switch; zero means there is
     * nothing to restore.
     */
    private long savedPosition = 0;
    private String currentLanguage;
    private String LANG_EN = "en";
    private String LANG_CN = "cn";
    /**
     * Set when a video is prepared; record uploads send the whole seconds elapsed since then.
     */
    private Date startTime;
    private String episodeId;

    /**
     * Casts to PlayActivity, so only that activity can be attached, and both progress images must
     * hold AnimationDrawable instances or the casts throw.
     */
    public void attach(BaseActivity activity) {
        this.activity = (PlayActivity) activity;
        videoView = this.activity.getVideoView();
        loadingImage = this.activity.getWaitProgress();
        speedLayout = this.activity.getLoadDesc();
        bufferingImage = this.activity.getLoadProgress();
        playPauseButton = this.activity.getPlayButton();
        speedText = this.activity.getLoadSpeed();
        rateText = this.activity.getLoadRate();
        bottomBar = this.activity.getControlBar();
        progressBar = this.activity.getSeekBar();
        remainingText = this.activity.getTimeText();
        languageText = this.activity.getLanguageText();
        switchLanguageText = this.activity.getAnotherText();
        loadingAnim = (AnimationDrawable) loadingImage.getDrawable();
        bufferingAnim = (AnimationDrawable) bufferingImage.getDrawable();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setPlaybackSpeed(1.0f);
        // Duration must be read before updateProgress, which scales the position by it.
        duration = videoView.getDuration();
        updateProgress();
        if (TextUtils.equals(currentLanguage, LANG_EN)) {
            languageText.setText(R.string.play_english);
        } else {
            languageText.setText(R.string.play_chinese);
        }
        hideLoading();
        showControls();
        // Cancels the loading timeout and any queued tick, then starts one fresh tick chain so
        // only one message 3 loop runs.
        handler.removeMessages(1);
        handler.removeMessages(3);
        handler.sendEmptyMessage(3);
        playPauseButton.setImageResource(R.mipmap.control_pause);
        paused = false;
        playing = true;
        startTime = new Date();

        // Played downloads report nothing; the link of the current episode is kept as the id sent
        // with each record.
        if (!AppConfig.isPlayingDownload) {
            episodeId = episodes.get(episodeIndex - 1).getLink();
            Log.i("TAG", "link-1->" + episodeId);
            // Report the play record once playback has run for ten seconds
            handler.sendEmptyMessageDelayed(4, 10000);
        }
    }

    /**
     * Uploads the elapsed time and the current position, both in whole seconds, with language
     * coded 0 for cn and 1 for en. Nothing is sent under ten seconds or when userId is -1. For
     * example, prepared at 12:00:00 and paused at 12:00:25 gives spend 25. The server reply is
     * only logged.
     */
    private void sendNormalPlayRecord() {
        Log.i("TAG", "userId-->" + AppConfig.userId);
        Log.i("TAG", "sendNormalPlayRecord");
        Date date = new Date();
        String spend = String.valueOf((date.getTime() - startTime.getTime()) / 1000);
        String endTime = String.valueOf(videoView.getCurrentPosition() / 1000);
        String sendLanguage = null;
        if (currentLanguage.equals(LANG_CN)) {
            sendLanguage = "0";
        } else if (currentLanguage.equals(LANG_EN)) {
            sendLanguage = "1";
        }
        if (Integer.valueOf(spend) >= 10 && !AppConfig.userId.equals("-1")) {
            ApiClient.uploadPlayRecord(episodeId, spend, endTime, sendLanguage, new ApiClient.TextCallback() {

                @Override
                public void onSuccess(String result) {
                    Log.i("TAG", "sendNormalPlayRecord--->" + result);
                }

                @Override
                public void onFailure(String error) {
                    Log.i("TAG", error);
                }
            });
        }
    }

    /**
     * Works like the normal record, but at completion it reports the full duration as the end
     * point instead of the current position.
     */
    private void sendFinalPlayRecord() {

        Log.i("TAG", "sendFinalPlayRecord");
        Date date = new Date();
        String spend = String.valueOf((date.getTime() - startTime.getTime()) / 1000);
        String endTime = String.valueOf(videoView.getDuration() / 1000);
        String sendLanguage = null;
        if (currentLanguage.equals(LANG_CN)) {
            sendLanguage = "0";
        } else if (currentLanguage.equals(LANG_EN)) {
            sendLanguage = "1";
        }
        if (Integer.valueOf(spend) >= 10 && !AppConfig.userId.equals("-1")) {
            ApiClient.uploadPlayRecord(episodeId, spend, endTime, sendLanguage, new ApiClient.TextCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.i("TAG", "sendFinalPlayRecord--->" + result);
                }

                @Override
                public void onFailure(String error) {
                    Log.i("TAG", error);
                }
            });
        }
    }

    /**
     * Sets the seekbar on a 0 to 1000 scale and shows the remaining time as -hh:mm:ss. With a
     * duration of 3,725,000 ms at position 0, 3725 s remain, which is 62 min 5 s and is shown as
     * -01:02:05.
     */
    private void updateProgress() {
        long currentPosition = videoView.getCurrentPosition();
        progressBar.setProgress((int) (1000 * currentPosition / duration));
        long remaining = (duration - currentPosition) / 1000;
        int remainingMinutes = (int) (remaining / 60);
        int remainingSeconds = (int) (remaining % 60);
        int hours = remainingMinutes / 60;
        int minutes = remainingMinutes % 60;
        remainingText.setText(String.format("-%02d:%02d:%02d", hours, minutes, remainingSeconds));
    }

    /**
     * Only a call made while the bar is hidden shows it and schedules message 2 to hide it after
     * eight seconds; repeat calls just keep the flag set.
     */
    private void showControls() {
        if (!controlsVisible) {
            videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.play_bottom_show_up));
            handler.sendEmptyMessageDelayed(2, 8000);
        }
        controlsVisible = true;
    }

    private void hideLoading() {
        loadingImage.setVisibility(View.GONE);
        stopAnimation(loadingAnim);
    }

    private void stopAnimation(AnimationDrawable animation) {
        if (animation != null) {
            animation.stop();
        }
    }

    /**
     * Buffering start pauses the player and shows the speed indicator, buffering end restarts it
     * and hides the indicator, and a download-rate change writes extra into the speed text.
     * Returning true marks every info event as handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                videoView.start();
                playPauseButton.setImageResource(R.mipmap.control_pause);
                paused = false;
                hideSpeedIndicator();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                playPauseButton.setImageResource(R.mipmap.control_start);
                paused = true;
                showSpeedIndicator();
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                speedText.setText(ResourceUtils.getFormattedString(R.string.play_speed, extra));
                break;
        }
        return true;
    }

    private void hideSpeedIndicator() {
        speedLayout.setVisibility(View.GONE);
        stopAnimation(bufferingAnim);
    }

    /**
     * Clears the old speed and rate text before showing the layout; the spinner starts one second
     * later through the handler.
     */
    private void showSpeedIndicator() {
        startAnimationDelayed(bufferingAnim);
        speedText.setText("");
        rateText.setText("");
        speedLayout.setVisibility(View.VISIBLE);
    }

    private void startAnimationDelayed(AnimationDrawable anim) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (anim != null) {
                    anim.start();
                }
            }
        }, 1000);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is the buffer fill level reported by the player, formatted into the rate text.
        rateText.setText(ResourceUtils.getFormattedString(R.string.play_rate, percent));
    }

    /**
     * Sends the final record only if the ten-second record already fired, then moves episodeIndex
     * on and plays the next episode, or closes the activity past the end. With 5 episodes and
     * index 5, the index becomes 6 and exitPlayer runs. The final lines stop the tick loop and
     * reset the button until the next episode is prepared.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        if (recordPending) {
            if (!AppConfig.isPlayingDownload) {
                sendFinalPlayRecord();
            }
            recordPending = false;
        }

        episodeIndex++;
        if (!AppConfig.isPlayingDownload && episodeIndex <= episodes.size()) {
            episodeId = episodes.get(episodeIndex - 1).getLink();
            Log.i("TAG", "link-2->" + episodeId);
        }
        if (episodes != null && episodeIndex <= episodes.size()) {
            playEpisode(episodes.get(episodeIndex - 1));
        } else {
            exitPlayer();
        }
        handler.removeMessages(3);
        playPauseButton.setImageResource(R.mipmap.control_start);
        paused = true;
        playing = false;
    }

    /**
     * Any player error stops playback and closes the activity.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        exitPlayer();
        return false;
    }

    private void exitPlayer() {
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        activity.finish();
    }

    /**
     * Parses the episode list JSON; a header status of "1" means success, and the body index is a
     * 1-based string selecting the episode to start. Other statuses are only logged.
     */
    @Override
    public void onResult(String result) {
        EpisodeAll episodeAll = JSON.parseObject(result, EpisodeAll.class);
        if (TextUtils.equals(episodeAll.getHeader().getStatus(), "1")) {
            EpisodeBody body = episodeAll.getBody();
            episodes = body.getSeries();
            episodeIndex = Integer.parseInt(body.getIndex());
            playEpisode(episodes.get(episodeIndex - 1));
        } else {
            LogUtils.d("The responseInfo is not format.");
        }
    }

    /**
     * Free episodes play at once. Paid ones need vipLevel "1", but checkExpiry may first drop it
     * to "0", so the level is tested again before playing; any failure opens PayActivity.
     */
    private void playEpisode(DetailItem item) {
        if (TextUtils.equals(item.getIsFree(), "1")) {
            prepareAndPlay(item);
        } else {
            if (TextUtils.equals(AppConfig.vipLevel, "1")) {
                checkExpiry();
                if (TextUtils.equals(AppConfig.vipLevel, "1")) {
                    prepareAndPlay(item);
                } else {
                    openPayPage();
                }
            } else {
                openPayPage();

            }
        }
    }

    private void openPayPage() {
        Intent mIntent = new Intent(activity, PayActivity.class);
        activity.startActivity(mIntent);
    }

    /**
     * Prefers the cn stream and falls back to en when cn is empty; a language switch is offered
     * only when both URLs exist.
     */
    private void prepareAndPlay(DetailItem item) {
        showLoading();
        // Stops the current stream before a new path is set.
        videoView.stopPlayback();
        if (TextUtils.isEmpty(item.getM3u8cn())) {
            currentUrl = item.getM3u8en();
            currentLanguage = LANG_EN;
            hasLanguageSwitch = false;
        } else {
            currentUrl = item.getM3u8cn();
            currentLanguage = LANG_CN;
            if (TextUtils.isEmpty(item.getM3u8en())) {
                hasLanguageSwitch = false;
            } else {
                hasLanguageSwitch = true;
            }
        }
        // Resume offset in seconds; always empty, so playback starts at the beginning
        String spend = "";
        if (TextUtils.isEmpty(spend)) {
            playUrl(currentUrl, 0);
        } else {
            playUrl(currentUrl, Integer.parseInt(spend) * 1000);
        }
    }

    /**
     * data[0] is the file path and data[1] the language tag, lowercased so it can equal cn or en;
     * local files never offer a language switch.
     */
    public void playLocalFile(String[] data) {
        showLoading();
        videoView.stopPlayback();
        currentUrl = data[0];
        currentLanguage = data[1].toLowerCase();
        hasLanguageSwitch = false;
        videoView.setVideoPath(currentUrl);
    }

    /**
     * seek is in milliseconds; zero skips the seek so a new stream starts at the beginning.
     */
    private void playUrl(String url, long seek) {
        Log.i("TAG", "url---->" + url);
        videoView.setVideoPath(url);
        if (seek != 0) {
            videoView.seekTo(seek);
        }
    }

    /**
     * expiredDate is parsed as epoch milliseconds; once the current time passes it, vipLevel drops
     * to "0" and AppUtils.saveUserId is called with the activity.
     */
    private void checkExpiry() {
        long expiredTime = Long.parseLong(AppConfig.expiredDate);
        if (System.currentTimeMillis() > expiredTime) {
            AppConfig.vipLevel = "0";
            AppUtils.saveUserId(activity);
        }
    }

    /**
     * Shows the bar only when it is hidden and a video is playing; otherwise it replaces any
     * pending hide with an immediate one.
     */
    public void toggleControls() {
        if (!controlsVisible && playing) {
            showControls();
        } else {
            handler.removeMessages(2);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Starts the spinner after 100 ms and restarts the timeout so each load gets a full 15
     * seconds; onPrepared cancels it.
     */
    public void showLoading() {
        startLoadingAnim(loadingAnim);
        loadingImage.setVisibility(View.VISIBLE);
        handler.removeMessages(1);
        // Give up if the video has not been prepared within 15 seconds
        handler.sendEmptyMessageDelayed(1, 15000);
    }

    private void startLoadingAnim(AnimationDrawable anim) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (anim != null) {
                    anim.start();
                }
            }
        }, 100);
    }

    /**
     * Keeps the position for restorePosition, sends an interim record once ten seconds have
     * passed, then pauses.
     */
    public void onPause() {
        savedPosition = videoView.getCurrentPosition();
        if (recordPending) {
            sendNormalPlayRecord();
        }
        pausePlayback();
    }

    /**
     * With a saved position it seeks there and resumes, but a position in the last ten seconds
     * moves back ten seconds, so 595,000 ms in a 600,000 ms video seeks to 585,000. With none
     * saved, a VIP user restarts the current episode and others leave the player.
     */
    public void restorePosition() {
        if (videoView != null) {
            if (savedPosition != 0) {
                if (savedPosition > videoView.getDuration() - 10000) {
                    videoView.seekTo(savedPosition - 10000);
                } else {
                    videoView.seekTo(savedPosition);
                }
                savedPosition = 0;
                resumePlayback();
            } else {
                if (TextUtils.equals(AppConfig.vipLevel, "1")) {
                    playEpisode(episodes.get(episodeIndex - 1));
                } else {
                    exitPlayer();
                }
            }
        }
    }

    /**
     * Cancels all four handler message codes and resets isPlayingDownload so the next player
     * treats its stream as online.
     */
    public void release() {
        if (loadingAnim != null) {
            stopAnimation(loadingAnim);
        }
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler.removeMessages(4);
        }
        AppConfig.isPlayingDownload = false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Stops ticks and the auto-hide so neither acts while the user drags the bar.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeMessages(3);
        handler.removeMessages(2);
    }

    /**
     * Converts the 0 to 1000 progress back to milliseconds: progress 250 on a 600,000 ms video
     * seeks to 150,000. It then restarts playback, the ticks and the eight-second auto-hide.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        videoView.seekTo(duration * seekBar.getProgress() / 1000);
        videoView.start();
        handler.sendEmptyMessage(3);
        handler.sendEmptyMessageDelayed(2, 8000);
    }

    /**
     * Every click plays a sound and pushes the auto-hide back to a full eight seconds.
     */
    @Override
    public void onClick(View v) {
        activity.playSound();
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 8000);
        switch (v.getId()) {
            case R.id.play_control_start:
                if (paused) {
                    resumePlayback();
                } else {
                    hideSpeedIndicator();
                    pausePlayback();
                }
                break;
            // Toggles a second label naming the other language, only when both streams exist.
            case R.id.play_control_language:
                if (hasLanguageSwitch) {
                    if (TextUtils.equals(currentLanguage, LANG_CN)) {
                        switchLanguageText.setText(R.string.play_english);
                    } else {
                        switchLanguageText.setText(R.string.play_chinese);
                    }
                    if (languageMenuVisible) {
                        switchLanguageText.setVisibility(View.GONE);
                        languageMenuVisible = false;
                    } else {
                        switchLanguageText.setVisibility(View.VISIBLE);
                        languageMenuVisible = true;
                    }
                }
                break;
            // Reloads the other language's stream at the current position and flips
            // currentLanguage between cn and en.
            case R.id.play_control_another:
                savedPosition = videoView.getCurrentPosition();
                DetailItem item = episodes.get(episodeIndex - 1);
                if (TextUtils.equals(currentLanguage, LANG_CN)) {
                    currentUrl = item.getM3u8en();
                    currentLanguage = LANG_EN;
                } else {
                    currentUrl = item.getM3u8cn();
                    currentLanguage = LANG_CN;
                }
                playUrl(currentUrl, savedPosition);
                savedPosition = 0;
                switchLanguageText.setVisibility(View.GONE);
                languageMenuVisible = false;
                break;
        }
    }

    private void pausePlayback() {
        videoView.pause();
        handler.removeMessages(3);
        playPauseButton.setImageResource(R.mipmap.control_start);
        paused = true;
    }

    private void resumePlayback() {
        videoView.start();
        handler.sendEmptyMessage(3);
        playPauseButton.setImageResource(R.mipmap.control_pause);
        paused = false;
    }

    // Messages: 1 loading timed out, 2 hide controls, 3 refresh progress, 4 send play record
    private Handler handler = new Handler() {

        // Case 2 hides the bar and switches the window to an immersive full-screen UI. Case 1
        // reports the failed load and exits. Case 4 marks the record as pending before sending it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (controlsVisible) {
                        videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
                        bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.play_bottom_hide_down));
                        bottomBar.setVisibility(View.GONE);
                    }
                    controlsVisible = false;
                    break;
                case 3:
                    if (!paused) {
                        updateProgress();
                    }
                    // Reposting on every tick keeps the loop alive through pauses; only removing
                    // message 3 stops it.
                    sendEmptyMessageDelayed(3, 1000);
                    break;
                case 1:
                    hideLoading();
                    Toast.makeText(activity, R.string.play_error, Toast.LENGTH_LONG).show();
                    exitPlayer();
                    break;
                case 4:
                    recordPending = true;
                    sendNormalPlayRecord();
                    break;
            }
        }
    };

}
