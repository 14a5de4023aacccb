/*
 * Base activity with a click sound: playSound does nothing while AppConfig.soundPool is null, and
 * otherwise plays AppConfig.soundId once at full volume.
 */
package com.pellaria.xhb.phone.activity.base;

import android.support.v7.app.AppCompatActivity;

import com.pellaria.xhb.phone.config.AppConfig;

//活动基类
public class BaseActivity extends AppCompatActivity {

    //播放点击音效
    public void playSound() {
        if (AppConfig.soundPool != null) {
            AppConfig.soundPool.play(AppConfig.soundId, 1, 1, 0, 0, 1);
        }
    }
}
