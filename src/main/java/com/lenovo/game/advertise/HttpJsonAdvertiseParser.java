/*
 * Converts JSON response bodies from the ad server into values that AdvertiseServerApi consumes:
 * an app list, a voucher bind result, an activation code and an ad list. Each parser catches its
 * own exceptions and signals failure only through its return value. That value is an empty list or
 * empty string, or null from parseAdvertiseInfo, so callers never see a thrown JSON error.
 * parseAdvertiseInfo also stores a show-count setting through SDKUtility as a side effect of
 * parsing.
 */
package com.lenovo.game.advertise;

import android.content.Context;
import android.net.ParseException;

import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.SDKUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonAdvertiseParser {

    public static final String TAG = "HttpJsonAdvertiseParser";

    /**
     * 解析返回信息
     */
    public static List<AdvertiseAppInfo> parseAdvertiseAppInfo(String info) {
        // Expects a top-level JSON array and sets only the keys each element has. On an error the
        // list keeps what was added before it; for example, if the third element has a non-numeric
        // versioncode, getInt throws before the add, so only the first two are returned.
        List<AdvertiseAppInfo> mlist = new ArrayList<AdvertiseAppInfo>();

        try {
            JSONArray jsonarray = new JSONArray(info);

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsObj = jsonarray.getJSONObject(i);
                AdvertiseAppInfo appInfo = new AdvertiseAppInfo();
                if (jsObj.has("iconAddr")) {
                    appInfo.setIconAddr(jsObj.getString("iconAddr"));
                }
                if (jsObj.has("name")) {
                    appInfo.setName(jsObj.getString("name"));
                }
                if (jsObj.has("packageName")) {
                    appInfo.setPackageName(jsObj.getString("packageName"));
                }
                if (jsObj.has("versioncode")) {
                    appInfo.setVersioncode(jsObj.getInt("versioncode"));
                }
                mlist.add(appInfo);
            }

        } catch (Exception e) {
            LogUtil.d(TAG, "parseAdvertiseAppInfo=e=" + e.toString());
        }
        return mlist;
    }

    /**
     * 解析返回信息
     */
    public static String parseBindInfo(String info) {
        // Maps resultCode 0 to body.cashBackAmount and 19 to the marker string. Any other code, a
        // missing resultCode, a null body, a missing amount or invalid JSON all leave "".
        String bindResutl = "";

        try {
            JSONObject jsonobj = new JSONObject(info);

            if (jsonobj.has("resultCode")) {
                int status = jsonobj.getInt("resultCode");
                switch (status) {
                    case 0:
                        if (!jsonobj.isNull("body")) {
                            JSONObject obj = jsonobj.getJSONObject("body");
                            // getString coerces a numeric amount to text, so 5 becomes "5". If the
                            // key is missing it throws, the assignment never happens, and
                            // bindResutl stays "".
                            bindResutl = obj.getString("cashBackAmount");
                        }
                        break;
                    case 19:
                        bindResutl = "RESULT_CODE_REPEAT";
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "parseBindInfo=e=" + e.toString());
        }

        return bindResutl;
    }

    /**
     * 解析返回信息
     */
    public static String parseActiveCode(String info) {
        // Same shape as parseBindInfo, but only resultCode 0 with a non-null body yields a value
        // (body.activecode); every other case returns "".
        String activecode = "";

        try {
            JSONObject jsonobj = new JSONObject(info);

            if (jsonobj.has("resultCode")) {
                int status = jsonobj.getInt("resultCode");
                switch (status) {
                    case 0:
                        if (!jsonobj.isNull("body")) {
                            JSONObject obj = jsonobj.getJSONObject("body");
                            activecode = obj.getString("activecode");
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "parseBindInfo=e=" + e.toString());
        }

        return activecode;
    }


    /**
     * 解析返回信息 具体方法可以参考这一段的解析
     */
    public static AdvertiseList parseAdvertiseInfo(Context mcontext, String info) {
        // Returns a filled list for code 100, an empty list for code 300 or a missing "code", and
        // null for any other code or any exception during parsing.
        AdvertiseList adlist = new AdvertiseList();
        try {
            JSONObject jsonobj = new JSONObject(info);
            // "times" is read before "code" is checked, so the show count is stored even when the
            // code reports an error. A value that cannot be read as an int throws and makes the
            // whole result null.
            if (!jsonobj.isNull("times")) {
                SDKUtility.setNeedShowTime(mcontext, jsonobj.getInt("times"));
            }
            if (jsonobj.has("code")) {
                int status = jsonobj.getInt("code");
                switch (status) {
                    case 100:

                        String adwordid = "";
                        String starttime = "";
                        String endtime = "";
                        String imgurl = "";
                        String weburl = "";
                        String version = "";

                        // With code 100 but a missing or null body, the list is returned empty.
                        if (!jsonobj.isNull("body")) {
                            JSONArray jsonarray = jsonobj.getJSONArray("body");
                            if (jsonarray == null) {
                                return adlist;
                            }
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsObj = jsonarray.getJSONObject(i);
                                AdvertiseInfo advertiseInfo = new AdvertiseInfo();

                                // adwordid, version, beginTime and endTime are required. A missing
                                // one throws a JSONException, which is caught below and turns the
                                // whole result into null, discarding ads already parsed.
                                adwordid = jsObj.getString("adwordid");
                                advertiseInfo.setAdId(adwordid);
                                version = jsObj.getString("version");
                                advertiseInfo.setVersion(version);
                                // The time makes a round trip through a string and back, so the
                                // stored value equals the parsed long; for example 1500 becomes
                                // "1500" and then 1500.
                                starttime = jsObj.getLong("beginTime") + "";
                                advertiseInfo.setStartTime(Long.parseLong(starttime));
                                endtime = jsObj.getLong("endTime") + "";
                                advertiseInfo.setEndTime(Long.parseLong(endtime));
                                if (jsObj.has("imgurl")) {
                                    imgurl = jsObj.getString("imgurl");
                                    advertiseInfo.setImageUrl(imgurl);
                                }
                                if (jsObj.has("weburl")) {
                                    weburl = jsObj.getString("weburl");
                                    advertiseInfo.setWebUrl(weburl);
                                }
                                if (jsObj.has("buttonName")) {
                                    String buttonName = jsObj.getString("buttonName");
                                    advertiseInfo.setButtonName(buttonName);
                                }
                                if (jsObj.has("adwordtype")) {
                                    String adwordtype = jsObj.getString("adwordtype");
                                    advertiseInfo.setAdWordType(adwordtype);
                                }
                                if (jsObj.has("app")) {
                                    String data = jsObj.getString("app");
                                    advertiseInfo.setData(data);
                                }
                                if (jsObj.has("appAdwordId")) {
                                    String appAdwordId = jsObj.getString("appAdwordId");
                                    advertiseInfo.setAppAdwordId(appAdwordId);
                                }
                                if (jsObj.has("vbActivityId")) {
                                    String vbActivityId = jsObj.getString("vbActivityId");
                                    advertiseInfo.setVbActivityId(vbActivityId);
                                }
                                if (jsObj.has("html")) {
                                    String html = jsObj.getString("html");
                                    advertiseInfo.setHtml(html);
                                }
                                if (jsObj.has("showButton")) {
                                    String showButton = jsObj.getString("showButton");
                                    advertiseInfo.setShowButton(showButton);
                                }
                                if (jsObj.has("title")) {
                                    String titleName = jsObj.getString("title");
                                    advertiseInfo.setTitleName(titleName);
                                }
                                // optInt returns 0 for a value it cannot convert, so only 1 or 2
                                // read an extra field. Type 2 reads activecode, type 1 reads
                                // vcoineventid, and other types store only the type number.
                                if (jsObj.has("loginadType")) {
                                    advertiseInfo.setLoginAdType(jsObj.optInt("loginadType"));
                                    if (2 == jsObj.optInt("loginadType")) {
                                        if (jsObj.has("activecode")) {

                                            String actcode = jsObj.getString("activecode");
                                            advertiseInfo.setActiveCode(actcode);
                                        }
                                    } else if (1 == jsObj.optInt("loginadType")) {
                                        if (jsObj.has("vcoineventid")) {
                                            String vcoinEventId = jsObj.getString("vcoineventid");
                                            advertiseInfo.setVCoinEventid(vcoinEventId);
                                        }
                                    }
                                }
                                adlist.adlist.add(advertiseInfo);
                            }

                            //测试数据
                            AdvertiseInfo testInfo = new AdvertiseInfo();
                            testInfo.setAdId("5");
                            testInfo.setStartTime(0);
                            testInfo.setEndTime(System.currentTimeMillis() + 999999999 - 9);
                            String data = "[{" +
                                    "\"name\": \"开心消消乐\"," +
                                    "\"packageName\": \"com.happyelements.AndroidAnimal\"," +
                                    "\"iconAddr\":\"http://img.vendor.example//s3/img/icon/app/app-img-store/7028-2015-07-22045916-1437555556259.png\"," +
                                    "\"versioncode\": 31" +
                                    "}," +
                                    "{" +
                                    "\"name\": \"地铁跑酷\"," +
                                    "\"packageName\": \"com.kiloo.subwaysurf\"," +
                                    "\"iconAddr\":\"http://img.vendor.example//s3/img/icon/app/app-img-store/9645-2016-04-06044318-1459932198483.png\"," +
                                    "\"versioncode\": 93" +
                                    "}," +
                                    "{" +
                                    "\"name\": \"水果忍者\"," +
                                    "\"packageName\": \"com.halfbrick.fruitninja\"," +
                                    "\"iconAddr\":\"http://img.vendor.example//s3/img/icon/app/app-img-store/6002-2016-01-26054936-1453801776954.png\"," +
                                    "\"versioncode\": 3120" +
                                    "}," +
                                    "{" +
                                    "\"name\": \"部落冲突:皇室战争\"," +
                                    "\"packageName\": \"com.supercell.clashroyale.lenovo\"," +
                                    "\"iconAddr\":\"http://img.vendor.example//s3/img/icon/app/app-img-store/1325-2016-03-28112841-1459135721535.png\"," +
                                    "\"versioncode\": 76" +
                                    "}," +
                                    "{" +
                                    "\"name\": \"捕鱼达人千炮版（送话费）\"," +
                                    "\"packageName\": \"com.pokercity.bydrqp.lx.lenovo\"," +
                                    "\"iconAddr\":\"http://img.vendor.example//s3/img/icon/app/app-img-store/4561-2015-12-31115051-1451533851543.png\"," +
                                    "\"versioncode\": 63" +
                                    "}," +
                                    "{" +
                                    "\"name\": \"单机斗地主(赢话费)\"," +
                                    "\"packageName\": \"com.pokercity.yzddz.lenovo\"," +
                                    "\"iconAddr\":\"http://img.vendor.example//s3/img/icon/app/app-img-store/4596-2016-01-20112349-1453260229263.png\"," +
                                    "\"versioncode\": 25" +
                                    "}" +
                                    "]";
                            testInfo.setButtonName("测试");
                            testInfo.setAdWordType("1");
                            testInfo.setData(data);
                        }
                        break;
                    case 300:

                        break;

                    default:

                        // Any code besides 100 and 300 logs the message and yields null. If
                        // "message" is missing, getString throws, and the catch below also yields
                        // null.
                        LogUtil.d(TAG, "error msg = " + jsonobj.getString("message"));
                        LogUtil.d(TAG, "status code  = " + status);
                        adlist = null;
                        break;
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d(TAG, "JSONException=" + e.toString());
            adlist = null;
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtil.d(TAG, "ParseException=" + e.toString());
            adlist = null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG, "exception=" + e.toString());
            adlist = null;
        }
        return adlist;
    }


}
