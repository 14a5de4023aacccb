/*
 * Shows a full-width payment dialog with the plan type, the amount, and WeChat Pay and Alipay
 * choices. onCreate stores the PayActivity host and the "fragmentPay" string array. onCreateView
 * fills the texts from that array and sends the close button, both payment options and the confirm
 * button to the host's single click listener, which must tell them apart by view. onStart then
 * widens the shown dialog to the screen width, and the getters let callers reach the two payment
 * layouts.
 */
package com.pellaria.xhb.phone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.PayActivity;
import com.pellaria.xhb.phone.widget.PaymentLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

//支付界面
public class PayFragment extends DialogFragment {
    @ViewInject(R.id.fragment_pay_cancel)
    private ImageButton cancelButton;//关闭按钮
    @ViewInject(R.id.fragment_pay_type)
    private TextView payTypeText;//支付类型
    @ViewInject(R.id.fragment_pay_money)
    private TextView moneyText;//支付金额
    @ViewInject(R.id.fragment_pay_wxpay)
    private PaymentLayout wxpayLayout;//微信支付
    @ViewInject(R.id.fragment_pay_alipay)
    private PaymentLayout alipayLayout;//支付宝支付
    @ViewInject(R.id.fragment_pay_confirm)
    private Button confirmButton;//确认按钮
    private PayActivity payActivity;
    private String[] payInfo;

    @Override
    public void onStart() {
        // The width is set after super.onStart, once the dialog window exists. It becomes the
        // display width in pixels, for example 1080 on a screen 1080 pixels wide, while the height
        // keeps the window's current value.
        super.onStart();
        //设置Dialog大小
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕大小
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //更新Dialog大小
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取活动
        FragmentActivity activity = getActivity();
        if (activity instanceof PayActivity) {
            payActivity = (PayActivity) activity;
        }
        //获取参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            payInfo = bundle.getStringArray("fragmentPay");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //禁用标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to come before the dialog's content is set, which is why it
        // runs before this view is inflated and returned.
        View view = inflater.inflate(R.layout.fragment_pay, container, false);
        ViewUtils.inject(this, view);
        //绑定关闭事件
        cancelButton.setOnClickListener(payActivity.getClickListener());
        //显示支付种类及名称
        if(payInfo[1].contains("12")){
            // payInfo needs at least two entries. Index 1 is matched as a substring, so "12" or
            // "120" both choose the yearly text and anything else the monthly text. Index 0 is
            // formatted into the amount text.
            payTypeText.setText(R.string.pay_dialog_year);
        }else{
            payTypeText.setText(R.string.pay_dialog_month);
        }
        moneyText.setText(getString(R.string.pay_dialog_money, payInfo[0]));
        //绑定支付事件
        wxpayLayout.setOnClickListener(payActivity.getClickListener());
        alipayLayout.setOnClickListener(payActivity.getClickListener());
        //绑定确认事件
        confirmButton.setOnClickListener(payActivity.getClickListener());
        return view;
    }

    //获取微信支付布局
    public PaymentLayout getWxpayLayout() {
        return wxpayLayout;
    }

    //获取支付宝布局
    public PaymentLayout getAlipayLayout() {
        return alipayLayout;
    }
}
