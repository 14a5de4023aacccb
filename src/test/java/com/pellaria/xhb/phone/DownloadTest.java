/*
 * Tests downloads from start to finish: queueing from a series' list screen, the load screen's
 * progress, pause, resume and cancel, the finished list, the manage screen, storage after a
 * restart, and upgrading an old database. All tests share the DownloadService singleton manager;
 * restart() clears it by reflection so the next call reads the stored table again, and stored()
 * reads the table directly to check what was saved. Downloads that must stay running are served by
 * a small local socket server that sends one kilobyte every 250 ms. Its threads share the stall
 * socket and the finish flag with the test thread. @Before removes every download left in the
 * table, and @After deletes the slow downloads before closing the socket so their threads end.
 */
package com.pellaria.xhb.phone;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pellaria.xhb.phone.activity.DetailActivity;
import com.pellaria.xhb.phone.activity.DownActivity;
import com.pellaria.xhb.phone.activity.ListActivity;
import com.pellaria.xhb.phone.activity.LoadActivity;
import com.pellaria.xhb.phone.activity.MoreActivity;
import com.pellaria.xhb.phone.activity.PlayActivity;
import com.pellaria.xhb.phone.activity.UserActivity;
import com.pellaria.xhb.phone.bean.DetailItem;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.pellaria.xhb.phone.callback.DownloadCallbackWrapper;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.service.DownloadService;
import com.pellaria.xhb.phone.util.DownloadDatabase;
import com.pellaria.xhb.phone.util.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.lidroid.xutils.http.HttpHandler.State.CANCELLED;
import static com.lidroid.xutils.http.HttpHandler.State.FAILURE;
import static com.lidroid.xutils.http.HttpHandler.State.LOADING;
import static com.lidroid.xutils.http.HttpHandler.State.SUCCESS;
import static com.lidroid.xutils.http.HttpHandler.State.WAITING;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {
    private ServerSocket stall;
    /**
     * Read by drip threads on each chunk, hence volatile; once true they send the remaining bytes
     * without pausing.
     */
    private volatile boolean finish;
    private final List<DownloadInfo> stalled = new ArrayList<>();

    @Before
    public void clearDownloads() {
        // Idling first lets work still queued on the main looper run before the table is read.
        shadowOf(getMainLooper()).idle();
        // Restarting reads what earlier tests left in the table. The loop goes over a copy so it
        // does not depend on whether removeDownload changes the manager's own list.
        for (DownloadInfo info : new ArrayList<>(restart().getDownloadList())) {
            manager().removeDownload(info);
        }
    }

    @After
    public void stopDownloads() throws Exception {
        // Slow downloads are deleted before the socket closes; only then does the socket's closing
        // stop the server threads.
        for (DownloadInfo info : stalled) {
            manager().deleteDownload(info);
        }
        if (stall != null) {
            stall.close();
        }
        shadowOf(getMainLooper()).idle();
    }

    private static DownloadManager manager() {
        return DownloadService.getInstance(getApplication());
    }

    // A new manager reading the table, as after a restart of the app.
    private static DownloadManager restart() {
        // Clearing the private static manager makes getInstance build a new one on the next call.
        ReflectionHelpers.setStaticField(DownloadService.class, "manager", null);
        return manager();
    }

    private static DownloadInfo stored(DownloadInfo info) {
        for (DownloadInfo row : DownloadDatabase.queryAll(DownloadInfo.class)) {
            // Rows are matched by id. If the row is gone this returns null, which the manage test
            // uses to check deletion.
            if (row.getId() == info.getId()) {
                return row;
            }
        }
        return null;
    }

    private static void clickMenu(Toolbar toolbar) {
        // Calls the toolbar's private item listener directly with the first menu item, which is
        // the one these screens use here.
        Toolbar.OnMenuItemClickListener listener = ReflectionHelpers.getField(toolbar, "mOnMenuItemClickListener");
        listener.onMenuItemClick(toolbar.getMenu().getItem(0));
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // The packed group and child position is turned into a flat list position, then offset by
        // the first visible row, because only visible rows are children.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    // Swipes the row open and clicks its button.
    private static void swipeAndClick(View row, int button) {
        long t = SystemClock.uptimeMillis();
        // A drag from x=150 to x=20 within 50 ms is a 130 px leftward swipe; no ACTION_UP is sent,
        // and the row's buttons must then be on screen.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 10, 0));
        assertTrue(row.findViewById(button).isShown());
        row.findViewById(button).performClick();
        // Idling runs whatever the click posted, so callers can check the list and the files right
        // away.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View firstRow(RecyclerView list) throws Exception {
        // RecyclerView rows appear only after data arrives and layout runs, so the first row is
        // waited for.
        waitUntil(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    // A series' download list, opened from its detail screen's menu.
    private static ListActivity openList(String seriesId, String name) throws Exception {
        // The detail screen reads its series from these two statics, so they are set before it is
        // built.
        AppConfig.bannerLink = seriesId;
        AppConfig.bannerName = name;
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        RecyclerView sets = (RecyclerView) detail.findViewById(R.id.activity_detail_list);
        // An adapter on the sets list shows the series reply was handled, so the menu below has
        // data to open the list with.
        waitUntil(() -> sets.getAdapter() != null);
        clickMenu((Toolbar) detail.findViewById(R.id.activity_detail_toolbar));
        return started(detail, ListActivity.class);
    }

    private static GridView grid(ListActivity list) throws Exception {
        return (GridView) firstRow((RecyclerView) list.findViewById(R.id.activity_list_list))
                .findViewById(R.id.fragment_item_images);
    }

    private static DownloadInfo last() {
        List<DownloadInfo> all = manager().getDownloadList();
        // The newest download is at the end of the manager's list; with an empty list this throws.
        return all.get(all.size() - 1);
    }

    // Taps an episode in the series' download list; returns the download queued.
    private static DownloadInfo queue(String seriesId, String name, int position) throws Exception {
        GridView grid = grid(openList(seriesId, name));
        // Tapping a cell in the list screen is what queues the download, and last() then picks it
        // up.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return last();
    }

    private static DownloadInfo finished(String seriesId, String name, int position) throws Exception {
        DownloadInfo info = queue(seriesId, name, position);
        // Done when the manager moves it to its finished list; the served files are small, so this
        // happens quickly.
        waitUntil(() -> manager().getFinishedList().contains(info));
        return info;
    }

    // Queues a 1 MB download from a local server sending 1 KB every 250 ms (the rest at once after finish).
    private DownloadInfo stalledDownload() throws Exception {
        if (stall == null) {
            // Port 0 chooses a free port, 10 is the connection backlog, and binding to loopback
            // keeps the server local.
            stall = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
            // The accept loop gives every connection its own drip thread, so several slow
            // downloads run at once; closing stall makes accept throw, which ends the loop.
            new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = stall.accept();
                        new Thread(() -> drip(socket)).start();
                    }
                } catch (Exception closed) {
                }
            }).start();
        }
        DetailItem item = new DetailItem();
        // Indexes start at 7 and rise with each slow download (7, 8, 9, 10 in the waiting test),
        // so every one is a distinct episode; the first shows as Moon Garden 07.
        item.setIndex(String.valueOf(7 + stalled.size()));
        item.setcName("Moon Garden " + item.getIndex());
        // The drip server ignores the path, so every slow download gets the same slow stream
        // whatever the URL names.
        item.setDownloadUrlCn("http://127.0.0.1:" + stall.getLocalPort() + "/e107.m3u8");
        // It uses the series id, name and length "30" that the list screen stores for Moon Garden,
        // added to the manager directly rather than through the screen.
        manager().addDownload("100", "Moon Garden", "30", item, null);
        stalled.add(last());
        return last();
    }

    private void drip(Socket socket) {
        try {
            Scanner request = new Scanner(socket.getInputStream(), "UTF-8");
            // Request lines are read up to the blank line ending the headers, so the reply is sent
            // only after the whole request has arrived.
            while (!request.nextLine().isEmpty()) {
            }
            OutputStream out = socket.getOutputStream();
            // 1048576 bytes is 1.0 MB, which the load screen shows as the total.
            out.write("HTTP/1.1 200 OK\r\nContent-Length: 1048576\r\n\r\n".getBytes("UTF-8"));
            // 1024 chunks of 1024 bytes fill the declared length; at 250 ms each that is about 256
            // s, so the download stays running for the test unless finish is set or stall closes.
            for (int sent = 0; sent < 1048576 && !stall.isClosed(); sent += 1024) {
                out.write(new byte[1024]);
                out.flush();
                Thread.sleep(finish ? 0 : 250);
            }
            socket.close();
        } catch (Exception closed) {
        }
    }

    @Test
    public void aTappedEpisodeIsQueuedMarkedAndTheMenuOpensTheDownloads() throws Exception {
        ListActivity list = openList("100", "Moon Garden");
        GridView grid = grid(list);
        // Series 100 lists three episodes for download to a non-member.
        assertEquals(3, grid.getCount());
        // Cell 1 queues episode 102; the URL below shows the Chinese download link was taken.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(list.getString(R.string.list_remind), ShadowToast.getTextOfLatestToast());
        DownloadInfo info = last();
        assertEquals(server.baseUrl() + "media/hls/e102_cn_dl.m3u8", info.getDownloadUrl());
        assertEquals("Moon Garden", info.getVideoSetName());
        assertEquals("30", info.getPlayLength());
        shadowOf(getMainLooper()).idle();
        View queued = grid.getChildAt(1);
        // The queued cell switches to the payment_button_normal background and stays clickable;
        // the untouched cell keeps list_content_normal.
        assertEquals(R.drawable.payment_button_normal, shadowOf(queued.getBackground()).getCreatedFromResId());
        assertTrue(queued.isClickable());
        assertEquals(R.drawable.list_content_normal, shadowOf(grid.getChildAt(0).getBackground()).getCreatedFromResId());
        // The download must finish here, because @After only deletes slow downloads and would
        // leave this one running.
        waitUntil(() -> manager().getFinishedList().contains(info));
        clickMenu((Toolbar) list.findViewById(R.id.activity_list_toolbar));
        started(list, DownActivity.class);
    }

    @Test
    public void lockedEpisodesAreListedForMembersOnlyAndEnglishIsTakenWithoutChinese() throws Exception {
        // A non-member sees one downloadable River Town episode and a member sees two; each
        // openList builds a fresh detail and list screen.
        assertEquals(1, grid(openList("200", "River Town")).getCount());
        AppConfig.vipLevel = "1";
        assertEquals(2, grid(openList("200", "River Town")).getCount());
        // Paper Boats has only an English link, so the download takes it and records the language
        // as EN.
        DownloadInfo info = finished("300", "Paper Boats", 0);
        assertEquals("EN", info.getLanguage());
        assertEquals(server.baseUrl() + "media/hls/e301_en_dl.m3u8", info.getDownloadUrl());
    }

    @Test
    public void theLoadScreenPausesResumesAndCancelsARunningDownload() throws Exception {
        DownloadInfo info = stalledDownload();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // 75 follows from AppTest's storage numbers: 750 of 1000 blocks in use.
        assertEquals(75, ((ProgressBar) load.findViewById(R.id.activity_load_progress)).getProgress());
        RecyclerView list = (RecyclerView) load.findViewById(R.id.activity_load_list);
        assertEquals("Moon Garden 07", text(firstRow(list), R.id.load_list_title));
        Callable<String> speed = () -> text(list.getChildAt(0), R.id.load_list_speed);
        waitUntil(() -> speed.call().endsWith("/s"));
        // The total of 1048576 bytes is shown as 1.0M, and the part received so far in K.
        assertTrue(text(list.getChildAt(0), R.id.load_list_percent).endsWith("K/1.0M"));
        // progress events that come within the same millisecond still show a speed
        RequestCallBack<File> row = ((DownloadCallbackWrapper) info.getHandler().getRequestCallBack()).getBaseCallBack();
        // Twenty progress events are sent straight to the row's callback, with total 1048576 and
        // current 4097 to 4116, so they arrive faster than a millisecond apart.
        for (int i = 1; i <= 20; i++) {
            row.onLoading(1048576, 4096 + i, false);
        }
        assertTrue(speed.call().endsWith("/s"));

        list.getChildAt(0).findViewById(R.id.load_list_toggle).performClick();
        // Pausing replaces the speed with the load_pause text, and the stored state becomes
        // CANCELLED, not a separate paused state.
        waitUntil(() -> speed.call().equals(load.getString(R.string.load_pause)));
        assertEquals(CANCELLED, stored(info).getmState());
        list.getChildAt(0).findViewById(R.id.load_list_toggle).performClick();
        // The same toggle resumes the download, and the speed comes back.
        waitUntil(() -> speed.call().endsWith("/s"));

        swipeAndClick(list.getChildAt(0), R.id.load_list_cancel);
        // Cancelling removes the row at once, deletes the partial file, and drops the download
        // from the table, as the restart shows.
        assertEquals(0, list.getChildCount());
        assertFalse(new File(info.getPlayUrl()).exists());
        assertFalse(restart().getDownloadList().contains(info));
    }

    @Test
    public void aDownloadWaitingForAFreeThreadIsStoredAndSurvivesARestart() throws Exception {
        for (int i = 0; i < 3; i++) {
            stalledDownload();
        }
        // Three slow downloads are all LOADING before the fourth is added.
        waitUntil(() -> stalled.stream().allMatch(info -> info.getmState() == LOADING));
        DownloadInfo waiting = stalledDownload();
        shadowOf(getMainLooper()).idle();
        // The fourth is stored as WAITING while the other three are loading, and a new manager
        // lists it as unfinished.
        assertEquals(WAITING, stored(waiting).getmState());
        assertTrue(restart().getUnfinishedList().contains(waiting));
    }

    @Test
    public void aDownloadFinishingOnTheLoadScreenLeavesTheList() throws Exception {
        DownloadInfo info = stalledDownload();
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(LoadActivity.class).setup().get()
                .findViewById(R.id.activity_load_list);
        waitUntil(() -> text(firstRow(list), R.id.load_list_speed).endsWith("/s"));
        // The drip threads see the flag on their next chunk and send the rest without pausing, so
        // the download completes.
        finish = true;
        // On success the row leaves the load screen's list without any user action.
        waitUntil(() -> info.getmState() == SUCCESS && list.getChildCount() == 0);
    }

    @Test
    public void aFinishedDownloadIsListedBySeriesPlaysItsFileAndSurvivesARestart() throws Exception {
        DownloadInfo info = finished("100", "Moon Garden", 0);
        // One slow download stays unfinished, which is the 1 in the reminder text and keeps the
        // finished group to the one series.
        stalledDownload();
        DownActivity down = Robolectric.buildActivity(DownActivity.class).setup().get();
        TextView remind = (TextView) down.findViewById(R.id.activity_down_remind);
        assertEquals(down.getString(R.string.down_remind, 1), remind.getText().toString());
        assertEquals(75, ((ProgressBar) down.findViewById(R.id.activity_down_progress)).getProgress());
        ExpandableListView list = down.getExpandableList();
        shadowOf(getMainLooper()).idle();
        // Only finished downloads are grouped: one group, Moon Garden, with its episode as child
        // 0.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Moon Garden", text(list.getChildAt(0), R.id.down_list_title));
        // The subtitle is the zero-padded index followed by the episode name, and the length label
        // uses the stored "30".
        assertEquals("01 Moon Garden 1", text(list.getChildAt(1), R.id.down_list_subTitle));
        assertEquals("Length: 30", text(list.getChildAt(1), R.id.down_list_length));

        clickChild(list, 0, 0);
        Intent play = shadowOf(down).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // Playing a finished download passes its local path and language as the activityNative
        // string array.
        assertArrayEquals(new String[]{info.getPlayUrl(), "CN"}, play.getStringArrayExtra("activityNative"));
        // The file on disk has the 89 bytes the server sent, which shows the finished download was
        // written out.
        assertEquals(89, new File(info.getPlayUrl()).length());
        // Tapping the reminder opens the load screen for the unfinished downloads.
        remind.performClick();
        started(down, LoadActivity.class);

        // After a restart the finished row is read back from the table with the same id, state and
        // series name.
        DownloadInfo again = restart().getFinishedList().get(0);
        assertEquals(info.getId(), again.getId());
        assertEquals(SUCCESS, again.getmState());
        assertEquals("Moon Garden", again.getVideoSetName());
    }

    @Test
    public void aDownloadTheServerRefusesIsShownAndStoredAsFailed() throws Exception {
        // Series 400 is refused by the server, so its download ends in FAILURE.
        DownloadInfo info = queue("400", "Lost Kite", 0);
        waitUntil(() -> info.getmState() == FAILURE);
        assertEquals(FAILURE, stored(info).getmState());
        restart();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        View row = firstRow((RecyclerView) load.findViewById(R.id.activity_load_list));
        assertEquals("Lost Kite 01", text(row, R.id.load_list_title));
        // After a restart the failed row is still listed on the load screen, with the load_failure
        // text where the speed would be.
        assertEquals(load.getString(R.string.load_failure), text(row, R.id.load_list_speed));
    }

    @Test
    public void anOldDatabaseKeepsFinishedRowsUnderTheOldNameAndDropsTheRestWithTheirFiles() throws Exception {
        Application app = getApplication();
        File kept = new File(AppConfig.cacheDir, "Old 1");
        File dropped = new File(AppConfig.cacheDir, "Old 2");
        // The kept file is 89 bytes, the size its row declares; the dropped one is 40 bytes.
        Files.write(kept.toPath(), new byte[89]);
        Files.write(dropped.toPath(), new byte[40]);
        // Deleting first makes sure the upgrade runs on a newly built version 1 file each time.
        app.deleteDatabase("XHB-v1-test");
        SQLiteDatabase old = app.openOrCreateDatabase("XHB-v1-test", 0, null);
        old.execSQL("CREATE TABLE VideoTable (id INTEGER PRIMARY KEY AUTOINCREMENT, video_id TEXT, video_name TEXT,"
                + " fileSize TEXT, download_url TEXT, video_img TEXT, native_play_url TEXT, video_index TEXT,"
                + " downLoadSize TEXT, language TEXT NOT NULL, had_download INTEGER)");
        String insert = "INSERT INTO VideoTable (video_name, fileSize, native_play_url, video_index, language,"
                + " had_download) VALUES (?, '89', ?, ?, 'CN', ?)";
        old.execSQL(insert, new Object[]{"Old 1", kept.getPath(), "1", SUCCESS.value()});
        old.execSQL(insert, new Object[]{"Old 2", dropped.getPath(), "2", FAILURE.value()});
        // Opening this file at version 2 below is what makes DbUtils call the upgrader.
        old.setVersion(1);
        old.close();

        // VersionUpgrader is a private nested class, so it is built by reflection and used as the
        // upgrade listener.
        Object upgrader = ReflectionHelpers.callConstructor(
                Class.forName("com.pellaria.xhb.phone.util.DownloadDatabase$VersionUpgrader"));
        // DbUtils opens the file at version 2 and runs the upgrade before findAll reads the new
        // table.
        DbUtils db = DbUtils.create(app, "XHB-v1-test", 2, (DbUtils.DbUpgradeListener) upgrader);
        List<DownloadInfo> rows = db.findAll(DownloadInfo.class);
        ((SQLiteDatabase) ReflectionHelpers.getField(db, "db")).close();
        // Only the SUCCESS row survives; the FAILURE row is dropped and its file deleted.
        assertEquals(1, rows.size());
        assertEquals("Old 1", rows.get(0).getVideoName());
        assertEquals(SUCCESS, rows.get(0).getmState());
        // Old rows have no series, so they are filed under the down_old string with a play length
        // of "0".
        assertEquals(app.getString(R.string.down_old), rows.get(0).getVideoSetName());
        assertEquals("0", rows.get(0).getPlayLength());
        assertTrue(kept.exists());
        assertFalse(dropped.exists());
    }

    @Test
    public void theManageScreenListsFinishedDownloadsWithSizesAndDeletesOne() throws Exception {
        // Episode index 2 is titled Moon Garden 03, and the served file is 89 bytes, shown as 89B.
        DownloadInfo info = finished("100", "Moon Garden", 2);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Group 2, child 0 of the user menu opens the manage screen, which on a phone is a
        // separate MoreActivity.
        clickChild(user.getMenuList(), 2, 0);
        RecyclerView list = (RecyclerView) started(user, MoreActivity.class).findViewById(R.id.fragment_manage_list);
        View row = firstRow(list);
        assertEquals("Moon Garden 03", text(row, R.id.manage_list_title));
        assertEquals("89B", text(row, R.id.manage_list_size));
        // Deleting removes the row, the file, and the table row, as stored() now returns null.
        swipeAndClick(row, R.id.manage_list_delete);
        assertEquals(0, list.getChildCount());
        assertFalse(new File(info.getPlayUrl()).exists());
        assertNull(stored(info));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onTabletsTheUserMenuShowsTheManageListBesideIt() throws Exception {
        finished("100", "Moon Garden", 0);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // On sw600dp the same menu click starts no activity; the manage list shows inside
        // UserActivity.
        clickChild(user.getMenuList(), 2, 0);
        shadowOf(getMainLooper()).idle();
        View row = firstRow((RecyclerView) user.findViewById(R.id.fragment_manage_list));
        assertEquals("Moon Garden 01", text(row, R.id.manage_list_title));
    }
}
