/*
 * Builds the user centre's menu and routes its child clicks. The menu is rebuilt from AppConfig
 * every time showMenu runs, so the login state decides the first group. A click is turned into a
 * code from its group and child position, which leads to logging out, the membership screen, a
 * pane on tablets, or MoreActivity with that code on phones.
 */
package com.pellaria.xhb.phone.presenter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.MoreActivity;
import com.pellaria.xhb.phone.activity.PayActivity;
import com.pellaria.xhb.phone.activity.UserActivity;
import com.pellaria.xhb.phone.activity.base.BaseActivity;
import com.pellaria.xhb.phone.adapter.item.ExpandableAdapter;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.fragment.LoginFragment;
import com.pellaria.xhb.phone.fragment.ManageFragment;
import com.pellaria.xhb.phone.fragment.RegisterFragment;
import com.pellaria.xhb.phone.util.ResourceUtils;
import com.pellaria.xhb.phone.util2.AppUtils;

public class UserPresenter implements ExpandableListView.OnChildClickListener {

    private UserActivity activity;

    public void attach(BaseActivity activity) {
        this.activity = (UserActivity) activity;
    }

    private boolean isLoggedIn() {
        // A userId of "-1" marks no session; any other value, null included, counts as logged in.
        return !TextUtils.equals(AppConfig.userId, "-1");
    }

    //显示用户菜单,已登录时第一组显示账户邮箱和注销
    public void showMenu() {
        String[] groups = ResourceUtils.getStringArray(R.array.user_groups);
        // Logged out, the first group lists Register and Log in; logged in, it uses the logged-in
        // array, whose only row is log out, so Log out sits at group 0, child 0.
        String[][] entries = {
                ResourceUtils.getStringArray(isLoggedIn() ? R.array.user_entries_logged : R.array.user_entries_account),
                ResourceUtils.getStringArray(R.array.user_entries_member),
                ResourceUtils.getStringArray(R.array.user_entries_download)};
        if (isLoggedIn()) {
            groups[0] = AppConfig.userEmail;
        }
        ExpandableListView menuList = activity.getMenuList();
        // A fresh adapter starts with every group collapsed, so all groups are expanded again;
        // every row then stays visible, and the test helpers rely on this to read and click rows
        // by position.
        menuList.setAdapter(new ExpandableAdapter(activity, groups, entries));
        for (int i = 0; i < groups.length; i++) {
            menuList.expandGroup(i);
        }
    }

    //平板上登录或注册成功
    public void onLoggedIn() {
        showMenu();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        activity.playSound();
        // Entry codes: 0 register (log out when logged in), 1 login, 10 membership, 20 manage.
        int code = groupPosition * 10 + childPosition;
        // For example, group 2, child 0 gives 20; codes stay distinct while no group has ten or
        // more children. Code 0 means log out only when there is a session, and register
        // otherwise.
        if (code == 0 && isLoggedIn()) {
            AppUtils.clearSession(activity);
            showMenu();
        } else if (code == 10) {
            activity.startActivity(new Intent(activity, PayActivity.class));
        } else if (AppConfig.isTablet) {
            // Any code other than 0 and 1, such as 20, opens the manage pane.
            Fragment fragment = code == 0 ? new RegisterFragment() : code == 1 ? new LoginFragment() : new ManageFragment();
            // The old pane goes first, so the new one takes the first slot of the fragment list
            // that AccountPresenter reads.
            FragmentManager manager = activity.getSupportFragmentManager();
            Fragment old = manager.findFragmentById(R.id.activity_user_content);
            if (old != null) {
                manager.beginTransaction().remove(old).commitNow();
            }
            // Unlike the removal, this commit is asynchronous, so the new pane appears only after
            // the main thread's queued work runs.
            manager.beginTransaction().add(R.id.activity_user_content, fragment).commit();
        } else {
            Intent mIntent = new Intent(activity, MoreActivity.class);
            // MoreActivity receives the same code under activityMore, so phones and tablets share
            // one numbering.
            mIntent.putExtra("activityMore", code);
            activity.startActivity(mIntent);
        }
        // Always reports the click as handled.
        return true;
    }
}
