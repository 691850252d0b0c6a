/*
 * Turns an authentication error code into a localized message and keeps it in one shared instance
 * for later reads. loadErrorMessage picks a string resource by comparing the code against a fixed
 * list and stores its text in message. setError stores caller-supplied text directly, and
 * getMessage returns whichever was written last. All three are synchronized on the singleton.
 */
package app.auth2;

import android.content.Context;
import android.content.res.Resources;

import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;

public class ErrorManager {

	/**
	 * Created lazily by getInstance; the class-level lock keeps two threads from each creating
	 * one.
	 */
	public static ErrorManager instance;
	/**
	 * Last error text written by setError or loadErrorMessage; null until one of them runs.
	 */
	public String message;	

	public static synchronized ErrorManager getInstance() {
		if (instance == null) {
			instance = new ErrorManager();
		}

		return instance;
	}

	public synchronized void setError(String errorCode, String errorMsg) {
		LogUtil.d("ErrorManager", "Error code = " + errorCode + ";Error message = " + errorMsg);
		// Only the text is kept; errorCode is just logged.
		this.message = errorMsg;
	}

	public synchronized String getMessage() {
		return message;
	}

	public synchronized void loadErrorMessage(String errorCode, Context context) {
		String packageName;
		Resources r;
		// If the context cannot supply its package name or resources, message keeps its previous
		// value.
		try {
			packageName = context.getPackageName();
			r = context.getResources();	
		} catch(Exception e) {
			e.printStackTrace();
			return;
		}
		int resId = -1;
		// errorCode must be non-null. Codes are the numeric part left by NormalSingleUserAuth,
		// e.g. "USS-0101" arrives as "101".
		if(errorCode.equalsIgnoreCase("-1")) {
			resId = r.getIdentifier(packageName +":string/com_lenovo_lg_psauthen_error1", null, null);
		} else if(errorCode.equalsIgnoreCase("101")) {
			resId = r.getIdentifier(packageName +":string/com_lenovo_lg_psauthen_error4", null, null);
		} else if(errorCode.equalsIgnoreCase("100") ||
				  errorCode.equalsIgnoreCase("103") ||
				  errorCode.equalsIgnoreCase("135")) {
			resId = r.getIdentifier(packageName +":string/com_lenovo_lg_psauthen_error3", null, null);
		} else if(errorCode.equalsIgnoreCase("105")) {
			resId = r.getIdentifier(packageName +":string/com_lenovo_lg_psauthen_error5", null, null);
		} else if(errorCode.equalsIgnoreCase("111")) {
			resId = r.getIdentifier(packageName +":string/com_lenovo_lg_psauthen_error6", null, null);
		} else if(errorCode.equalsIgnoreCase("151")){
			resId = r.getIdentifier(packageName +":string/com_lenovo_lg_psauthen_error7", null, null);
		} else if(errorCode.equalsIgnoreCase("200")) {
			resId = r.getIdentifier(packageName +":string/com_lenovo_lg_psauthen_error8", null, null);	
		} else if(errorCode.equalsIgnoreCase("202")) {
			resId = r.getIdentifier(packageName +":string/com_lenovo_lg_psauthen_error2", null, null);		
		} else if(errorCode.equalsIgnoreCase("204")) {
			resId = ResourceProxy.getIdentifier(context, "string", "psauthen_error10");
		} else if(errorCode.equalsIgnoreCase("999")){
			resId = ResourceProxy.getIdentifier(context, "string", "psauthen_text20");
		} else if(errorCode.equalsIgnoreCase("120")) {
			resId = ResourceProxy.getIdentifier(context, "string", "tgt_error");
		} else if(errorCode.equalsIgnoreCase("104")) {
			resId = ResourceProxy.getResource(context, "string", "com_lenovo_lg_error_uss_0104");
		} else {
			// Unlisted codes, including the empty string NormalSingleUserAuth passes on success,
			// get the same text as "200".
			resId = r.getIdentifier(packageName +":string/com_lenovo_lg_psauthen_error8", null, null);	
		}
		
		// Every branch assigns resId, so the fallback text is used only when a lookup itself
		// returns -1.
		if (resId != -1) {
			message = r.getString(resId);		
		} else {
			message = "unknown error";
		}
	}

}
