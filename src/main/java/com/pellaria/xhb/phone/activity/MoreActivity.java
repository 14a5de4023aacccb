/*
 * Hosts the account screens. An int extra picks register (0), login (1) or manage (20), and that
 * choice sets both the toolbar title and the one fragment placed in the content container. An
 * AccountPresenter handles toolbar navigation and is handed out through two getters that return
 * the same object.
 */
package com.pellaria.xhb.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.base.PushActivity;
import com.pellaria.xhb.phone.fragment.LoginFragment;
import com.pellaria.xhb.phone.fragment.ManageFragment;
import com.pellaria.xhb.phone.fragment.RegisterFragment;
import com.pellaria.xhb.phone.presenter.AccountPresenter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MoreActivity extends PushActivity {

	@ViewInject(R.id.activity_more_toolbar)
	private Toolbar toolbar;

	private AccountPresenter presenter;
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		ViewUtils.inject(this);
		init();
		setupViews();
		// Must follow init, which reads mode.
		addFragmentForMode(savedInstanceState);
		bindListeners();
	}

	private void addFragmentForMode(Bundle savedInstanceState) {
		// On recreation the fragment manager restores the fragments added before. Adding only on a
		// fresh start therefore avoids stacking a second copy.
		if (savedInstanceState == null) {
			// A mode other than 0, 1 or 20 adds no fragment, which leaves the content area empty.
			switch (mode) {
				case 0:
					RegisterFragment registerFragment = new RegisterFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.activity_more_content, registerFragment).commit();
					break;
				case 1:
					LoginFragment loginFragment = new LoginFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.activity_more_content, loginFragment).commit();
					break;
				case 20:
					ManageFragment manageFragment = new ManageFragment();
					getSupportFragmentManager().beginTransaction().add(R.id.activity_more_content, manageFragment).commit();
					break;
			}
		}
	}

	public void init() {
		initPresenter();
		readIntentMode();
	}

	private void readIntentMode() {
		Intent intent = getIntent();
		// An intent without the activityMore extra falls back to 0, the register screen.
		mode = intent.getIntExtra("activityMore", 0);
	}

	private void initPresenter() {
		presenter = new AccountPresenter();
		presenter.attach(this);
	}

	public void setupViews() {
		setToolbarTitle();
	}

	private void setToolbarTitle() {
		// For any other mode the toolbar keeps the title it already had. setSupportActionBar runs
		// after the switch in every case.
		switch (mode) {
			case 0:
				toolbar.setTitle(R.string.register_title);
				break;
			case 1:
				toolbar.setTitle(R.string.login_title);
				break;
			case 20:
				toolbar.setTitle(R.string.manage_title);
				break;
		}
		setSupportActionBar(toolbar);
	}

	public void bindListeners() {
		toolbar.setNavigationOnClickListener(presenter);
	}

	public AccountPresenter getClickListener() {
		return presenter;
	}

	public AccountPresenter getPresenter() {
		return presenter;
	}
}
