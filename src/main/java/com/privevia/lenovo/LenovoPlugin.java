package com.privevia.lenovo;

import android.app.Activity;
import android.content.Context;

import com.lenovo.lsf.gamesdk.GamePayRequest;
import com.lenovo.lsf.gamesdk.IAuthResult;
import com.lenovo.lsf.gamesdk.IPayResult;
import com.lenovo.lsf.gamesdk.LenovoGameApi;
import com.calvevia.sdk.callback.ExitListener;
import com.calvevia.sdk.callback.OnSplashFinishListener;
import com.calvevia.sdk.callback.RealNameCallBack;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.plugin.PluginProtocol;
import com.calvevia.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LenovoPlugin implements PluginProtocol {

	private Activity activity;

	private String st;
	@Override
	public void initApplication(Context context) {

	}

	@Override
	public void initActivity(Context context) {

		this.activity = (Activity) context;

		LenovoGameApi.doInit(activity, Configurationer.getChannelConf().getAppid());
		LenovoGameApi.isLimitLoginTime(true);

	}

	@Override
	public void login(Context context) {
		login(context, 0);
	}

	@Override
	public void login(Context context, int i) {
		LenovoGameApi.doAutoLogin(activity, new IAuthResult() {

			@Override
			public void onFinished(boolean isSuccess, String authToken) {
				if(isSuccess){
					st = authToken;
					ChannelSdkManager.getInstance().onChannelLogined(1, "login success", null);
				}else{
					ChannelSdkManager.getInstance().onChannelLogined(2, "login failed", null);
				}
			}
		});
	}


	@Override
	public boolean isLogined() {

		return false;
	}

	@Override
	public void accountSwitch(Context context) {

	}

	@Override
	public void onDestory(Context context) {

	}

	@Override
	public void onExit(ExitListener exitListener) {
		LenovoGameApi.doQuit(activity, new IAuthResult() {
			@Override
			public void onFinished(boolean isYes, String s) {
				if(isYes){
					// 退出
					exitListener.onConfirm();
				}else{
					// 取消退出
					exitListener.onCancel();
				}
			}
		});
	}

	@Override
	public HashMap<String, Object> getLoginExt() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			String channel_sdk_version = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
			map.put("channel_sdk_version",channel_sdk_version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	@Override
	public JSONObject getLoginData() {

		JSONObject jsonObject =  new JSONObject();
		try {
			jsonObject.put("",st);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public HashMap<String, Object> getLoginResult() {
		return null;
	}

	@Override
	public Map<String, Object> getIdentityInfo() {
		return null;
	}



	@Override
	public void logout() {
		ChannelListenerContainer.getInstance().onResult(7, "logout", null);
	}

	@Override
	public void loginDataCallback(JSONObject loginResult) {

	}

	@Override
	public void ownLogined(JSONObject loginResult) {

	}

	@Override
	public void pay(JSONObject jsonObject) throws JSONException {
			// 支付 => 具体支付
			final String accessToken = "";
			String price = String.valueOf(jsonObject.get("amount"));
			// 商品信息
			GamePayRequest gPay = new GamePayRequest();
			gPay.addParam("waresid", String.valueOf(jsonObject.get("waresid")));
			gPay.addParam("exorderno", String.valueOf(jsonObject.get("order")));
			gPay.addParam("price", Integer.parseInt(price));
			gPay.addParam("quantity", 1L);
			gPay.addParam("cpprivateinfo",String.valueOf(jsonObject.get("extend")));
			LenovoGameApi.doPay(activity, accessToken, gPay, new IPayResult() {
				@Override
				public void onPayResult(int resultCode, String signValue, String resultInfo) {
					if(resultCode == 1001){
						ChannelSdkManager.getInstance().onChannelPay(1,"pay success",null);
					}else if (resultCode == 1003){
						ChannelSdkManager.getInstance().onChannelPay(3,"pay cancel",null);
					}else{
						ChannelSdkManager.getInstance().onChannelPay(2,"pay failed: "+resultInfo,null);
					}
				}
			});
	}



	@Override
	public JSONObject getPayData() {
		return null;
	}

	@Override
	public HashMap<String, Object> geyPayResult() {

		return null;
	}

	@Override
	public HashMap<String, Object> getPayExt() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			String channel_sdk_version = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
			map.put("channel_sdk_version",channel_sdk_version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	@Override
	public void passPayInfo(Map map) {

	}

	@Override
	public void uploadRole(Map roleInfo) {

	}

	@Override
	public void splashAction(Context context) {

	}

	@Override
	public void splashAction(Context context,
							 OnSplashFinishListener onSplashFinishListener) {

	}

	@Override
	public boolean isSupportLogout() {
		return false;
	}

	@Override
	public boolean isSupportLogoutCallback() {
		return false;
	}

	@Override
	public void verifyRealName(RealNameCallBack realNameCallBack) {

	}

	@Override
	public void jumpLeisureSubject() {

	}

	@Override
	public boolean isNeedJump() {
		return false;
	}

	@Override
	public void startCustomService() {

	}
}
