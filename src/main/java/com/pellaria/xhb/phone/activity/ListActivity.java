/*
 * Lists the series of one detail body passed in through the launching intent. It uses a
 * DetailSetAdapter with AppConfig.columnCount columns and the ListPresenter as its listener. The
 * presenter also takes toolbar navigation and menu clicks, is asked to refresh on every resume,
 * and reaches the adapter through getAdapter.
 */
package com.pellaria.xhb.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.base.PushActivity;
import com.pellaria.xhb.phone.adapter.DetailSetAdapter;
import com.pellaria.xhb.phone.bean.DetailBody;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.presenter.ListPresenter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ListActivity extends PushActivity {

	@ViewInject(R.id.activity_list_toolbar)
	private Toolbar toolbar;

	@ViewInject(R.id.activity_list_list)
	private RecyclerView recyclerView;

	private ListPresenter presenter;

	private DetailBody detailBody;
	private DetailSetAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		ViewUtils.inject(this);
		init();
		setupViews();
		bindListeners();
	}

	public void init() {
		// The presenter must exist before setupList and bindListeners pass it on.
		initPresenter();
		readIntent();
	}

	private void readIntent() {
		Intent intent = getIntent();
		// The extra under the key activityList is cast to DetailBody. If it is absent the field
		// stays null and setupList builds nothing.
		detailBody = (DetailBody) intent.getSerializableExtra("activityList");
	}

	private void initPresenter() {
		presenter = new ListPresenter();
		presenter.attach(this);
	}

	public void setupViews() {
		setupToolbar();
		setupList();
	}

	private void setupList() {
		// With no detail body the list gets neither a layout manager nor an adapter, and
		// getAdapter keeps returning null.
		if (detailBody == null) return;
		//RecyclerView
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		adapter = new DetailSetAdapter(this, detailBody.getSeries(), AppConfig.columnCount, true, presenter);
		recyclerView.setAdapter(adapter);
	}

	private void setupToolbar() {
		setSupportActionBar(toolbar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_toolbar_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void bindListeners() {
		toolbar.setNavigationOnClickListener(presenter);
		toolbar.setOnMenuItemClickListener(presenter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the presenter refreshes once on launch and again each
		// time the screen comes back.
		presenter.refresh();
	}

	public DetailSetAdapter getAdapter() {
		return adapter;
	}
}
