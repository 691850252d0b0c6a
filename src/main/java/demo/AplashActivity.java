/*
 * Splash screen that starts MainActivity once the JHSplashActivity base calls onJHSplashFinish.
 */
package demo;

import android.content.Intent;

import com.privevia.JHSplashActivity;

public class AplashActivity extends JHSplashActivity {
    @Override
    public void onJHSplashFinish() {
        startActivity(new Intent(this, MainActivity.class));
    }
}
