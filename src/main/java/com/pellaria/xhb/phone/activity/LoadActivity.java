/*
 * Shows the live download list. A DownloadListAdapter is built over the DownloadManager that
 * DownloadService.getInstance returns, and the storage gauge is drawn alongside it. The
 * LoadPresenter handles only the toolbar back button. The adapter is refreshed on every resume,
 * and when the screen is destroyed the same manager is asked to refresh its states.
 */
package com.pellaria.xhb.phone.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.base.PushActivity;
import com.pellaria.xhb.phone.adapter.DownloadListAdapter;
import com.pellaria.xhb.phone.presenter.LoadPresenter;
import com.pellaria.xhb.phone.service.DownloadService;
import com.pellaria.xhb.phone.util.DownloadManager;
import com.pellaria.xhb.phone.util2.AppUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class LoadActivity extends PushActivity {

	@ViewInject(R.id.activity_load_toolbar)
	private Toolbar toolbar;

	@ViewInject(R.id.activity_load_list)
	private RecyclerView recyclerView;

	@ViewInject(R.id.activity_load_progress)
	private ProgressBar progressBar;

	@ViewInject(R.id.activity_load_text)
	private TextView statusText;

	private LoadPresenter presenter;
	private DownloadListAdapter adapter;
	private DownloadManager downloadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		ViewUtils.inject(this);
		init();
		setupViews();
		bindListeners();
	}

	public void init() {
		initPresenter();
	}

	private void initPresenter() {
		presenter = new LoadPresenter();
		presenter.attach(this);
	}

	public void setupViews() {
		setupToolbar();
		setupList();
		showProgress();
	}

	private void showProgress() {
		AppUtils.showStorageSpace(progressBar, statusText, this);
	}

	private void setupList() {
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		// The manager is kept in a field so that onDestroy can reach the same instance the adapter
		// was built on.
		downloadManager = DownloadService.getInstance(this);
		adapter = new DownloadListAdapter(this, downloadManager);
		recyclerView.setAdapter(adapter);
	}

	private void setupToolbar() {
		setSupportActionBar(toolbar);
	}

	public void bindListeners() {
		toolbar.setNavigationOnClickListener(presenter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter is set in setupList during onCreate, which always runs before onResume, so it is
		// non-null here.
		adapter.refresh();
	}

	@Override
	protected void onDestroy() {
		// Both fields are set only in setupList, and the check skips the call if either is still
		// null. refreshStates runs before super.onDestroy.
		if (adapter != null && downloadManager != null) {
			downloadManager.refreshStates();
		}
		super.onDestroy();
	}
}
