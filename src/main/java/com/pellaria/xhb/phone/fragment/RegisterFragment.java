/*
 * Shows the email and password sign-up form and passes the confirm tap to the host activity's
 * shared click listener. onCreate stores the host as a MoreActivity, or casts any other host to
 * UserActivity. onCreateView chooses the listener by AppConfig.isTablet, so tablets are expected
 * to host this fragment in UserActivity and phones in MoreActivity. The getters expose the
 * injected inputs so the typed values can be read.
 */
package com.pellaria.xhb.phone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.MoreActivity;
import com.pellaria.xhb.phone.activity.UserActivity;
import com.pellaria.xhb.phone.config.AppConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

// 注册控制类
public class RegisterFragment extends Fragment {
    @ViewInject(R.id.fragment_register_email)
    private AutoCompleteTextView emailInput;//邮箱输入框
    @ViewInject(R.id.fragment_register_password)
    private EditText passwordInput;//密码输入框
    @ViewInject(R.id.fragment_register_confirm)
    private Button confirmButton;
    private UserActivity userActivity;
    private MoreActivity moreActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof MoreActivity) {
            moreActivity = (MoreActivity) activity;
        } else {
            // Any host that is not a MoreActivity is cast here, so a host of a third type throws
            // ClassCastException.
            userActivity = (UserActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Fills the @ViewInject fields; confirmButton and the two inputs stay null before this
        // call.
        ViewUtils.inject(this, view);
        //绑定事件
        if (AppConfig.isTablet) {
            confirmButton.setOnClickListener(userActivity.getClickListener());
        } else {
            confirmButton.setOnClickListener(moreActivity.getClickListener());
        }
        return view;
    }

    //返回邮箱输入框
    public AutoCompleteTextView getEmailInput() {
        // Returns null until onCreateView has injected the views.
        return emailInput;
    }

    //返回密码输入框
    public EditText getPasswordInput() {
        return passwordInput;
    }
}
