/*
 * Robolectric tests of the account flow from the user centre: registering and logging in through
 * MoreActivity or a tablet pane, form validation, a refusal by the server, menu routing and
 * logging out. A listener on ApiClient's queue records each queued request's URL, so tests can
 * check what was sent and that passwords never appear in it. The helpers at the bottom type into a
 * form, read the menu rows and click a row by its text, and check that a session was stored in
 * AppConfig and in the shared preferences.
 */
package com.pellaria.xhb.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pellaria.xhb.phone.activity.MoreActivity;
import com.pellaria.xhb.phone.activity.PayActivity;
import com.pellaria.xhb.phone.activity.UserActivity;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.fragment.LoginFragment;
import com.pellaria.xhb.phone.util.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {
    /**
     * Synchronized because the listener may be called from Volley's worker threads while the test
     * thread reads the list.
     */
    private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    private final RequestQueue.RequestEventListener watcher = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request.getUrl());
    };

    @Before
    public void watchRequests() {
        // Added before each test and removed after it, so listeners do not pile up on ApiClient's
        // queue across tests.
        ApiClient.getRequestQueue().addRequestEventListener(watcher);
    }

    @After
    public void unwatchRequests() {
        ApiClient.getRequestQueue().removeRequestEventListener(watcher);
    }

    @Test
    public void registerFromTheUserCentreStoresTheSessionAndCloses() throws Exception {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        click(user, "Register");
        MoreActivity a = started(user, MoreActivity.class);
        // six characters is the shortest password taken
        submit(a, REGISTER, "acct-new@example.com", "secret");
        // Exactly one request means validation passed and nothing else was sent.
        assertEquals(1, sent.size());
        // the credentials go in the form body, never in the URL
        assertTrue(sent.get(0).contains("user/register?&"));
        assertFalse(sent.get(0).contains("secret"));
        // Waits for MoreActivity to finish, and only then checks the stored session.
        waitUntil(a::isFinishing);
        assertFalse("-1".equals(AppConfig.userId));
        assertSession("acct-new@example.com", AppConfig.userId);
    }

    @Test
    public void loginStoresTheSessionClosesAndTheUserCentreShowsTheUserOnReturn() throws Exception {
        // registerUser returns the new account's id, which the stored session must match.
        String id = registerUser("acct-login@example.com", "secret1");
        ActivityController<UserActivity> user = Robolectric.buildActivity(UserActivity.class).setup();
        click(user.get(), "Log in");
        MoreActivity a = started(user.get(), MoreActivity.class);
        submit(a, LOGIN, "acct-login@example.com", "secret1");
        assertTrue(sent.get(0).contains("user/login?&"));
        assertFalse(sent.get(0).contains("secret1"));
        waitUntil(a::isFinishing);
        assertSession("acct-login@example.com", id);
        // Drives the user centre through a restart so that onRestart rebuilds the menu; its first
        // row then becomes the email.
        user.pause().stop().restart().resume();
        waitUntil(() -> menu(user.get()).get(0).equals("acct-login@example.com"));
    }

    @Test
    public void theFormShowsItsErrorsAndSendsNothing() {
        MoreActivity a = more(0);
        // Each case names the field (0 email, 1 password) that must show the error, and the other
        // field must show none; mode 0 opens the register form directly.
        assertRefused(a, "", "secret1", 0, R.string.register_email_empty);
        assertRefused(a, "acct@example", "secret1", 0, R.string.register_email_invalid);
        // "short" has five characters, one fewer than the shortest password accepted.
        assertRefused(a, "acct@example.com", "short", 1, R.string.register_password_short);
        // The blank inside the password is refused even though the length is enough.
        assertRefused(a, "acct@example.com", "sec ret1", 1, R.string.register_password_blank);
        assertTrue(sent.isEmpty());
        assertFalse(a.isFinishing());
    }

    private static void assertRefused(MoreActivity a, String email, String password, int field, int error) {
        submit(a, REGISTER, email, password);
        assertEquals(a.getString(error), String.valueOf(((TextView) a.findViewById(REGISTER[field])).getError()));
        assertNull(((TextView) a.findViewById(REGISTER[1 - field])).getError());
    }

    @Test
    public void aWrongPasswordIsRefusedByTheServer() throws Exception {
        registerUser("acct-wrong@example.com", "secret1");
        MoreActivity a = more(1);
        submit(a, LOGIN, "acct-wrong@example.com", "secret2");
        // The refusal arrives as a toast once the reply is back; the session stays at the
        // logged-out "-1".
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.login_confirm_error), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("-1", AppConfig.userId);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletTheLoginPaneShowsTheUserInTheMenu() throws Exception {
        String id = registerUser("acct-tablet@example.com", "secret1");
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        click(a, "Log in");
        // The pane is added by an asynchronous commit, so the test waits for it before typing.
        waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.activity_user_content) instanceof LoginFragment);
        submit(a, LOGIN, "acct-tablet@example.com", "secret1");
        waitUntil(() -> menu(a).get(0).equals("acct-tablet@example.com"));
        // Logged in, the first group holds only the log-out row, so that row directly follows the
        // email.
        assertEquals("Log out", menu(a).get(1));
        assertSession("acct-tablet@example.com", id);
        assertFalse(a.isFinishing());
    }

    @Test
    public void theUserCentreMenuOpensRegisterLoginManageAndMembership() {
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Logged out, all seven rows are visible because showMenu expands every group.
        assertEquals(Arrays.asList("Account", "Register", "Log in", "Membership", "Buy membership", "Downloads",
                "Manage downloads"), menu(a));
        String[] entries = {"Register", "Log in", "Manage downloads"};
        // Expected codes from group * 10 + child: Register is group 0, child 0; Log in is child 1;
        // Manage downloads is group 2, child 0.
        int[] codes = {0, 1, 20};
        for (int i = 0; i < entries.length; i++) {
            click(a, entries[i]);
            // getNextStartedActivity returns the started intents in order, so each click is
            // checked against its own intent.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(MoreActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(codes[i], next.getIntExtra("activityMore", -1));
        }
        click(a, "Buy membership");
        assertEquals(PayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedInUserSeesTheAccountAndLogsOut() throws Exception {
        AppConfig.userId = registerUser("acct-out@example.com", "secret1");
        AppConfig.userEmail = "acct-out@example.com";
        Context app = RuntimeEnvironment.getApplication();
        // The session goes into AppConfig and both preference files before the activity is built,
        // so its first showMenu sees a logged-in user.
        app.getSharedPreferences("xhb_data_userId", Context.MODE_PRIVATE).edit().putString("userId", AppConfig.userId).commit();
        app.getSharedPreferences("xhb_data", Context.MODE_PRIVATE).edit().putString("userName", AppConfig.userEmail).commit();
        UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(Arrays.asList("acct-out@example.com", "Log out", "Membership", "Buy membership", "Downloads",
                "Manage downloads"), menu(a));
        // With a session, Log out is group 0, child 0, so the click clears the session and
        // rebuilds the menu.
        click(a, "Log out");
        waitUntil(() -> menu(a).get(0).equals("Account"));
        assertEquals(Arrays.asList("Register", "Log in"), menu(a).subList(1, 3));
        assertEquals("-1", AppConfig.userId);
        assertEquals("", AppConfig.userEmail);
        assertNull(pref("xhb_data_userId", "userId"));
        assertNull(pref("xhb_data", "userName"));
    }

    private static MoreActivity more(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class).putExtra("activityMore", mode);
        return Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
    }

    /**
     * Each form as {email, password, confirm} view ids; submit and assertRefused index into these.
     */
    private static final int[] REGISTER = {R.id.fragment_register_email, R.id.fragment_register_password, R.id.fragment_register_confirm};
    private static final int[] LOGIN = {R.id.fragment_login_email, R.id.fragment_login_password, R.id.fragment_login_confirm};

    // Types into the form's email and password views and clicks its confirm button.
    private static void submit(Activity a, int[] form, String email, String password) {
        ((TextView) a.findViewById(form[0])).setText(email);
        ((TextView) a.findViewById(form[1])).setText(password);
        a.findViewById(form[2]).performClick();
    }

    private static String pref(String file, String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    private static void assertSession(String email, String id) {
        assertEquals(email, AppConfig.userEmail);
        assertEquals(id, AppConfig.userId);
        assertEquals(id, pref("xhb_data_userId", "userId"));
        // A newly stored account has type "0", which is not a member.
        assertEquals("0", pref("xhb_data_userId", "userType"));
        assertEquals(email, pref("xhb_data", "userName"));
    }

    // The rows the user menu shows, in order.
    private static List<String> menu(UserActivity a) {
        ExpandableListView list = a.getMenuList();
        List<String> rows = new ArrayList<>();
        // Reads the list's attached child views, so only rows laid out on screen are returned; the
        // menus here are short enough for every row to be laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static void click(UserActivity a, String entry) {
        ExpandableListView list = a.getMenuList();
        // A flat position counts group and child rows together; for example, when logged out,
        // "Manage downloads" is at 6, which the list reports to onChildClick as group 2, child 0.
        int position = menu(a).indexOf(entry);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }
}
