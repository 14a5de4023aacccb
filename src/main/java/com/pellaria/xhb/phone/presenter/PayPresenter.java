/*
 * Drives the membership purchase screen: it fetches the product list and QR code, labels the
 * monthly and yearly buttons with their amounts, opens a payment dialog for the chosen plan and
 * passes the chosen method and plan to BillingClient. A paid result is validated with the server.
 * That reply, like the restore check on resume, is saved as the session, and the screen closes
 * once the saved level is member. The two onResult overloads serve ApiClient's string replies and
 * BillingClient's payment outcome.
 */
package com.pellaria.xhb.phone.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.PayActivity;
import com.pellaria.xhb.phone.activity.base.BaseActivity;
import com.pellaria.xhb.phone.bean.RegisterAll;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.fragment.PayFragment;
import com.pellaria.xhb.phone.util.ApiClient;
import com.pellaria.xhb.phone.util.ImageUtils;
import com.pellaria.xhb.phone.util.ResourceUtils;
import com.pellaria.xhb.phone.util2.AppUtils;
import com.lidroid.xutils.util.LogUtils;
import com.payment.standin.BillingClient;

public class PayPresenter implements View.OnClickListener, ApiClient.ResponseCallback, BillingClient.Callback {

    /**
     * Set by attach, whose cast throws for any activity other than PayActivity; every callback
     * reaches the views through it.
     */
    private PayActivity activity;
    /**
     * A new instance for each showPayDialog call; the method-selection and confirm cases read it,
     * so they require a dialog to have been opened.
     */
    private PayFragment payFragment;
    //{金额, 周期}
    private String[] monthInfo;
    private String[] yearInfo;
    /**
     * The plan array the open dialog was built from, the same reference as monthInfo or yearInfo;
     * confirm sends its amount and period.
     */
    private String[] payInfo;

    public void attach(BaseActivity activity) {
        this.activity = (PayActivity) activity;
    }

    //请求商品和二维码
    public void loadQrCode() {
        ApiClient.fetchProducts(this, activity);
    }

    //商品到达前隐藏月付和年付按钮
    public void hidePlanButtons() {
        activity.getButtonsContainer().setVisibility(View.GONE);
    }

    @Override
    public void onResult(String result) {
        JSONObject products = JSON.parseObject(result);
        if (TextUtils.equals(products.getJSONObject("header").getString("status"), "1")) {
            JSONObject body = products.getJSONObject("body");
            ImageUtils.loadImage(activity.getQrCodeView(), body.getString("qrcode"));
            JSONArray list = body.getJSONArray("products");
            // The first product is taken as the monthly plan and the second as the yearly one,
            // each stored as {amount, period}; a list in the other order would label the buttons
            // the other way round.
            monthInfo = new String[]{list.getJSONObject(0).getString("amount"), list.getJSONObject(0).getString("period")};
            yearInfo = new String[]{list.getJSONObject(1).getString("amount"), list.getJSONObject(1).getString("period")};
            activity.getMonthButton().setText(ResourceUtils.getFormattedString(R.string.pay_month, monthInfo[0]));
            activity.getYearButton().setText(ResourceUtils.getFormattedString(R.string.pay_year, yearInfo[0]));
            // Shown only after both labels are set; on any other status the container keeps its
            // visibility, which is hidden if hidePlanButtons ran.
            activity.getButtonsContainer().setVisibility(View.VISIBLE);
        } else {
            LogUtils.d("The responseInfo is not format.");
        }
    }

    @Override
    public void onClick(View v) {
        activity.playSound();
        switch (v.getId()) {
            case R.id.activity_pay_month:
                showPayDialog(monthInfo);
                break;
            case R.id.activity_pay_year:
                showPayDialog(yearInfo);
                break;
            case R.id.fragment_pay_wxpay:
            case R.id.fragment_pay_alipay:
                //一次只选中一种支付方式
                payFragment.getWxpayLayout().setSelected(v.getId() == R.id.fragment_pay_wxpay);
                payFragment.getAlipayLayout().setSelected(v.getId() == R.id.fragment_pay_alipay);
                break;
            case R.id.fragment_pay_confirm:
                // Wxpay is chosen only when its row is selected; with neither row selected the
                // request goes out as alipay.
                String method = payFragment.getWxpayLayout().isSelected() ? "wxpay" : "alipay";
                BillingClient.pay(activity, method, payInfo[0], payInfo[1], this);
                break;
            default:
                // Any other view routed to this listener closes the dialog.
                payFragment.dismiss();
                break;
        }
    }

    private void showPayDialog(String[] info) {
        payInfo = info;
        payFragment = new PayFragment();
        Bundle args = new Bundle();
        // The fragment receives the plan as {amount, period} under the same key that is used as
        // its tag.
        args.putStringArray("fragmentPay", info);
        payFragment.setArguments(args);
        payFragment.show(activity.getSupportFragmentManager(), "fragmentPay");
    }

    //支付结果,已支付时向服务器验证
    @Override
    public void onResult(boolean paid, String transactionId) {
        if (paid) {
            ApiClient.validatePayment(transactionId, new ApiClient.ResponseCallback() {
                @Override
                public void onResult(String result) {
                    // The dialog closes on any server reply, before the status is checked.
                    payFragment.dismiss();
                    storeMembership(result);
                }
            }, activity);
        } else {
            // The dialog stays open, so the user can pick a method and confirm again.
            Toast.makeText(activity, R.string.pay_unpaid, Toast.LENGTH_LONG).show();
        }
    }

    //返回本界面时重新检查会员状态
    public void onResumeCheck() {
        ApiClient.restorePurchases(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String result) {
                storeMembership(result);
            }
        }, activity);
    }

    //与登录相同地保存用户信息,会员离开本界面
    private void storeMembership(String result) {
        RegisterAll registerAll = JSON.parseObject(result, RegisterAll.class);
        // A status other than "1" leaves the saved session and the screen unchanged.
        if (TextUtils.equals(registerAll.getHeader().getStatus(), "1")) {
            AppUtils.saveRegisterInfo(activity, registerAll);
            // Reads the level after saving, so it sees whatever saveRegisterInfo left in
            // AppConfig.vipLevel; a non-member reply keeps the screen open.
            if (TextUtils.equals(AppConfig.vipLevel, "1")) {
                activity.finish();
            }
        }
    }

    //取消未完成的请求
    public void cancelRequests() {
        // The filter accepts every request, so this cancels all pending requests on ApiClient's
        // queue, not only the ones this screen sent.
        ApiClient.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }
}
