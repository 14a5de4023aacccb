/*
 * Runs the payment screen. The PayPresenter loads a QR code, hides the plan buttons at start and
 * handles clicks on the month and year buttons, reaching all four views through the getters. On
 * restart the presenter runs a check, and on destroy its requests are cancelled before the
 * activity is torn down.
 */
package com.pellaria.xhb.phone.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.base.PushActivity;
import com.pellaria.xhb.phone.presenter.PayPresenter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PayActivity extends PushActivity {

	@ViewInject(R.id.activity_pay_buttons)
	private RelativeLayout buttonsContainer;

	@ViewInject(R.id.activity_pay_month)
	private Button monthButton;

	@ViewInject(R.id.activity_pay_year)
	private Button yearButton;

	@ViewInject(R.id.activity_pay_qrcode)
	private ImageView qrCodeView;

	private PayPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		ViewUtils.inject(this);
		init();
		setupViews();
		bindListeners();
	}

	public void init() {
		initPresenter();
		// The QR request starts in init, before setupViews hides the buttons, so the presenter
		// must already hold this activity from attach.
		requestQrCode();
	}

	private void requestQrCode() {
		presenter.loadQrCode();
	}

	private void initPresenter() {
		presenter = new PayPresenter();
		presenter.attach(this);
	}

	public void setupViews() {
		presenter.hidePlanButtons();
	}

	public void bindListeners() {
		monthButton.setOnClickListener(presenter);
		yearButton.setOnClickListener(presenter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		presenter.onResumeCheck();
	}

	@Override
	protected void onDestroy() {
		// Requests are cancelled while the views still exist, ahead of the framework teardown in
		// super.onDestroy.
		presenter.cancelRequests();
		super.onDestroy();
	}

	public RelativeLayout getButtonsContainer() {
		return buttonsContainer;
	}

	public Button getMonthButton() {
		return monthButton;
	}

	public Button getYearButton() {
		return yearButton;
	}

	public ImageView getQrCodeView() {
		return qrCodeView;
	}

	public PayPresenter getClickListener() {
		return presenter;
	}

	public PayPresenter getPresenter() {
		return presenter;
	}
}
