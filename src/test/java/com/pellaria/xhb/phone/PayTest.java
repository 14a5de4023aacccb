/*
 * Drives PayActivity under Robolectric against the test server from AppTest. The products response
 * fills the month and year buttons and the QR code, and each button opens the "fragmentPay"
 * dialog. That dialog's confirm button runs a payment whose outcome is set beforehand through
 * BillingClient.answerPaidForTest. A listener is added to the shared Volley queue before each test
 * and removed after it; it records the URL of every finished request, so tests can count calls
 * such as pay/valid, pay/restore or account/products. PlayTest reuses the static helpers logIn and
 * open to go through the same pay flow.
 */
package com.pellaria.xhb.phone;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pellaria.xhb.phone.activity.PayActivity;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.util.ApiClient;
import com.pellaria.xhb.phone.widget.PaymentLayout;
import com.payment.standin.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PayTest extends AppTest {
    /**
     * Request events can reach the listener outside the test thread, so the list is synchronized
     * and finished() counts over a toArray snapshot rather than iterating it live.
     */
    private final List<String> finished = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Only REQUEST_FINISHED is recorded, so a request counts once however it ended, including a
     * cancelled one, which closingTheScreenCancelsTheProductsRequest depends on.
     */
    private final RequestQueue.RequestEventListener watcher = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.add(request.getUrl());
    };

    @Before
    public void watchRequests() {
        ApiClient.getRequestQueue().addRequestEventListener(watcher);
    }

    @After
    public void reset() {
        // The queue from ApiClient is static and outlives the test, so without removal every
        // earlier test's listener would keep adding URLs.
        ApiClient.getRequestQueue().removeRequestEventListener(watcher);
    }

    @Test
    public void productsShowTheButtonsAndAnUnpaidMonthKeepsANonMember() throws Exception {
        // Only create() runs here, so the buttons can be checked before the products request has
        // any chance to answer.
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class).create();
        PayActivity a = controller.get();
        assertEquals(View.GONE, a.findViewById(R.id.activity_pay_buttons).getVisibility());
        controller.start().resume().visible();
        // The buttons turn visible only once the products response has been applied, which happens
        // after resume.
        waitUntil(() -> a.findViewById(R.id.activity_pay_buttons).getVisibility() == View.VISIBLE);
        assertEquals("Monthly: 30", text(a.findViewById(R.id.activity_pay_month)));
        assertEquals("Yearly: 298", text(a.findViewById(R.id.activity_pay_year)));
        // the served QR code is 16 px wide, the default image is not
        waitUntil(() -> qrCodeWidth(a) == 16);

        View dialog = open(a, R.id.activity_pay_month);
        assertEquals(a.getString(R.string.pay_dialog_month), text(dialog.findViewById(R.id.fragment_pay_type)));
        assertEquals("Amount: 30", text(dialog.findViewById(R.id.fragment_pay_money)));
        PaymentLayout wxpay = (PaymentLayout) dialog.findViewById(R.id.fragment_pay_wxpay);
        PaymentLayout alipay = (PaymentLayout) dialog.findViewById(R.id.fragment_pay_alipay);
        // The WeChat option starts selected; clicking the Alipay one moves the selection, so the
        // two are exclusive.
        assertTrue(wxpay.isSelected());
        alipay.performClick();
        assertTrue(alipay.isSelected());
        assertFalse(wxpay.isSelected());
        dialog.findViewById(R.id.fragment_pay_confirm).performClick();
        // The user is not logged in and BillingClient was not told the payment succeeded, so the
        // screen only toasts the unpaid message, keeps vipLevel at "0" and stays open.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.pay_unpaid), ShadowToast.getTextOfLatestToast());
        assertEquals("0", AppConfig.vipLevel);
        assertFalse(a.isFinishing());
        // built from code, without attributes: no title, not selected
        PaymentLayout plain = new PaymentLayout(a);
        assertEquals("", text(plain.findViewById(R.id.pay_item_title)));
        assertFalse(plain.isSelected());
    }

    @Test
    public void aPaidYearIsValidatedAndMakesTheUserAMember() throws Exception {
        // A freshly registered user gives the pay/valid call a real userId to make a member.
        logIn("pay-paid@example.com");
        PayActivity a = Robolectric.buildActivity(PayActivity.class).setup().get();
        waitUntil(() -> a.findViewById(R.id.activity_pay_buttons).getVisibility() == View.VISIBLE);
        View dialog = open(a, R.id.activity_pay_year);
        assertEquals(a.getString(R.string.pay_dialog_year), text(dialog.findViewById(R.id.fragment_pay_type)));
        assertEquals("Amount: 298", text(dialog.findViewById(R.id.fragment_pay_money)));
        // The answer must be set before the click, because confirm starts the payment straight
        // away.
        BillingClient.answerPaidForTest(true);
        dialog.findViewById(R.id.fragment_pay_confirm).performClick();
        waitUntil(a::isFinishing);
        // Exactly one validation request means the success path validated once rather than
        // retrying or skipping it.
        assertEquals(1, finished("pay/valid?innerTransactionId="));
        assertEquals("1", AppConfig.vipLevel);
    }

    @Test
    public void returningToTheScreenReChecksMembership() throws Exception {
        String id = logIn("pay-back@example.com");
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class).setup();
        // back as a non-member: the screen stays
        controller.pause().stop().restart().resume();
        // Every resume re-asks the server through pay/restore; at this point the user has not
        // paid, so the activity stays.
        waitUntil(() -> finished("pay/restore?") == 1);
        assertFalse(controller.get().isFinishing());
        // paid elsewhere, e.g. through the QR code: a member leaves the screen
        new java.net.URL(server.baseUrl() + "pay/valid?innerTransactionId=pay-back-1&userId=" + id).openStream().close();
        // This second return runs pay/restore again; the server now reports a member, so the
        // screen closes and vipLevel becomes "1".
        controller.pause().stop().restart().resume();
        waitUntil(controller.get()::isFinishing);
        assertEquals("1", AppConfig.vipLevel);
    }

    @Test
    public void closingTheScreenCancelsTheProductsRequest() throws Exception {
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class).create();
        View buttons = controller.get().findViewById(R.id.activity_pay_buttons);
        // Destroying before start cancels the products request; it is still counted as finished,
        // but no response reaches the buttons, so they stay GONE.
        controller.destroy();
        waitUntil(() -> finished("account/products?") == 1);
        assertEquals(View.GONE, buttons.getVisibility());
    }

    /**
     * Counts recorded URLs that contain path as a substring. For example, with
     * ".../pay/restore?userId=7" and ".../account/products?x" recorded, finished("pay/restore?")
     * is 1.
     */
    private int finished(String path) {
        int n = 0;
        for (String url : finished.toArray(new String[0])) n += url.contains(path) ? 1 : 0;
        return n;
    }

    /**
     * Sets the logged-in state directly in AppConfig instead of going through a login screen, and
     * returns the server's id for the new user.
     */
    static String logIn(String email) throws Exception {
        AppConfig.userId = registerUser(email, "secret1");
        AppConfig.userEmail = email;
        return AppConfig.userId;
    }

    // Clicks the month or year button and returns the pay dialog's view.
    static View open(PayActivity a, int button) throws Exception {
        a.findViewById(button).performClick();
        // The dialog is attached through a fragment transaction, so its view may not exist right
        // after the click.
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("fragmentPay") != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragmentPay")).getView();
    }

    /**
     * Gives 0 when the image view holds no bitmap drawable, so the wait on width 16 simply keeps
     * polling until the served QR code arrives.
     */
    private static int qrCodeWidth(PayActivity a) {
        Object drawable = ((android.widget.ImageView) a.findViewById(R.id.activity_pay_qrcode)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
