/*
 * Drives the browsing screens (the main screen's tabs and toolbar, the home and category tabs, and
 * the detail screen) against the test server. Every test builds an activity, uses waitUntil until
 * the server's content is shown, then clicks and checks the intent that was recorded. Which series
 * the app opens is read back from the shared AppConfig.bannerLink, and membership from
 * AppConfig.vipLevel. Private helpers wrap the Robolectric calls for clicking toolbar items and
 * grid cells and for reading the next started activity.
 */
package com.pellaria.xhb.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellaria.xhb.phone.activity.DetailActivity;
import com.pellaria.xhb.phone.activity.DownActivity;
import com.pellaria.xhb.phone.activity.ListActivity;
import com.pellaria.xhb.phone.activity.MainActivity;
import com.pellaria.xhb.phone.activity.PayActivity;
import com.pellaria.xhb.phone.activity.PlayActivity;
import com.pellaria.xhb.phone.activity.UserActivity;
import com.pellaria.xhb.phone.bean.DetailBody;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.widget.FillGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTest {

    // no chosen series
    @Before
    public void noBanner() {
        // Runs after AppTest.startApp, so every test starts with bannerLink at "0"; the tests that
        // tap a series then see it change to that series' id.
        AppConfig.bannerLink = "0";
    }

    @Test
    public void mainScreenShowsCategoryTabsAndOpensTheToolbarScreens() throws Exception {
        // main() returns only once all three category tabs exist, so the tabs can be indexed
        // directly.
        MainActivity main = main();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.activity_main_tabs);
        assertEquals("Home", tabs.getTabAt(0).getText());
        assertEquals("Cartoons", tabs.getTabAt(1).getText());
        assertEquals("Stories", tabs.getTabAt(2).getText());
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.activity_main_toolbar);
        // Each menuClick consumes the intent it caused, so these three checks must run in the
        // order of the clicks.
        assertEquals(PayActivity.class.getName(), menuClick(main, toolbar, R.id.toolbar_main_buy).getComponent().getClassName());
        assertEquals(DownActivity.class.getName(), menuClick(main, toolbar, R.id.toolbar_main_download).getComponent().getClassName());
        assertEquals(UserActivity.class.getName(), menuClick(main, toolbar, R.id.toolbar_main_user).getComponent().getClassName());
        // back asks first; the dialog's positive button closes the screen
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The back key is reported as handled but does not finish the screen by itself.
        assertFalse(main.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The finish can take effect after the click returns, so the test waits for it instead of
        // asserting at once.
        waitUntil(main::isFinishing);
    }

    @Test
    public void userIconFollowsMembershipOnReturn() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final Toolbar toolbar = (Toolbar) c.get().findViewById(R.id.activity_main_toolbar);
        // The toolbar menu is not complete right after setup, so the test waits for its three
        // items before reading the icon.
        waitUntil(() -> toolbar.getMenu().size() == 3);
        assertEquals(R.mipmap.toolbar_main_user, userIcon(toolbar));
        AppConfig.vipLevel = "1";
        // This lifecycle pass mimics returning to the screen; vipLevel is changed first so the
        // resume has a new value to show.
        c.pause().stop().restart().resume();
        waitUntil(() -> userIcon(toolbar) == R.mipmap.toolbar_main_member);
    }

    @Test
    public void failedCategoryRequestOffersRetryThatLoadsTheTabs() throws Exception {
        String host = AppConfig.apiHost;
        // Nothing on this local port is expected to answer, so the category request fails and the
        // failure snackbar appears.
        AppConfig.apiHost = "http://127.0.0.1:9/";
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.findViewById(R.id.snackbar_text) != null);
        assertEquals(main.getString(R.string.main_failure),
                ((TextView) main.findViewById(R.id.snackbar_text)).getText().toString());
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.activity_main_tabs);
        assertEquals(0, tabs.getTabCount());
        // The host is restored before the retry is tapped, so the second request reaches the
        // server and fills three tabs.
        AppConfig.apiHost = host;
        main.findViewById(R.id.snackbar_action).performClick();
        waitUntil(() -> tabs.getTabCount() == 3);
        assertEquals("Home", tabs.getTabAt(0).getText());
    }

    @Test
    public void refusedRepliesLeaveTheHomeTabWhosePosterOpensNothing() throws Exception {
        // every request then asks for an unknown series, which the server refuses with status "0"
        AppConfig.apiHost = server.baseUrl() + "content/videos/";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.activity_main_tabs);
        // With every reply refused, only the Home tab is built and no category tabs are added.
        waitUntil(() -> tabs.getTabCount() == 1);
        assertEquals("Home", tabs.getTabAt(0).getText());
        Object home = main.getFragments().get(0);
        // The home fragment's private adviceData field being set is used as the sign that the
        // refused reply has been handled.
        waitUntil(() -> ReflectionHelpers.getField(home, "adviceData") != null);
        main.findViewById(R.id.fragment_main_poster).performClick();
        // No intent is recorded, so the poster click opened nothing.
        assertNull(next(main));
    }

    @Test
    public void homeTabShowsPosterRecommendedAndSectionsAndOpensItems() throws Exception {
        MainActivity main = main();
        final ListView list = (ListView) main.findViewById(R.id.fragment_main_list);
        final ImageView poster = (ImageView) list.findViewById(R.id.fragment_poster_fg);
        final View content = list.findViewById(R.id.fragment_poster_content);
        final AdapterView<?> recommended = (AdapterView<?>) content.findViewById(R.id.fragment_item_images);
        // The poster counts as loaded only when it holds a 16 px bitmap; the list has three rows
        // and the recommended row two items.
        waitUntil(() -> loaded(poster) && recommended.getChildCount() == 2 && list.getCount() == 3);
        assertEquals("Recommended", text(content, R.id.fragment_item_title));
        // the banner's action is "1": the poster opens the banner's series
        list.findViewById(R.id.fragment_main_poster).performClick();
        assertEquals(DetailActivity.class.getName(), next(main).getComponent().getClassName());
        // The poster click set bannerLink to the banner's series, 100, from its default of "0".
        assertEquals("100", AppConfig.bannerLink);
        // Row 2 is scrolled to before row 1, so scrollTo handles both directions.
        assertEquals("New", text(scrollTo(list, 2), R.id.fragment_item_title));
        View section = scrollTo(list, 1);
        assertEquals("Popular", text(section, R.id.fragment_item_title));
        AdapterView<?> popular = (AdapterView<?>) section.findViewById(R.id.fragment_item_images);
        // "Moon Garden 1" has action "2" and plays at once, "River Town" opens its details
        Intent play = tap(main, popular, 2);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // The play screen gets the episode id through the activityPlay extra: 101 for Moon Garden
        // 1.
        assertEquals("101", play.getStringExtra("activityPlay"));
        assertEquals(DetailActivity.class.getName(), tap(main, popular, 1).getComponent().getClassName());
        // Opening details stores the tapped series id, here 200 for River Town, overwriting the
        // 100 left by the poster.
        assertEquals("200", AppConfig.bannerLink);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void homeTabOnTabletUsesThePosterFrameAndGrid() throws Exception {
        MainActivity main = main();
        final ListView list = (ListView) main.findViewById(R.id.fragment_main_list);
        final FillGridView grid = (FillGridView) list.findViewById(R.id.fragment_main_images);
        waitUntil(() -> grid.getChildCount() == 2);
        View poster = list.findViewById(R.id.fragment_main_poster);
        // On sw600dp the poster is a FrameLayout and the recommended items are in a FillGridView;
        // the click behaves as it does on a phone.
        assertTrue(poster instanceof FrameLayout);
        poster.performClick();
        assertEquals(DetailActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals("100", AppConfig.bannerLink);
    }

    @Test
    public void categoryTabShowsItsItemsAndOpensThem() throws Exception {
        MainActivity main = main();
        // getFragments().get(1) is the first category tab, Cartoons; its grid fills from the
        // server independently of the home tab.
        final AdapterView<?> grid = (AdapterView<?>) main.getFragments().get(1).getView()
                .findViewById(R.id.fragment_other_grid);
        waitUntil(() -> grid.getChildCount() == 3);
        assertEquals("Moon Garden", name(grid, 0));
        assertEquals("River Town", name(grid, 1));
        assertEquals("Paper Boats 1 (en)", name(grid, 2));
        // only the paid item carries the pay mark
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.fragment_grid_pay).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.fragment_grid_pay).getVisibility());
        // Paper Boats 1 (en) plays directly with id 301, while Moon Garden at position 0 opens
        // details for series 100.
        Intent play = tap(main, grid, 2);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("301", play.getStringExtra("activityPlay"));
        assertEquals(DetailActivity.class.getName(), tap(main, grid, 0).getComponent().getClassName());
        assertEquals("100", AppConfig.bannerLink);
    }

    @Test
    public void detailShowsTheSeriesLocksPaidEpisodesAndOpensTheList() throws Exception {
        // DetailActivity is built without an intent, so it takes its series from bannerLink, set
        // here to 200 for River Town.
        AppConfig.bannerLink = "200";
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        final AdapterView<?> grid = episodes(detail);
        assertEquals("River Town", ((CollapsingToolbarLayout) detail.findViewById(R.id.activity_detail_collapsing))
                .getTitle().toString());
        final ImageView poster = (ImageView) detail.findViewById(R.id.activity_detail_image);
        waitUntil(() -> loaded(poster));
        assertEquals("Season 1", text((View) grid.getParent(), R.id.fragment_item_title));
        // Episode 0 is free and unlocked; episode 1 shows the lock for a non-member.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.detail_grid_lock).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.detail_grid_lock).getVisibility());
        // Tapping a locked episode leads to PayActivity instead of playing it.
        assertEquals(PayActivity.class.getName(), tap(detail, grid, 1).getComponent().getClassName());
        Intent play = tap(detail, grid, 0);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("201", play.getStringExtra("activityPlay"));
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.activity_detail_toolbar);
        Intent list = menuClick(detail, toolbar, R.id.toolbar_detail_list);
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        // The list screen receives the whole DetailBody as the serializable activityList extra;
        // its name shows it is the same series.
        assertEquals("River Town", ((DetailBody) list.getSerializableExtra("activityList")).getcName());
    }

    @Test
    public void membershipChangeUnlocksPaidEpisodesOnReturn() throws Exception {
        AppConfig.bannerLink = "200";
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class).setup();
        final AdapterView<?> grid = episodes(c.get());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.detail_grid_lock).getVisibility());
        // Membership is raised while the screen is open, and the lifecycle pass that follows
        // stands for coming back to it.
        AppConfig.vipLevel = "1";
        c.pause().stop().restart().resume();
        waitUntil(() -> grid.getChildAt(1).findViewById(R.id.detail_grid_lock).getVisibility() == View.GONE);
        // The previously locked episode now plays with id 202 instead of leading to payment.
        Intent play = tap(c.get(), grid, 1);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("202", play.getStringExtra("activityPlay"));
    }

    private static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TabLayout tabs = (TabLayout) main.findViewById(R.id.activity_main_tabs);
        // Three tabs means the category request was answered and its tabs were built.
        waitUntil(() -> tabs.getTabCount() == 3);
        return main;
    }

    // Scrolls the list until the row at position shows, and returns the row.
    private static View scrollTo(final ListView list, final int position) throws Exception {
        // setSelection only asks for a scroll; the layout happens when the looper runs, so the row
        // is waited for.
        list.setSelection(position);
        waitUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        // ListView children are only the visible rows, so the adapter position is offset by the
        // first visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    // The episode grid of the detail screen's only set, once shown.
    private static AdapterView<?> episodes(DetailActivity detail) throws Exception {
        final RecyclerView sets = (RecyclerView) detail.findViewById(R.id.activity_detail_list);
        // Waits for exactly one set row whose grid shows two episodes, the shape River Town's
        // detail is served with.
        waitUntil(() -> sets.getChildCount() == 1
                && ((AdapterView<?>) sets.getChildAt(0).findViewById(R.id.fragment_item_images)).getChildCount() == 2);
        return (AdapterView<?>) sets.getChildAt(0).findViewById(R.id.fragment_item_images);
    }

    // Clicks a toolbar item as the toolbar does, and names the screen it started.
    private static Intent menuClick(Activity a, Toolbar toolbar, int id) {
        // performIdentifierAction sends the click through the menu's own callback and returns
        // false if nothing handled it, which fails the assert.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        return next(a);
    }

    private static Intent tap(Activity a, AdapterView<?> grid, int position) {
        // The position doubles as the item id, as the grids here are not checked for ids.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return next(a);
    }

    private static Intent next(Activity a) {
        // This is null when nothing was started since the last call, which
        // refusedRepliesLeaveTheHomeTabWhosePosterOpensNothing relies on.
        return shadowOf(a).getNextStartedActivity();
    }

    private static int userIcon(Toolbar toolbar) {
        // The shadow records the resource a drawable was built from, so the icon can be compared
        // with mipmap ids.
        return shadowOf(toolbar.getMenu().findItem(R.id.toolbar_main_user).getIcon()).getCreatedFromResId();
    }

    // The served images are 16 px wide, the default image is larger.
    private static boolean loaded(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 16;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String name(AdapterView<?> grid, int position) {
        // The adapter items of the category grid are ContentItem beans, so the name comes from the
        // data, not the cell's text.
        return ((com.pellaria.xhb.phone.bean.ContentItem) grid.getItemAtPosition(position)).getcName();
    }
}
