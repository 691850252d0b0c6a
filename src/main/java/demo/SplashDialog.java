package demo;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garrelio.cqsy3002.R;

/**
 * Loading screen shown over the game until JS hides it: background, logo, and a line with the
 * current tip and the loading percent.
 */
public class SplashDialog extends Dialog {

    private final View layout;
    private final View loadingLayout;
    private final TextView tipsView;
    private String[] tips = new String[0];
    private int percent;

    public SplashDialog(Context context) {
        super(context, R.style.Splash);
        setContentView(R.layout.splash_dialog_ninthpalace);
        setCancelable(false);
        layout = findViewById(R.id.layout);
        loadingLayout = findViewById(R.id.loading_layout);
        tipsView = findViewById(R.id.tipsView);
        updateText();
    }

    public void dismissSplash() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void setFontColor(int color) {
        tipsView.setTextColor(color);
    }

    public void setTips(String[] tips) {
        this.tips = tips;
        updateText();
    }

    public void setBackgroundColor(int color) {
        layout.setBackgroundColor(color);
    }

    public void setPercent(int percent) {
        this.percent = percent;
        updateText();
    }

    public void showTextInfo(boolean show) {
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The tips advance with the loading percent, so each part of the load shows its own tip.
     */
    private void updateText() {
        String tip = "";
        if (tips.length > 0) {
            tip = tips[Math.max(0, Math.min(tips.length - 1, percent * tips.length / 100))] + "  ";
        }
        tipsView.setText(tip + percent + "%");
    }
}
