/*
 * Asks the server two things about the floating ball and reports the answers through a
 * FloatDataListener. requestInitType fetches the ball's type and URL, and checkRemind posts the
 * stored per-category max IDs to learn whether a reminder should show. The max IDs are kept as one
 * JSON string in private SharedPreferences: saveRemindMaxId writes it, and getRemindMaxId reads it
 * or returns a default three-category list when nothing is saved. The single constant INIT keeps
 * the last reported type in floatType for other code to read. Both requests are asynchronous, so
 * their results arrive only in the callbacks.
 */
package app.floatball;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import app.cache.HttpClient;
import app.cache.HttpRequest;
import app.cache.HttpResponse2;
import app.cache.ResponseCallback;

import com.lenovo.game.bean.FloatRemindResult;
import com.lenovo.game.listener.FloatDataListener;
import com.lenovo.game.userauth.UserAuthManager;
import com.lenovo.game.utility.SDKUtility;

import sdk.game.core.helper.ServerConfig;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public enum FloatRemindHelper {
    INIT;
    /**
     * Set only by a successful requestInitType response that contains a data object, so it reads 0
     * until then; every caller of INIT shares it.
     */
    public int floatType;

    public int getFloatType() {
        return floatType;
    }

    /**
     * Sends a GET with the user's token header and the app ID as a body parameter, then parses the
     * raw response text itself rather than through a bean class.
     */
    public void requestInitType(Context cxt, final FloatDataListener listener) {
        String url = ServerConfig.UrlBuilder.getBusinessChannelBallUrl(cxt);
        HttpRequest request = HttpClient.get(url);
        request.addHeader("realm", "billing.vendor.example").addHeader("token", UserAuthManager.getSt(cxt))
                .addBodyParam("openAppId", SDKUtility.getAppID(cxt)).enqueueWithCallback(new ResponseCallback<String>(String.class) {

            @Override
            public void onError(HttpResponse2<String> response) {
                super.onError(response);
            }

            @Override
            public void onSuccess(HttpResponse2<String> response) {
                try {
                    String result = response.getResponseText();
                    // Empty text or a reply without a data object ends silently without calling
                    // the listener, and a parse error is only printed.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        JSONObject dataObj = object.optJSONObject("data");
                        if (dataObj != null) {
                            // optInt gives 0 when type is absent, so only an explicit 1 reports
                            // the ball as enabled; for example {"data":{"type":1,"url":"u"}} sets
                            // floatType to 1 and calls onInitBack(true, "u").
                            int type = dataObj.optInt("type");
                            String ballUrl = dataObj.optString("url");
                            // Assigned before the listener runs, so a listener that calls
                            // getFloatType sees the new value.
                            floatType = type;
                            listener.onInitBack(type == 1, ballUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * remindMaxID is the JSON string from getRemindMaxId. Only its arr array is forwarded, under
     * the key urs, together with once and the app ID, as the raw POST body. An empty string sends
     * nothing.
     */
    public void checkRemind(Context context, String remindMaxID, final FloatDataListener listener) {

        if (!TextUtils.isEmpty(remindMaxID)) {
            try {
                //拼接数据至服务器
                JSONObject jsonObject = new JSONObject(remindMaxID);
                JSONObject json = new JSONObject();
                json.put("once", "true");
                json.put("openAppId", SDKUtility.getAppID(context));

                JSONArray jsonArray = jsonObject.optJSONArray("arr");
                // When arr is missing, optJSONArray returns null, and putting null removes the
                // key, so the body then has no urs entry.
                json.put("urs", jsonArray);
                String jSonString = json.toString();

                String url = ServerConfig.UrlBuilder.getBallUrl(context);
                HttpRequest request = HttpClient.post(url);
                request.addHeader("realm", "billing.vendor.example").addHeader("token", UserAuthManager.getSt(context))
                        .rawBody(jSonString).enqueueWithCallback(new ResponseCallback<FloatRemindResult>(FloatRemindResult.class) {

                    @Override
                    public void onError(HttpResponse2<FloatRemindResult> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(HttpResponse2<FloatRemindResult> response) {
                        super.onSuccess(response);

                        if (response.getData() != null && response.getData() instanceof FloatRemindResult) {
                            FloatRemindResult.DataBean data = response.getData().data;
                            if (data != null) {
                                // Once a data object is present, the listener always hears false
                                // first, then true at most once if an entry asks for a reminder. A
                                // listener must therefore treat the last call as the answer: with
                                // urs [hidden, shown], it gets false and then true.
                                listener.onRemindBack(false, "");
                                List<FloatRemindResult.DataBean.UrsBean> urs = data.urs;
                                if (urs != null && urs.size() > 0) {
                                    for (FloatRemindResult.DataBean.UrsBean ursBean : urs) {
                                        if (ursBean.isShowRemind()) {
                                            //悬浮球显示提醒消息
                                            listener.onRemindBack(true, "");
                                            // Stops at the first entry that asks for a reminder,
                                            // so the listener never gets more than one true.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Malformed JSON in remindMaxID lands here before any request is queued, so the
                // listener is never called.
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the string as given under one key. apply writes asynchronously on API 9 and later,
     * and commit writes synchronously on older releases.
     */
    public void saveRemindMaxId(Context context, String maxId) {

        SharedPreferences sp = context.getSharedPreferences("le_game_sdk_max_id", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("remind_max_id", maxId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * 获取提醒的maID本地化、数据 格式{ "arr" : [{ "type":"voucher", "maxId":"a", "expierdate":"2020-01-01 00:00:00" },{ "type":"sdkad", "maxId":"b"},{ "type":"giftbat", "maxId":"c"}]}
     **/
    public String getRemindMaxId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("le_game_sdk_max_id", Context.MODE_PRIVATE);
        if (sp == null) {
            return "";
        }
        // Until saveRemindMaxId has run, this default gives checkRemind an arr with three category
        // entries, each with max ID 0.
        String maxId = sp.getString("remind_max_id",
                "{\"arr\":[{\"type\":\"voucher\",\"maxId\":\"0\",\"expierdate\":\"2020-01-01 " +
                        "00:00:00\"},{\"type\":\"sdkad\",\"maxId\":\"0\"},{\"type\":\"giftbat\",\"maxId\":0}]}");
        return maxId;
    }

}
