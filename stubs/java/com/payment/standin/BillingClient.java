// Stand-in for the WeChat Pay and Alipay billing the app pays through (not rebuilt): it always
// answers unpaid, unless a test itself has called answerPaidForTest(true).
package com.payment.standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class BillingClient {

    public interface Callback {
        void onResult(boolean paid, String transactionId);
    }

    private static volatile boolean answerPaid = false;

    private BillingClient() {
    }

    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public static void pay(Context context, String method, String amount, String period, final Callback callback) {
        final boolean paid = answerPaid;
        final String transactionId = paid ? UUID.randomUUID().toString() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(paid, transactionId);
            }
        });
    }
}
