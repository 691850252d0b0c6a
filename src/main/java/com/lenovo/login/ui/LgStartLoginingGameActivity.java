/*
 * Shows a loading screen with animated dots while it signs a user in by the route chosen through
 * the "startgametype" extra. It then hands the resulting service ticket to a static listener, or
 * moves on to a login or error screen. onCreate fills the fields in init and then calls
 * processLogin. processLogin sends type 1 to a password login on a plain thread, types 2 and 3 to
 * AsyncTasks, and types 4 and 5 to getLoggedStTask. Each ticket request first asks for the PAY_RID
 * ticket and drops that result, then asks for the mRid ticket, which is the one used. The static
 * callback is passed to the next screen through its setCallback, or is called once on success and
 * then cleared.
 */
package com.lenovo.login.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.game.listener.OnAuthenListener;
import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.Utility;

import app.cache.Priority;
import app.cache.TaskExecutor;
import app.auth2.AccountUtil;
import app.auth2.ErrorManager;
import app.auth2.NormalSingleUserAuth;
import app.account.auth.NormalSingleUserAuthHelper;
import app.auth2.RetryTracker;
import account.storage.AccountFacade;
import app.registration.LoginResult;

@SuppressLint("NewApi")
public class LgStartLoginingGameActivity extends Activity{

	public static final String TAG = "fastonekey";
	
	/**
	 * Static, so it is shared by every instance of this screen. setCallback must fill it before
	 * the activity starts, because finishLogin and the screen-switch methods read it.
	 */
	public static OnAuthenListener callback = null;
	
	public Handler mhandler;
	/**
	 * Message code that the handler built in onCreate reacts to by growing the dot text by one
	 * character.
	 */
	public static final int TIMER_MSG = 1;
	
	public RegistAndLoginTask registTask;
	public FindPassWordAndGetStTask mFindPwSt;
	public static final String OLD_REALMID = "lenovoid:realm";
	public static final String GAME_APPID = "lenovo.open.appid";
	public static final String PAY_RID = "cashier.example";
	/**
	 * Replaced in init by the "startgametype" extra; processLogin acts on 1 to 5 and does nothing
	 * for any other value.
	 */
	public int mStartGameType = 1;
	public static final long ONEKEY_TIMEOUT = 45L;
	
	public String mRid;
	public String mCallAppName;
	public String mUserName;
	public String mPassword;
	public String mVerifyCode;

	public String childChannel;
	
	public boolean mbgetstfromapk = false; //是否从单点登陆平台获取st数据
	
    /**
     * Reads the "lenovo.open.appid" meta-data and falls back to "lenovoid:realm" when it is empty.
     * It throws a RuntimeException when both are empty, so a caller gets either a non-empty id or
     * an exception.
     */
    public static String getAppID(Context context){
		String lsf_appid = Utility.getLenovoMetaData(GAME_APPID,context);
		if (TextUtils.isEmpty(lsf_appid)){
		 
			lsf_appid = Utility.getLenovoMetaData(OLD_REALMID,context);
			if (TextUtils.isEmpty(lsf_appid)){
				throw new RuntimeException("cannot get appid in LenovoGameApi!");
			}
		}
		return lsf_appid;
    }
	

