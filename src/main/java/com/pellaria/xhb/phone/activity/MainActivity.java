/*
 * Builds the home screen: a tabbed ViewPager over two lists of fragments and titles that start
 * empty, a toolbar whose user icon reflects the member level, and a back key that opens an exit
 * dialog instead of closing. A MainPresenter is the callback for the category fetch, the toolbar
 * menu and list item clicks. The presenter and the fetch reach the pager, its adapter and both
 * lists through the getters. The fetch is started in init, before the pager adapter exists.
 */
package com.pellaria.xhb.phone.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.AdapterView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.base.PushActivity;
import com.pellaria.xhb.phone.adapter.ContentPagerAdapter;
import com.pellaria.xhb.phone.app.XHBApp;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.presenter.MainPresenter;
import com.pellaria.xhb.phone.util.ApiClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends PushActivity {

	@ViewInject(R.id.activity_main_toolbar)
	private Toolbar toolbar;

	@ViewInject(R.id.activity_main_tabs)
	private TabLayout tabLayout;

	@ViewInject(R.id.activity_main_viewpager)
	private ViewPager viewPager;

	private MainPresenter presenter;
	private List<Fragment> fragments;
	private List<String> titles;

	private ContentPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(XHBApp.getInstance());
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		init();
		setupViews();
		bindListeners();
	}

	public void init() {
		initLists();
		initPresenter();
		// The fetch starts here, before setupViews gives viewPager its adapter.
		requestCategories();
	}

	public void requestCategories() {
		ApiClient.fetchCategories(presenter, viewPager, this, presenter);
	}

	private void initPresenter() {
		presenter = new MainPresenter();
		presenter.attach(this);
	}

	private void initLists() {
		//Fragment Lists
		fragments = new ArrayList<>();
		//Title Lists
		titles = new ArrayList<>();
	}

	public void setupViews() {
		setupToolbar();
		setupPager();
	}

	private void setupPager() {
		//ViewPager
		pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), fragments, titles);
		viewPager.setAdapter(pagerAdapter);
		//TabLayout
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setupWithViewPager(viewPager);
	}

	private void setupToolbar() {
		setSupportActionBar(toolbar);
		// setSupportActionBar has just been called, so getSupportActionBar is non-null here. The
		// home screen shows no up arrow.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_toolbar_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only the exact string "1" selects the member icon. Any other value, null included, shows
		// the plain user icon.
		if (TextUtils.equals(AppConfig.vipLevel, "1")) {
			menu.findItem(R.id.toolbar_main_user).setIcon(R.mipmap.toolbar_main_member);
		} else {
			menu.findItem(R.id.toolbar_main_user).setIcon(R.mipmap.toolbar_main_user);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	public void bindListeners() {
		toolbar.setOnMenuItemClickListener(presenter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so the activity does not finish directly. Every other key
		// goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			presenter.showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Invalidating makes Android call onPrepareOptionsMenu again, so the icon follows a
		// vipLevel change made while another screen was in front.
		invalidateOptionsMenu();
	}

	public AdapterView.OnItemClickListener getItemClickListener() {
		// The presenter doubles as the list item click listener handed out to other code.
		return presenter;
	}

	public MainPresenter getPresenter() {
		return presenter;
	}

	public List<Fragment> getFragments() {
		return fragments;
	}

	public List<String> getTitles() {
		return titles;
	}

	public ContentPagerAdapter getPagerAdapter() {
		return pagerAdapter;
	}
}
