/*
 * Logs out on the legacy or SDK path on a pool thread, then posts LogoutCompleteRunnable to the
 * main looper. The listener's success callback therefore runs on the main thread once either
 * logout call returns.
 */
package app.floatball;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import app.auth.AuthFacade;
import app.auth2.LenovoAuth;

public class LogoutTask implements Runnable {
	public final OnAuthenListener listener;
	public final Context context;

	public LogoutTask(AccountAuthHelper helper, Context context, OnAuthenListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void run() {
		if(AuthFacade.isLegacyDevice) {
			LenovoAuth.logout(context);

		}  else {
			LenovoIDApi.setLogout(context);
		}

		new Handler(Looper.getMainLooper()).post(new LogoutCompleteRunnable(this));
	}
}
