/*
 * Runs the downloads screen. A DownPresenter fills the expandable list and handles toolbar
 * navigation, the remind button and child clicks, while the activity shows the count of unfinished
 * downloads and the storage gauge. The same three refresh steps run in setupViews and again in
 * every onResume, so the count, list and storage figures are rebuilt whenever the screen returns
 * to the front.
 */
package com.pellaria.xhb.phone.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.base.PushActivity;
import com.pellaria.xhb.phone.presenter.DownPresenter;
import com.pellaria.xhb.phone.service.DownloadService;
import com.pellaria.xhb.phone.util2.AppUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class DownActivity extends PushActivity {

	@ViewInject(R.id.activity_down_toolbar)
	private Toolbar toolbar;

	@ViewInject(R.id.activity_down_remind)
	private Button remindButton;

	@ViewInject(R.id.activity_down_list)
	private ExpandableListView expandableList;

	@ViewInject(R.id.activity_down_progress)
	private ProgressBar progressBar;

	@ViewInject(R.id.activity_down_text)
	private TextView statusText;

	private DownPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down);
		ViewUtils.inject(this);
		// The presenter is created before setupViews and bindListeners, because both use it.
		init();
		setupViews();
		bindListeners();
	}

	public void init() {
		initPresenter();
	}

	private void initPresenter() {
		presenter = new DownPresenter();
		presenter.attach(this);
	}

	public void setupViews() {
		setupToolbar();
		updateRemindText();
		loadItems();
		showProgress();
	}

	private void showProgress() {
		AppUtils.showStorageSpace(progressBar, statusText, this);
	}

	private void loadItems() {
		presenter.loadDownloads();
	}

	private void updateRemindText() {
		// The button text formats the down_remind string with the size of DownloadService's
		// unfinished list. For example, three pending items give that string with 3 filled in.
		remindButton.setText(getString(R.string.down_remind, DownloadService.getInstance(this).getUnfinishedList().size()));
	}

	private void setupToolbar() {
		setSupportActionBar(toolbar);
	}

	public void bindListeners() {
		toolbar.setNavigationOnClickListener(presenter);
		remindButton.setOnClickListener(presenter);
		expandableList.setOnChildClickListener(presenter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Android calls onResume right after onCreate too, so on first launch these three steps
		// run twice. On later returns they pick up downloads that finished or were added
		// elsewhere.
		updateRemindText();
		loadItems();
		showProgress();
	}

	public ExpandableListView getExpandableList() {
		return expandableList;
	}
}
