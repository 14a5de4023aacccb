/*
 * Tests PlayActivity under Robolectric's paused main looper. Here the VideoView's position moves
 * only when advance runs the looper clock forward, which lets tests set exact positions and
 * timeouts. The helper open builds the activity from a single intent extra, and play waits until
 * an episode has prepared and shows its control bar. The tests cover pause and seek, the
 * membership check on paid episodes, switching language, moving on to the next episode, the
 * playback timeout, play records sent to the test server, and a playlist stored locally. A user or
 * a member is created by setting AppConfig fields directly, and the pay flow reuses PayTest's
 * helpers.
 */
package com.pellaria.xhb.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.pellaria.xhb.phone.activity.PayActivity;
import com.pellaria.xhb.phone.activity.PlayActivity;
import com.pellaria.xhb.phone.config.AppConfig;

import com.payment.standin.BillingClient;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayTest extends AppTest {

    /**
     * The value's runtime type picks the putExtra overload, so one helper serves both the
     * "activityPlay" episode id and the "activityNative" path-and-language array; setup() runs the
     * activity through create, start, resume and visible.
     */
    private static ActivityController<PlayActivity> open(String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        if (value instanceof String[]) intent.putExtra(extra, (String[]) value); else intent.putExtra(extra, (String) value);
        return Robolectric.buildActivity(PlayActivity.class, intent).setup();
    }

    // Opens the episode and waits until it has prepared and shows its controls.
    private static PlayActivity play(String episodeId) throws Exception {
        PlayActivity play = open("activityPlay", episodeId).get();
        waitUntil(() -> play.getControlBar().getVisibility() == View.VISIBLE);
        return play;
    }

    private static void advance(long ms) {
        // idleFor runs every main-looper task that falls due within ms; this is also what moves
        // the playback position in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // Runs the clock to the end of what is playing.
    private static void toEnd(PlayActivity play) {
        // Advances by the time left; for example, duration 30000 at position 12000 advances 18000
        // ms.
        advance(play.getVideoView().getDuration() - play.getVideoView().getCurrentPosition());
    }

    // Positions move with the clock, which the framework also moves a little while drawing.
    private static void assertNear(long expected, long actual) {
        // Accepts actual values from expected up to 499 ms past it; for example, expected 5000
        // passes 5000 through 5499.
        assertTrue(expected + " ~ " + actual, actual >= expected && actual < expected + 500);
    }

    private static int image(PlayActivity play) {
        // Gives the resource id the play button's drawable was created from, so it can be compared
        // with the mipmap ids.
        return shadowOf(play.getPlayButton().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aFreeEpisodePlaysPausesAndSeeks() throws Exception {
        PlayActivity play = play("101");
        VideoView video = play.getVideoView();
        // The time text counts down from the 30 s length, and it may already show 29 once
        // preparing has taken some clock.
        assertTrue(play.getTimeText().getText().toString().matches("-00:00:(30|29)"));
        assertEquals(R.mipmap.control_pause, image(play));
        long start = video.getCurrentPosition();
        advance(3000);
        play.getPlayButton().performClick();
        assertEquals(R.mipmap.control_start, image(play));
        // While paused, the position is exactly the start plus the 3000 ms advanced, because only
        // the looper clock moves it.
        assertEquals(start + 3000, video.getCurrentPosition());
        advance(5000);
        // Five more seconds while paused leave the position unchanged.
        assertEquals(start + 3000, video.getCurrentPosition());
        play.getPlayButton().performClick();
        assertEquals(R.mipmap.control_pause, image(play));
        advance(2000);
        // After resuming, the clock moves a little further while drawing, so the check is
        // approximate.
        assertNear(start + 5000, video.getCurrentPosition());
        // seek to the middle with the seek bar
        SeekBar bar = play.getSeekBar();
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        // For this 30 s episode, progress 500 lands the seek at 15000 ms, which is only applied
        // when onStopTrackingTouch is called.
        bar.setProgress(500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(15000, video.getCurrentPosition());
        // Running due tasks without moving the clock lets the time text refresh to the new
        // remaining 15 s.
        advance(0);
        assertEquals("-00:00:15", play.getTimeText().getText().toString());
    }

    @Test
    public void aPaidEpisodeNeedsAMembershipInTime() throws Exception {
        // a non-member goes to the pay screen
        PlayActivity play = open("activityPlay", "202").get();
        // The redirect to the pay screen happens after a server answer, so the test waits for the
        // started intent.
        waitUntil(() -> shadowOf(play).peekNextStartedActivity() != null);
        assertEquals(PayActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        // a member whose membership ran out is downgraded and goes there too
        AppConfig.vipLevel = "1";
        // The expiry is a millisecond timestamp, so "1" lies far in the past and the membership
        // counts as ended.
        AppConfig.expiredDate = "1";
        PlayActivity expired = open("activityPlay", "202").get();
        waitUntil(() -> shadowOf(expired).peekNextStartedActivity() != null);
        assertEquals(PayActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", AppConfig.vipLevel);
        // The downgrade is also written to the "xhb_data_userId" preferences, so it survives a
        // restart.
        assertEquals("0", RuntimeEnvironment.getApplication().getSharedPreferences("xhb_data_userId",
                Context.MODE_PRIVATE).getString("userType", null));
        // a member in time plays it
        AppConfig.vipLevel = "1";
        // This expiry is one day (86400000 ms) from now.
        AppConfig.expiredDate = String.valueOf(System.currentTimeMillis() + 86400000L);
        PlayActivity member = play("202");
        // No started activity means the member was not redirected.
        assertNull(shadowOf(member).getNextStartedActivity());
        assertTrue(member.getVideoView().isPlaying());
    }

    @Test
    public void theLanguageSwitchPlaysTheOtherLanguage() throws Exception {
        PlayActivity play = play("101");
        assertEquals("Chinese", play.getLanguageText().getText().toString());
        advance(4000);
        long position = play.getVideoView().getCurrentPosition();
        // Clicking the current language shows the other one as an option; clicking that option
        // switches and hides it again.
        play.getLanguageText().performClick();
        assertEquals(View.VISIBLE, play.getAnotherText().getVisibility());
        assertEquals("English", play.getAnotherText().getText().toString());
        play.getAnotherText().performClick();
        assertEquals(View.GONE, play.getAnotherText().getVisibility());
        waitUntil(() -> play.getVideoView().isPlaying());
        assertEquals("English", play.getLanguageText().getText().toString());
        // it goes on where the other language was
        assertNear(position, play.getVideoView().getCurrentPosition());
        // an English-only episode shows English and has no switch
        PlayActivity english = play("301");
        assertEquals("English", english.getLanguageText().getText().toString());
        // With only English available, clicking the language shows no alternative.
        english.getLanguageText().performClick();
        assertEquals(View.GONE, english.getAnotherText().getVisibility());
    }

    @Test
    public void aMembershipBoughtAtAnEpisodesEndPlaysThePaidEpisodeThatFollows() throws Exception {
        // The pay flow below needs a logged-in user for pay/valid to make a member.
        PayTest.logIn("play-pay@example.com");
        ActivityController<PlayActivity> controller = open("activityPlay", "201");
        PlayActivity play = controller.get();
        waitUntil(() -> play.getControlBar().getVisibility() == View.VISIBLE);
        // Reaching the end of 201 leads to the paid 202, which a non-member cannot play, so the
        // pay screen starts.
        toEnd(play);
        // Pausing and stopping the player around started() follows the lifecycle order of a new
        // activity covering the player.
        controller.pause();
        PayActivity pay = started(play, PayActivity.class);
        controller.stop();
        waitUntil(() -> pay.findViewById(R.id.activity_pay_buttons).getVisibility() == View.VISIBLE);
        View dialog = PayTest.open(pay, R.id.activity_pay_month);
        BillingClient.answerPaidForTest(true);
        dialog.findViewById(R.id.fragment_pay_confirm).performClick();
        waitUntil(pay::isFinishing);
        // Coming back to the player after paying must play 202 without another redirect.
        controller.restart().resume();
        waitUntil(() -> play.getVideoView().isPlaying());
        Object presenter = ReflectionHelpers.getField(play, "presenter");
        // The presenter and its currentUrl are private, so reflection reads which playlist is
        // loaded: 202's Chinese HLS stream, from the beginning.
        assertEquals(server.baseUrl() + "media/hls/e202_cn.m3u8", ReflectionHelpers.getField(presenter, "currentUrl"));
        assertNear(0, play.getVideoView().getCurrentPosition());
    }

    @Test
    public void theNextEpisodeFollowsAndTheLastOneClosesThePlayer() throws Exception {
        PlayActivity play = play("102");
        // Ending 102 moves on to 103 instead of closing the player.
        toEnd(play);
        assertFalse(play.isFinishing());
        // episode 103 prepares from the start
        waitUntil(() -> play.getVideoView().isPlaying());
        assertNear(0, play.getVideoView().getCurrentPosition());
        toEnd(play);
        // 103 has no following episode, so its end finishes the activity.
        assertTrue(play.isFinishing());
    }

    @Test
    public void thePlayerGivesUpOnWhatItCannotPlay() throws Exception {
        // an episode the server does not know never prepares: after 15 s the player says so and closes
        PlayActivity unknown = open("activityPlay", "999").get();
        // An episode the server does not know never prepares; at 14 s the player is still waiting.
        advance(14000);
        assertFalse(unknown.isFinishing());
        // The 15 s timeout fires at exactly this point: the error toast shows and the activity
        // finishes.
        advance(1000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
        // a playlist that cannot be read closes it at once
        PlayActivity missing = open("activityPlay", "401").get();
        waitUntil(missing::isFinishing);
    }

    @Test
    public void thePlayRecordIsSentAfterTenSecondsForALoggedInUserOnly() throws Exception {
        // Earlier tests may already have sent records, so only records added after this count.
        int before = server.playRecords().size();
        play("101");
        // 101 runs 5 s of looper clock before 102 opens, so their ten-second timers fall due at
        // different advances below.
        advance(5000);
        play("102");
        // a player closed before its ten seconds sends no record, on leaving or later
        ActivityController<PlayActivity> closed = open("activityPlay", "103");
        waitUntil(() -> closed.get().getControlBar().getVisibility() == View.VISIBLE);
        // 103 is torn down before any of its time has passed, so its timer must never send a
        // record.
        closed.pause().stop().destroy();
        // the app measures the time played by the wall clock, which Robolectric does not advance
        Thread.sleep(10000);
        // 6000 ms brings 101 to 11 s, past its ten seconds; AppConfig.userId is still unset, so no
        // record is sent.
        advance(6000); // 101's ten seconds, logged out
        AppConfig.userId = registerUser("player@example.com", "secret1");
        // 102 opened 5 s after 101, so it needs 6000 + 5000 = 11000 ms to pass ten seconds; the
        // user is logged in by then.
        advance(5000); // 102's ten seconds, logged in
        waitUntil(() -> server.playRecords().size() > before);
        // The short pause lets any unexpected extra record arrive, so the exact count of one is
        // meaningful.
        Thread.sleep(200);
        assertEquals(before + 1, server.playRecords().size());
        Map<String, String> record = server.playRecords().get(before);
        assertEquals(AppConfig.userId, record.get("userId"));
        assertEquals("102", record.get("episodeId"));
        assertEquals("0", record.get("language"));
    }

    @Test
    public void aDownloadedFilePlays() throws Exception {
        // The server's download playlist is copied into the cache directory so the player reads a
        // local file.
        File file = new File(AppConfig.cacheDir, "e101.m3u8");
        try (InputStream in = new URL(server.baseUrl() + "media/hls/e101_cn_dl.m3u8").openStream();
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; a return of 0 would
            // also stop it.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        AppConfig.isPlayingDownload = true; // as DownPresenter sets it
        // The "activityNative" extra carries the file path and a language code instead of an
        // episode id.
        ActivityController<PlayActivity> controller = open("activityNative", new String[]{file.getPath(), "CN"});
        PlayActivity play = controller.get();
        waitUntil(() -> play.getControlBar().getVisibility() == View.VISIBLE);
        assertTrue(play.getTimeText().getText().toString().matches("-00:00:(30|29)"));
        assertEquals("Chinese", play.getLanguageText().getText().toString());
        toEnd(play);
        assertTrue(play.isFinishing());
        controller.pause().stop().destroy();
        // The flag has been cleared by the time the player has finished and been destroyed.
        assertFalse(AppConfig.isPlayingDownload);
    }
}
