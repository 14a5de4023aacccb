/*
 * Drives the login and register screens: a click on either confirm button reads the email and
 * password from the first fragment of the activity and checks them locally. Only when they pass
 * does it send them through ApiClient with a callback. The callback parses the reply and either
 * saves the account and leaves the screen or shows a toast. validateForm returns its outcome
 * through the hasError, email and password fields, so onClick must call it before reading them.
 * Every other clicked view acts as back.
 */
package com.pellaria.xhb.phone.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.UserActivity;
import com.pellaria.xhb.phone.activity.base.BaseActivity;
import com.pellaria.xhb.phone.bean.RegisterAll;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.fragment.LoginFragment;
import com.pellaria.xhb.phone.fragment.RegisterFragment;
import com.pellaria.xhb.phone.util.ApiClient;
import com.pellaria.xhb.phone.util.ResourceUtils;
import com.pellaria.xhb.phone.util2.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountPresenter implements View.OnClickListener {

    private BaseActivity activity;

    public void attach(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.playSound();
        switch (v.getId()) {
            case R.id.fragment_login_confirm:
                // Assumes the first fragment held by the activity's fragment manager is the login
                // form; the cast fails otherwise.
                LoginFragment loginFragment = (LoginFragment)
                        activity.getSupportFragmentManager().getFragments().get(0);
                AutoCompleteTextView loginEmailView = loginFragment.getEmailInput();
                EditText loginPasswordView = loginFragment.getPasswordInput();
                View loginFocusView = validateForm(loginEmailView, loginPasswordView);
                // hasError, email and password were just set by validateForm; on error the request
                // is skipped and the last invalid field gets focus.
                if (hasError) {
                    if (loginFocusView != null)
                        loginFocusView.requestFocus();
                } else {
                    ApiClient.login(email, password, new ApiClient.ResponseCallback() {
                        @Override
                        public void onResult(String result) {
                            handleResponse(result, R.string.login_confirm_error);
                        }
                    }, activity);
                }
                break;
            case R.id.fragment_register_confirm:
                RegisterFragment registerFragment = (RegisterFragment)
                        activity.getSupportFragmentManager().getFragments().get(0);
                AutoCompleteTextView registerEmailView = registerFragment.getEmailInput();
                EditText registerPasswordView = registerFragment.getPasswordInput();
                View registerFocusView = validateForm(registerEmailView, registerPasswordView);
                if (hasError) {
                    if (registerFocusView != null)
                        registerFocusView.requestFocus();
                } else {
                    ApiClient.register(email, password, new ApiClient.ResponseCallback() {
                        @Override
                        public void onResult(String result) {
                            handleResponse(result, R.string.register_confirm_error);
                        }
                    }, activity);
                }
                break;
            default:
                activity.onBackPressed();
                break;
        }
    }

    private void handleResponse(String result, int resId) {
        RegisterAll registerAll = JSON.parseObject(result, RegisterAll.class);
        // A header status of "1" counts as success; any other value shows the toast with the error
        // string the caller passed in, one for login and one for register.
        if (TextUtils.equals(registerAll.getHeader().getStatus(), "1")) {
            AppUtils.saveRegisterInfo(activity, registerAll);
            // On a tablet the screen stays open and, if the activity is a UserActivity, its
            // presenter is told about the login; on a tablet with another activity nothing more
            // happens. On a phone the screen simply closes.
            if (AppConfig.isTablet) {
                if (activity instanceof UserActivity) {
                    UserActivity activity = (UserActivity) this.activity;
                    activity.getPresenter().onLoggedIn();
                }
            } else {
                activity.finish();
            }
        } else {
            Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Written by validateForm and read by onClick right after it returns; each validateForm call
     * resets them.
     */
    private boolean hasError = false;
    private String email = "", password = "";

    /**
     * Clears old errors, then checks the password and after it the email, marking each bad field.
     * Because the email check runs last, when both fields are bad the returned focus view is the
     * email field; null means both passed.
     */
    @Nullable
    private View validateForm(AutoCompleteTextView mEmailView,
                              EditText mPasswordView) {
        View focusView = null;
        mEmailView.setError(null);
        mPasswordView.setError(null);
        email = mEmailView.getText().toString();
        password = mPasswordView.getText().toString();
        hasError = false;
        if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            mPasswordView.setError(ResourceUtils.getString(R.string.register_password_short));
            focusView = mPasswordView;
            hasError = true;
        } else {
            // Spaces are checked only once the length test has passed, so "ab c" reports the
            // length error while "abc def" reports the blank error.
            if (password.contains(" ")) {
                mPasswordView.setError(ResourceUtils.getString(R.string.register_password_blank));
                focusView = mPasswordView;
                hasError = true;
            }
        }
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(ResourceUtils.getString(R.string.register_email_empty));
            focusView = mEmailView;
            hasError = true;
        } else {
            if (!isEmailValid(email)) {
                mEmailView.setError(ResourceUtils.getString(R.string.register_email_invalid));
                focusView = mEmailView;
                hasError = true;
            }
        }
        return focusView;
    }

    private boolean isPasswordValid(String password) {
        // More than five characters: "12345" fails and "123456" passes.
        return password.length() > 5;
    }

    private boolean isEmailValid(String email) {
        Pattern regex = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

}
