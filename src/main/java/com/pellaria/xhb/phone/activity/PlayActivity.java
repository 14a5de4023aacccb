/*
 * Plays one video in a Vitamio VideoView: either an episode fetched by id, or local paths given in
 * the intent. A PlayPresenter is the single listener for player events, the control buttons, the
 * seek bar and the two text toggles. It drives the loading, buffering and control views through
 * the getters. Taps on the screen go through a GestureDetector that toggles the controls.
 * Lifecycle calls are forwarded to the presenter: pause, restore the position on restart, and
 * release on destroy.
 */
package com.pellaria.xhb.phone.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.base.BaseActivity;
import com.pellaria.xhb.phone.presenter.PlayPresenter;
import com.pellaria.xhb.phone.util.ApiClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.vov.vitamio.widget.VideoView;

public class PlayActivity extends BaseActivity {

	@ViewInject(R.id.activity_play_view)
	private VideoView videoView;

	@ViewInject(R.id.play_load_desc)
	private LinearLayout loadDesc;

	@ViewInject(R.id.play_load_progress)
	private ImageView loadProgress;

	@ViewInject(R.id.play_load_speed)
	private TextView loadSpeed;

	@ViewInject(R.id.play_load_rate)
	private TextView loadRate;

	@ViewInject(R.id.play_wait_progress)
	private ImageView waitProgress;

	@ViewInject(R.id.play_control_bar)
	private LinearLayout controlBar;

	@ViewInject(R.id.play_control_start)
	private ImageButton playButton;

	@ViewInject(R.id.play_control_seekbar)
	private SeekBar seekBar;

	@ViewInject(R.id.play_control_time)
	private TextView timeText;

	@ViewInject(R.id.play_control_language)
	private TextView languageText;

	@ViewInject(R.id.play_control_another)
	private TextView anotherText;

	private PlayPresenter presenter;
	private GestureDetector gestureDetector;

	private String episodeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		ViewUtils.inject(this);
		// init runs before showLoading and bindListeners, because both use the presenter.
		init();
		showLoading();
		bindListeners();
	}

	public void init() {
		initPresenter();
		// The video view listeners are attached before loadSource, so a source started there
		// already reports to the presenter.
		initVideoView();
		initGesture();
		loadSource();
	}

	private void loadSource() {
		Intent mIntent = getIntent();
		// An activityPlay extra means an online episode. The id is fetched through ApiClient with
		// the presenter as the callback.
		if (mIntent.hasExtra("activityPlay")) {
			episodeId = mIntent.getStringExtra("activityPlay");
			Log.i("TAG", "episodeId-1->" + episodeId);
			ApiClient.fetchEpisode(episodeId, presenter, this);
		} else {
			// Without that extra, the activityNative string array is passed on as it is. It is
			// null if that extra is missing too.
			String[] url = mIntent.getStringArrayExtra("activityNative");
			presenter.playLocalFile(url);
		}
	}

	private void initGesture() {
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				presenter.toggleControls();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				presenter.toggleControls();
				return true;
			}
		});
	}

	private void initVideoView() {
		videoView.requestFocus();
		videoView.setVideoChroma(0);
		// The presenter receives prepared, info, buffering, completion and error events, so it
		// must exist before this point. initPresenter runs first in init.
		videoView.setOnPreparedListener(presenter);
		videoView.setOnInfoListener(presenter);
		videoView.setOnBufferingUpdateListener(presenter);
		videoView.setOnCompletionListener(presenter);
		videoView.setOnErrorListener(presenter);
	}

	private void initPresenter() {
		presenter = new PlayPresenter();
		presenter.attach(this);
		// Translucent status needs API 19, and setSplitTrack exists only from API 21, hence the
		// two separate version checks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			seekBar.setSplitTrack(false);
		}
	}

	public void showLoading() {
		presenter.showLoading();
	}

	public void bindListeners() {
		playButton.setOnClickListener(presenter);
		languageText.setOnClickListener(presenter);
		anotherText.setOnClickListener(presenter);
		seekBar.setOnSeekBarChangeListener(presenter);
	}

	@Override
	protected void onPause() {
		// The presenter acts before super.onPause, while the activity is still in its running
		// state.
		presenter.onPause();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart only follows onStop, so a position is restored when the user comes back, not
		// on first start.
		presenter.restorePosition();
	}

	@Override
	protected void onDestroy() {
		presenter.release();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// && binds tighter than ||, so the default handler runs only when the detector is missing
		// or does not consume the event.
		return gestureDetector != null && gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	public VideoView getVideoView() {
		return videoView;
	}

	public LinearLayout getLoadDesc() {
		return loadDesc;
	}

	public ImageView getLoadProgress() {
		return loadProgress;
	}

	public TextView getLoadSpeed() {
		return loadSpeed;
	}

	public TextView getLoadRate() {
		return loadRate;
	}

	public ImageView getWaitProgress() {
		return waitProgress;
	}

	public LinearLayout getControlBar() {
		return controlBar;
	}

	public ImageButton getPlayButton() {
		return playButton;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	public TextView getTimeText() {
		return timeText;
	}

	public TextView getLanguageText() {
		return languageText;
	}

	public TextView getAnotherText() {
		return anotherText;
	}
}
