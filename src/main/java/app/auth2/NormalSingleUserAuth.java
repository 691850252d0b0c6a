/*
 * Reports the current login state and obtains service tickets for an app. The logged-in user is
 * the name stored under "login_in_new_username" through AccountFacade, with an empty value meaning
 * nobody; clearLoginInfo writes those empty values. Ticket calls go through
 * NormalSingleUserAuthHelper, and a returned "USS" error string is turned into an ErrorManager
 * message and a null ticket. getStData either opens the auto-login screen for the stored user or
 * falls back to the login/register screen, handing the listener over through a static setter
 * before starting the activity.
 */
package app.auth2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import account.storage.AccountFacade;
import app.account.auth.NormalSingleUserAuthHelper;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.login.ui.LgPsLoginCommonActivity;
import com.lenovo.login.ui.LgStartLoginingGameActivity;

public class NormalSingleUserAuth {

	// 1: offline, 2: a user is logged in
	public static int getStatus(Context context){
		int status;
		if (getUsername(context) != null) {
			status = 2;
		} else {
			LogUtil.d("NormalSingleUserAuth", "getStatus offline");
			status = 1;
		}
		return status;
	}
	
	public static String getUsername(Context context) {
		String username = AccountFacade.getInstance().getCommonValue(context, "login_in_new_username");		
		// Both null and "" count as no user, so the blank values written by clearLoginInfo read as
		// logged out.
		if (username == null || "".equalsIgnoreCase(username)) {
			username = null;
		}
		return username;
	}
	
	public static String getUserId(Context context) {
		String username = getUsername(context);
		if(username == null) {
			// Returns an error-code string in place of an id when nobody is logged in, so callers
			// cannot detect this case by checking for null.
			return "USS-0x0202";
		}
		
		return AccountFacade.getInstance().getUserValue(context, "Userid",username);
	}
	
	public static void clearLoginInfo(Context context) {
		AccountFacade.getInstance().setCommonValue(context, "login_in_new_username","");
		AccountFacade.getInstance().setCommonValue(context, "login_in_username_from","");
	}

	public static String authenticate(Context context, String appid,
                                      boolean renewSt) {
		return authenticateWithParams(context, appid, getUsername(context),
				null, renewSt, null, null);
	}
	
	public static String authenticateWithParams(Context context, String appId,
                                                String username, String paramOpt, boolean renewSt,
                                                String paramService, String paramLpsAuthType) {
		String st = null;
		String error = null;
		// renewSt asks the helper for a fresh ticket; otherwise the helper's getSt is used.
		if(renewSt) {
			st = NormalSingleUserAuthHelper.requestNewSt(context, appId, username, paramOpt, paramService, paramLpsAuthType);
		} else {
			st = NormalSingleUserAuthHelper.getSt(context, appId, username, paramOpt, paramService, paramLpsAuthType);
		}
		
		// A result beginning with "USS" in any case is treated as an error code, not a ticket.
		if(!TextUtils.isEmpty(st) && st.substring(0,3).equalsIgnoreCase("USS")) {
			// "USS-0701" is handed back to the caller unchanged
			if(!st.startsWith("USS-0701")){
				// Drops the first five characters: "USS-0101" becomes "101", which ErrorManager
				// maps to its error4 text; st is then set to null.
				error = st.substring(5);			
				ErrorManager.getInstance().loadErrorMessage(error,context);
				st = null;
			}
		} else {
			// Success and empty results both reload the message with "", which ErrorManager's
			// final branch handles.
			ErrorManager.getInstance().loadErrorMessage("",context);
		}
		
		return st;
	}
	
	public static void getStData(Context context,String appId,OnAuthenListener listener,boolean canUseThirdParty, Bundle data) {
		LogUtil.i("fastonekey","--NormalSingleUserAuth  getStDataEx----");
		final String source = AccountFacade.getInstance().getCommonValue(context, "login_in_username_from");
        // A user whose stored login source is the apk marker goes to the login screen even though
        // a name is stored.
        boolean isOpen = (source != null && source.equalsIgnoreCase("login_in_username_from_apk"));
		String name = getUsername(context);
		if(name != null && !isOpen) {
			// The listener is set statically before the activity starts so the new screen can
			// report back through it.
			LgStartLoginingGameActivity.setCallback(listener);
			Intent intent = new Intent(context, LgStartLoginingGameActivity.class);
			intent.putExtra("rid",appId);
			intent.putExtra("username",name);
			Bundle bundle = new Bundle();
			bundle.putInt("startgametype",4);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} else {
			LogUtil.i("fastonekey","--NormalSingleUserAuth getStDataEx showLoginRegisterDialog----");
			showLoginRegisterDialog(context, appId, listener, data);
		}
	}
	
	public static void showLoginRegisterDialog(Context context,String appId,OnAuthenListener listener,Bundle params){
		// Only appId goes into the intent; the listener travels through the static setter.
		LgPsLoginCommonActivity.setCallback(listener);
		Intent intent = new Intent(context, LgPsLoginCommonActivity.class);
		intent.putExtra("rid", appId); 
		context.startActivity(intent);
	}

}