	/**
	 * Runs on the shared TaskExecutor at HIGH priority, so the ticket requests stay off the UI
	 * thread; any screen change is posted back with runOnUiThread.
	 */
	private void getLoggedStTask(final int mType) {
		
		TaskExecutor.getInstance().execute(Priority.HIGH, new Runnable() {
			
			@Override
			public void run() {
				String loginSt = null;
				LogUtil.d("get GetLoggedStTask started");
				LogUtil.d("GameLogin","--setup6--AsyncTask.GetLoggedStTask--");
				if(mRid == null || mType != 4) {
					// Only a saved user (type 4) with a rid can get its ticket here: the login form takes over.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startCommonLoginActivity(false);
						}
					});
					return;
				}
				
				// The result of this PAY_RID request is dropped; only the mRid ticket from the
				// next call decides success.
				NormalSingleUserAuth.authenticateWithParams(LgStartLoginingGameActivity.this, 
						PAY_RID, mUserName, mCallAppName, true, appPackageName, appSign);
				loginSt = NormalSingleUserAuth.authenticateWithParams(LgStartLoginingGameActivity.this,
						mRid, mUserName, mCallAppName, true, appPackageName, appSign);
				LogUtil.d("get GetLoggedStTask st="+(loginSt != null));
				LogUtil.d("GameLogin","--setup6--NormalSingleUserAuth.getStData:--"+(loginSt != null));

				// Carries the ticket, which may be null, and the type to the UI thread, where the
				// outcome is handled.
				doGetLoggedStTask(loginSt, mType);
			
			}
		});
		
	}
	
	
	/**
	 * A non-empty ticket notifies the auth helper, adds the user to the account history and ends
	 * with success. Otherwise it opens the error screen with the same type, so a retry there can
	 * repeat this route.
	 */
	private void doGetLoggedStTask(final String loginSt,final int mType){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.d("get GetLoggedStTask mType="+mType+"==loginSt="+(loginSt != null));
				LogUtil.d("GameLogin","--setup7--AsyncTask.GetLoggedStTask.onPostExecute:--mType:"+mType+"--loginSt:"+(loginSt != null));
				if (!TextUtils.isEmpty(loginSt)){
					NormalSingleUserAuthHelper.callbackResult(LgStartLoginingGameActivity.this, mUserName);
					AccountFacade.getInstance().recordHistory(LgStartLoginingGameActivity.this, mUserName);				
					finishLogin(true, loginSt);
				} else {
					startGameErrorActivity(mType);
				}
			}
		});
		
	}
	
	


	/**
	 * Success rotates the stored names: a non-empty "login_in_new_username" moves to
	 * "login_in_old_username" before the current user is written. For example, a stored "a"
	 * followed by a login as "b" leaves old = "a" and new = "b". Failure opens the common login
	 * form instead.
	 */
	private void finishLogin(boolean bsuccess, String loginSt) {
		
		LogUtil.d(TAG,"finishLogin bsuccess  ="+bsuccess);
		if(bsuccess){
			String oldusername = AccountFacade.getInstance().getCommonValue(this,
					"login_in_new_username");

			if(oldusername != null && !"".equalsIgnoreCase(oldusername)){
		    	AccountFacade.getInstance().setCommonValue(this, "login_in_old_username", oldusername);
		    }
		    	
			AccountFacade.getInstance().setCommonValue(this, "login_in_new_username", mUserName);

			
			// Records where the name came from, so a later reader can tell whether the ticket came
			// from the single sign-on app or from local login.
			if(mbgetstfromapk){
				AccountFacade.getInstance().setCommonValue(this, "login_in_username_from", "login_in_username_from_apk");
			}else{
				AccountFacade.getInstance().setCommonValue(this, "login_in_username_from", "login_in_username_from_local");
			}

			
			if(callback != null){
				callback.onFinished(bsuccess, loginSt);
				// Cleared after one call, so the listener gets at most one result from this static
				// slot.
				callback = null;
			}
			
		}else{
			// An empty ticket is only logged here; it does not change the failure handling.
			if(TextUtils.isEmpty(loginSt)){
				LogUtil.d(TAG,"failed st===="+loginSt);
			}
			
			if(callback != null){
				// Hands the listener to the login form, which reports the result instead of this
				// screen.
				LgPsLoginCommonActivity.setCallback(callback);
			}
			Intent intent = new Intent(this,LgPsLoginCommonActivity.class);
			intent.putExtras(new Bundle());
			intent.putExtra("rid", mRid);
			intent.putExtra("username", mUserName);
			intent.putExtra("password",mPassword);
			//传递账户服务器返回的错误信息
			String errormsg = ErrorManager.getInstance().getMessage();
		    if(!TextUtils.isEmpty(errormsg)){
			    intent.putExtra("errmsg",errormsg);
		    }
			startActivity(intent);	
		}
		// Reached on both branches, so this screen always closes once a result is known.
		finish();
	}
	
	public boolean mForcefetch = true;
	public String appPackageName;
	public String appSign;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A translucent status bar is set only on API 19 and above, where the flag exists.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		LogUtil.d("fastonekey", "StartLoginingGameActivity oncreate");
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceProxy.getLayout(this, "com_lenovo_game_startgame_loading"));
		// Together with the empty onBackPressed, this keeps the loading screen up until the flow
		// itself finishes it.
		setFinishOnTouchOutside(false);
		
		childChannel = Utility.getChannelString(this);
		
		// init must run first, because processLogin reads the rid, the user fields and the type
		// that init fills.
		init();
		processLogin();

		// Read after init, which loads mProcessDotText from resources.
		textlen = mProcessDotText.length(); 
		mhandler = new Handler(){  
			@Override  
			public void handleMessage(Message msg) {  
				// startlen cycles from 1 to textlen and wraps back to 1. With a three-character
				// dot text the shown prefixes are 1, 2, 3, then 1 character again.
				if(msg.what == TIMER_MSG){
					startlen++;
					if(startlen > textlen){
						startlen = 1;
					}
					String nowtext = mProcessDotText.substring(0,startlen);
					if(mDotTv!=null)mDotTv.setText(nowtext);
				}
			super.handleMessage(msg);  
		}  };  
	}
	
    public int textlen;
	public int startlen =0; 
	private void init(){
		Intent intent = getIntent();
		mRid = intent.getStringExtra("rid");
		mCallAppName = intent.getStringExtra("CallPackageName");
		
		mUserName = intent.getStringExtra("username");
		mPassword = intent.getStringExtra("password");
		mVerifyCode = intent.getStringExtra("verifycode");
		mForcefetch = intent.getBooleanExtra("forcefetch",true);
		
		// A missing "startgametype" key gives 0, which processLogin ignores.
		mStartGameType = intent.getExtras().getInt("startgametype");

		mProcessDotText = getString(ResourceProxy.getResource(this,"string","com_lenovo_lsf_string_game_loginning_dot"));

    	// These lookups work only because setContentView has already run in onCreate.
    	mDotTv = (TextView) findViewById(ResourceProxy.getIdentifier(this,"id","tv_progrtipsdot"));
    	
    	mProgressTv = (TextView) findViewById(ResourceProxy.getIdentifier(this,"id","tv_progrtips"));

	}
	
	// 输出信息
	public TextView mDotTv;
	public TextView mProgressTv;
	public String mProcessDotText;

	private void processLogin(){
		LogUtil.i(TAG, "--StartLoginningGameActivity--processLogin type ="+mStartGameType);
		
		// Reset before every dispatch, so finishLogin tags the name as local unless this flag is
		// set later.
		mbgetstfromapk = false;
		
		switch(mStartGameType){
		case 1:
			startLoginProcess();
			break;
		case 2:
			startRegisterAndLoginProcess();
			break;
		case 3:			
			startFindPassWordLoginProcess();
			break;
		case 4:
			getLoggedStTask(4);
			break;
		case 5:
			LogUtil.d(TAG, "processLogin START_GAME_APK_GETSTDATA =");
			getLoggedStTask(5);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * The null check keeps the task to one execution, since an AsyncTask instance can run only
	 * once.
	 */
	private void startFindPassWordLoginProcess(){
		LogUtil.d(TAG, "startFindPassWordLoginProcess");
		if(mFindPwSt==null){
			mFindPwSt = new FindPassWordAndGetStTask();
			mFindPwSt.execute();
		}
		
	}

	/**
	 * Passes the listener on, then sends rid, username and password to the common login form and
	 * closes this screen.
	 */
	private void startCommonLoginActivity(boolean result) {

		if(callback != null){
			LgPsLoginCommonActivity.setCallback(callback);
		}
		Intent intent = new Intent(this,LgPsLoginCommonActivity.class);
		intent.putExtras(new Bundle());
		intent.putExtra("rid", mRid);
		intent.putExtra("username", mUserName);
		intent.putExtra("password",mPassword);
		startActivity(intent);
		finish();
	}

	/**
	 * The saved user's sign-in failed: the error screen shows why and can retry the same type or go
	 * back to the login form.
	 */
	private void startGameErrorActivity(int type) {
		if(callback != null){
			LgStartGameErrorActivity.setCallback(callback);
		}
		Intent intent = new Intent(this,LgStartGameErrorActivity.class);
		Bundle bundle = new Bundle();
		// The type travels in the bundle so the error screen can retry the same route. Unlike the
		// login form, no password is sent.
		bundle.putInt("startgametype", type);
		intent.putExtras(bundle);
		intent.putExtra("rid", mRid);
		intent.putExtra("username", mUserName);
		startActivity(intent);
		finish();
	}

	/**
	 * 	通行证登录过程
	 */
	private void startLoginProcess(){
		LogUtil.d(TAG, "startLoginProcess");
		LogUtil.i(TAG, "--StartLoginningGameActivity--startLoginProcess----");
		// A plain thread runs the blocking login. The success branch calls finishLogin from this
		// thread, while error codes are handled on the UI thread.
		new Thread(){
			public void run() {
				
				long logintm = System.currentTimeMillis();				
				LoginResult result = NormalSingleUserAuthHelper.loginSynchronized(LgStartLoginingGameActivity.this, 
						mUserName, mPassword, true, false, mRid);
				
				final String data = result.getValue();

				LogUtil.d("GameLogin","--setup6--NormalSingleUserAuthHelper.loginUser--getResultData:"+(data != null));


				// A value starting with "USS", in any case, is treated as a server error code.
				// Anything else counts as a successful login.
				if(data.substring(0, 3).equalsIgnoreCase("USS")){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							LogUtil.i(TAG, "---StartLoginingGameActivity--data = "+ data);
							if(data.equalsIgnoreCase("USS-0100")){
								// For "USS-0100", substring(5) yields "100", and that is the key
								// handed to ErrorManager. The same cut is made for the other
								// codes.
								String message = data.substring(5);
								ErrorManager.getInstance().loadErrorMessage(message,LgStartLoginingGameActivity.this);
							}else if(data.equalsIgnoreCase("USS-0101")){
								String message = data.substring(5);
								ErrorManager.getInstance().loadErrorMessage(message,LgStartLoginingGameActivity.this);
								//访问服务器的时候登录失败错误次数累计
								RetryTracker.INIT.recordFailure(LgStartLoginingGameActivity.this, mUserName);
								// Reads the count after this failure is recorded. A third or
								// fourth failure shows a warning toast, and other counts show
								// none.
								int errortimes = RetryTracker.INIT.getFailTime();
								if(errortimes==3){
									Toast.makeText(LgStartLoginingGameActivity.this, 
											ResourceProxy.getString(LgStartLoginingGameActivity.this, "lg_lenovouser_password_fail_three"), Toast.LENGTH_SHORT).show();
								}else if(errortimes ==4){
									Toast.makeText(LgStartLoginingGameActivity.this, 
											ResourceProxy.getString(LgStartLoginingGameActivity.this, "lg_lenovouser_password_fail_four"), Toast.LENGTH_SHORT).show();
								}
							}else if(data.equalsIgnoreCase("USS-0103")){
								String message = data.substring(5);
								ErrorManager.getInstance().loadErrorMessage(message,LgStartLoginingGameActivity.this);
							}else if(data.equalsIgnoreCase("USS-0151")){
								String message = data.substring(5);
								ErrorManager.getInstance().loadErrorMessage(message,LgStartLoginingGameActivity.this);
								Toast.makeText(LgStartLoginingGameActivity.this, 
										ResourceProxy.getString(LgStartLoginingGameActivity.this, "lg_lenovouser_password_fail_five"), Toast.LENGTH_SHORT).show();
							}else if(data.equalsIgnoreCase("USS-0111")){
								String message = data.substring(5);
								ErrorManager.getInstance().loadErrorMessage(message,LgStartLoginingGameActivity.this);
							}else if(data.equalsIgnoreCase("USS-0105")){
								String message = data.substring(5);
								ErrorManager.getInstance().loadErrorMessage(message,LgStartLoginingGameActivity.this);
							}else if(data.equalsIgnoreCase("USS-0110")){
								Toast.makeText(LgStartLoginingGameActivity.this, 
								getResources().getString(ResourceProxy.getIdentifier(LgStartLoginingGameActivity.this,"string", "lenovouser_onekey_imeiinvalid")), Toast.LENGTH_SHORT).show();
							}else if(data.equalsIgnoreCase("USS-0999")){
								String message = data.substring(5);
								ErrorManager.getInstance().loadErrorMessage(message,LgStartLoginingGameActivity.this);
							}
							// Runs for every error code, including ones not matched above, so each
							// one ends on the login form.
							finishLogin(false, "");
						}
					});

				}else{

					
					// A successful password check clears the failure count used for the warnings
					// above.
					RetryTracker.INIT.clearState(LgStartLoginingGameActivity.this, mUserName);
					String usercode = result.getCode();
					// The server's user code replaces the typed name, so history, stored values
					// and tickets all use the returned code.
					if(usercode != null && !usercode.equals(mUserName))
						mUserName = usercode;
					LogUtil.i(TAG, "Login success !");
					LogUtil.d(TAG, "loginTime:" + (System.currentTimeMillis() - logintm));
					
					AccountFacade.getInstance().recordHistory(LgStartLoginingGameActivity.this, mUserName);
					
					if(mRid != null){
						AccountFacade.getInstance().setCommonValue(LgStartLoginingGameActivity.this, "UserName", mUserName);
						NormalSingleUserAuthHelper.requestNewSt(LgStartLoginingGameActivity.this, PAY_RID, mUserName , mCallAppName,appPackageName,appSign);
						String st = NormalSingleUserAuthHelper.requestNewSt(LgStartLoginingGameActivity.this, mRid, mUserName , mCallAppName,appPackageName,appSign);
						
						// The ticket must be non-empty and must not itself be a "USS" error code
						// before it is stored and reported as success.
						if(!TextUtils.isEmpty(st) && !st.substring(0, 3).equalsIgnoreCase("USS")){
							LogUtil.d(TAG, "stTime:" + (System.currentTimeMillis() - logintm));
							AccountFacade.getInstance().saveUserValue(LgStartLoginingGameActivity.this,
									"LenovoUser"
									, "UserName"
									, mUserName
									,AccountUtil.getAccountByName(LgStartLoginingGameActivity.this, mUserName));
							finishLogin(true, st);
						} else {
							finishLogin(false, st);
						}
					}else{
						// Without a rid no ticket can be requested, so the name is saved under
						// "DataCache" and the flow falls back to the login form.
						AccountFacade.getInstance().saveUserValue(LgStartLoginingGameActivity.this,
								"DataCache"
								, "UserName"
								, mUserName
								,null);
						finishLogin(false, null);
					}				
				}
			};
		}.start();
	}

	/**
	 * Guarded like the find-password task, so registration runs at most once for this activity.
	 */
	private void startRegisterAndLoginProcess(){
		LogUtil.d(TAG, "startRegisterAndLoginProcess");
		if(registTask==null){
			registTask = new RegistAndLoginTask();
			//快速注册登录的手机号mUserName，验证码mVerifyCode
			registTask.registWithPhone(mUserName,mVerifyCode,getPhoneAreaCode());
		}
	}
	private String getPhoneAreaCode() {
		return getString(ResourceProxy
				.getResource(this, "string", "com_lenovo_lg_phone_area_code"));
	}
	
	
	/**
	 * Same ticket fetch as getLoggedStTask, but as an AsyncTask. Here a failure opens the login
	 * form rather than the error screen.
	 */
	public class GetLoggedStTask extends AsyncTask<String, Boolean, Boolean>{
		public String loginSt;
		public int mType;

		public GetLoggedStTask(int mType){
			this.mType = mType;
		}

		@Override
		public Boolean doInBackground(String... params) {
			LogUtil.d("get GetLoggedStTask started");
			LogUtil.d("GameLogin","--setup6--AsyncTask.GetLoggedStTask--");
			// Only type 4 with a rid goes on to request tickets; anything else fails at once.
			if(mRid == null || mType != 4) return false;

			NormalSingleUserAuth.authenticateWithParams(LgStartLoginingGameActivity.this, 
					PAY_RID, mUserName, mCallAppName, true, appPackageName, appSign);
			String st = NormalSingleUserAuth.authenticateWithParams(LgStartLoginingGameActivity.this,
					mRid, mUserName, mCallAppName, true, appPackageName, appSign);
			LogUtil.d("get GetLoggedStTask st="+(st != null));
			LogUtil.d("GameLogin","--setup6--NormalSingleUserAuth.getStData:--"+(st != null));

			if(!TextUtils.isEmpty(st)){
				loginSt = st;
				return true;
			}
			return false;
		}

		@Override
		public void onPostExecute(Boolean result) {
			LogUtil.d("get GetLoggedStTask result="+result+"==loginSt="+(loginSt != null));
			LogUtil.d("GameLogin","--setup7--AsyncTask.GetLoggedStTask.onPostExecute:--"+result+"--loginSt:"+(loginSt != null));
			if (result && loginSt != null ){
				NormalSingleUserAuthHelper.callbackResult(LgStartLoginingGameActivity.this, mUserName);
				AccountFacade.getInstance().recordHistory(LgStartLoginingGameActivity.this, mUserName);
				finishLogin(true, loginSt);
			} else {
				startCommonLoginActivity(false);
			}
		}
	}
	
	/**
	 * Logs in with the stored password, swaps in the server's user code, then fetches the tickets.
	 * Any failed step reports failure through finishLogin.
	 */
	public class FindPassWordAndGetStTask extends AsyncTask<String, Boolean, Boolean>{
		public String loginSt; 
		
		private FindPassWordAndGetStTask(){}
		
		@Override
		public Boolean doInBackground(String... params) {
			LogUtil.d("get st started");
			// Without a rid it fails before any network call.
			if(mRid == null) return false;
			
			LoginResult result = NormalSingleUserAuthHelper.loginSynchronized(LgStartLoginingGameActivity.this, 
					mUserName, mPassword, true, false, mRid);
			if(result.success){
				String usercode = result.getCode();
				if(usercode != null && !usercode.equals(mUserName))
					mUserName = usercode;
				NormalSingleUserAuth.authenticateWithParams(LgStartLoginingGameActivity.this, 
						PAY_RID, mUserName, mCallAppName, true, appPackageName, appSign);
				String st = NormalSingleUserAuth.authenticateWithParams(LgStartLoginingGameActivity.this,
						mRid, mUserName, mCallAppName, true, appPackageName, appSign);

				if(!TextUtils.isEmpty(st)){
					loginSt = st;
					return true;
				}
			}
			return false;
		}
		
		@Override
		public void onPostExecute(Boolean result) {
			if (result && loginSt != null ){
				finishLogin(true, loginSt);
			} else {
				finishLogin(false, loginSt);
			}
		}
	}
	
	/**
	 * Fetches tickets for the phone number used as the user name, passing null for the caller
	 * name, package and signature.
	 */
	public class RegistAndLoginTask extends AsyncTask<String, Boolean, Boolean>{
		public String loginSt; 
		
		private RegistAndLoginTask(){}
		
	/**
	 * Starts the task with the phone, verification code and country code as its three parameters.
	 */
	public void registWithPhone(String phoneNum,String verifyCode,String countryCode) {
			LogUtil.d("regist with phone:"+phoneNum);
			execute(phoneNum,verifyCode,countryCode);
		}

		@Override
		public Boolean doInBackground(String... params) {
			LogUtil.d("regist start");
			boolean bregist = false;
			String username = params[0];

			// Without a rid it fails before any request.
			if(mRid == null) return false;
				
			NormalSingleUserAuth.authenticateWithParams(LgStartLoginingGameActivity.this, 
					PAY_RID, username, null, true, null, null);
			String st = NormalSingleUserAuth.authenticateWithParams(LgStartLoginingGameActivity.this,
					mRid, username, null, true, null, null);

			if(!TextUtils.isEmpty(st)){
				loginSt = st;
				bregist = true;
			}
			return bregist;
		}

		@Override
		public void onPostExecute(Boolean result) {
			LogUtil.d("regist end");
			if (result && loginSt != null ){
				finishLogin(true, loginSt);
			} else {
				finishLogin(false, loginSt);
			}
		}
	}
	
	/**
	 * Must be called before the activity is launched, because the listener is read when the flow
	 * ends and is then passed on or cleared.
	 */
	public static void setCallback(OnAuthenListener listener){
		callback = listener;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Left empty so the back key cannot interrupt a login in progress.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onResume() {

		super.onResume();
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request codes 100 and 101 are handled alike: a toast saying fast login needs SMS
		// permissions, then a switch to the login form. Other codes go to the superclass.
		switch (requestCode) {
		case 100:
			LogUtil.d("fastonekey", "---startOneKeyLoginProcess--START_GAME_ONE_KEY_APK---5");
			LogUtil.e("fastonekey", "get permission false");
			Toast.makeText(LgStartLoginingGameActivity.this, "快速登录需要短信相关权限，您尚未开启！", Toast.LENGTH_SHORT).show();
			startCommonRegisterLoginActivity();
			break;
				

		case 101:
			LogUtil.e("fastonekey", "get permission false");
			Toast.makeText(LgStartLoginingGameActivity.this, "快速登录需要短信相关权限，您尚未开启！", Toast.LENGTH_SHORT).show();
			startCommonRegisterLoginActivity();
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	
	private void startCommonRegisterLoginActivity() {
		// The listener is handed over even when it is null.
		LgPsLoginCommonActivity.setCallback(callback);
		Intent intent = new Intent(LgStartLoginingGameActivity.this,LgPsLoginCommonActivity.class);
		// The rid comes from the manifest meta-data, not from the intent, so getAppID's exception
		// applies here when both keys are empty.
		intent.putExtra("rid", getAppID(LgStartLoginingGameActivity.this));
		startActivity(intent);
		finish();
	}
}
