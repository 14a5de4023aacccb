/*
 * Hosts the user centre: once the layout's views are injected, it creates and attaches a
 * UserPresenter and an AccountPresenter, has the first fill the expandable menu, and hands each
 * presenter the clicks it serves. The presenters reach the views again through the public getters.
 * The menu is rebuilt on every restart.
 */
package com.pellaria.xhb.phone.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ExpandableListView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.base.PushActivity;
import com.pellaria.xhb.phone.presenter.AccountPresenter;
import com.pellaria.xhb.phone.presenter.UserPresenter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class UserActivity extends PushActivity {

	@ViewInject(R.id.activity_user_toolbar)
	private Toolbar toolbar;

	@ViewInject(R.id.activity_user_menu)
	private ExpandableListView menuList;

	private UserPresenter presenter;
	// Handles the login and register buttons of the pane on tablets.
	private AccountPresenter accountPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		// Fills the @ViewInject fields from the layout just set; setupViews and bindListeners read
		// toolbar and menuList, which are null until this runs.
		ViewUtils.inject(this);
		init();
		setupViews();
		bindListeners();
	}

	public void init() {
		presenter = new UserPresenter();
		// attach casts its argument to UserActivity, so these presenters work only with this
		// activity type.
		presenter.attach(this);
		accountPresenter = new AccountPresenter();
		accountPresenter.attach(this);
	}

	public void setupViews() {
		setSupportActionBar(toolbar);
		presenter.showMenu();
	}

	public void bindListeners() {
		toolbar.setNavigationOnClickListener(accountPresenter);
		menuList.setOnChildClickListener(presenter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A login or register on another screen shows up in the menu on return.
		presenter.showMenu();
	}

	public AccountPresenter getClickListener() {
		return accountPresenter;
	}

	public UserPresenter getPresenter() {
		return presenter;
	}

	public ExpandableListView getMenuList() {
		return menuList;
	}
}
