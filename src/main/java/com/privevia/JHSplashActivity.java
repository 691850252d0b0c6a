package com.privevia;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.calvevia.xieyi.FirstActivityBase;
import com.garrelio.cqsy3002.R;

/**
 * Launcher splash: after the privacy consent it shows the splash image, then calls
 * onJHSplashFinish() and finishes itself.
 */
public class JHSplashActivity extends FirstActivityBase {

    private static final long SPLASH_TIME = 2000;

    @Override
    protected void onPrivacyAgreed() {
        ImageView splash = new ImageView(this);
        splash.setBackgroundColor(Color.BLACK);
        splash.setImageResource(R.drawable.loading);
        setContentView(splash);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onJHSplashFinish();
                finish();
            }
        }, SPLASH_TIME);
    }

    /**
     * Called when the splash ends; subclasses open the game from here.
     */
    public void onJHSplashFinish() {
    }
}
