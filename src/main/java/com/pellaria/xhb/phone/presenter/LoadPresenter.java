/*
 * Handles the load screen's clicks: any clicked view plays the activity's sound and then goes
 * back, as the back button does.
 */
package com.pellaria.xhb.phone.presenter;

import android.view.View;

import com.pellaria.xhb.phone.activity.LoadActivity;
import com.pellaria.xhb.phone.activity.base.BaseActivity;

public class LoadPresenter implements View.OnClickListener {

    private LoadActivity activity;

    public void attach(BaseActivity activity) {
        this.activity = (LoadActivity) activity;
    }

    @Override
    public void onClick(View v) {
        activity.playSound();
        activity.onBackPressed();
    }
}
