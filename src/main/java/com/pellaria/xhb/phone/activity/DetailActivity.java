/*
 * Shows the detail screen for one video. After layout injection it creates a DetailPresenter and
 * starts the detail fetch for AppConfig.bannerLink, with that presenter as the callback. It then
 * installs the toolbar and routes toolbar navigation and menu clicks to the presenter. The
 * presenter reaches the header, image and list views through the public getters. On restart the
 * list adapter is refreshed only when the member level changed while the screen was away.
 */
package com.pellaria.xhb.phone.activity;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.ImageView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.base.PushActivity;
import com.pellaria.xhb.phone.adapter.DetailSetAdapter;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.presenter.DetailPresenter;
import com.pellaria.xhb.phone.util.ApiClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class DetailActivity extends PushActivity {

	@ViewInject(R.id.activity_detail_toolbar)
	private Toolbar toolbar;

	@ViewInject(R.id.activity_detail_collapsing)
	private CollapsingToolbarLayout collapsingToolbar;

	@ViewInject(R.id.activity_detail_image)
	private ImageView imageView;

	@ViewInject(R.id.activity_detail_list)
	private RecyclerView recyclerView;

	private DetailPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// Fields marked with ViewInject are filled here, so every later step that touches the
		// toolbar or the other views must come after this call.
		ViewUtils.inject(this);
		init();
		setupViews();
		bindListeners();
	}

	public void init() {
		// The presenter is created first because loadDetail hands it to fetchVideoDetail as the
		// callback. Swapping the two calls would pass null.
		initPresenter();
		loadDetail();
	}

	private void loadDetail() {
		ApiClient.fetchVideoDetail(AppConfig.bannerLink, presenter, this);
	}

	private void initPresenter() {
		presenter = new DetailPresenter();
		presenter.attach(this);
	}

	public void setupViews() {
		setSupportToolbar();
	}

	private void setSupportToolbar() {
		setSupportActionBar(toolbar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_toolbar_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void bindListeners() {
		// The same DetailPresenter handles both navigation and menu clicks, so initPresenter must
		// have run already.
		toolbar.setNavigationOnClickListener(presenter);
		toolbar.setOnMenuItemClickListener(presenter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The adapter is read back from the list rather than kept in a field. It stays null until
		// something outside this class sets it, and then there is nothing to refresh.
		DetailSetAdapter detailSetAdapter = (DetailSetAdapter) recyclerView.getAdapter();
		if (detailSetAdapter == null) return;
		// TextUtils.equals is null-safe. For example, lastVipLevel "0" and vipLevel "1" trigger
		// one refresh and store "1", so the next restart with no change skips it.
		if (!TextUtils.equals(AppConfig.vipLevel, AppConfig.lastVipLevel)) {
			detailSetAdapter.refresh();
			AppConfig.lastVipLevel = AppConfig.vipLevel;
		}
	}

	public CollapsingToolbarLayout getCollapsingToolbarLayout() {
		return collapsingToolbar;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}
}
