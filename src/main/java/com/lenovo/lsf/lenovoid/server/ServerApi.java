/*
 * Turns account operations into HTTP calls against the server URL from CommonUtils.getServerUrl
 * and maps each reply onto a return value. The operations cover ticket login, password changes,
 * verification codes, user and profile info, third-party binding, QR login and captcha images.
 * Each operation builds a flat key/value array and usually puts the account into the query string
 * through getAccountType and buildParams, then passes both to sendRequest or sendRequestWithRetry.
 * Those call executeRequest, which does the HTTP exchange and returns an HttpResponse2 or null; on
 * null they throw the ServerException it stored in the static lastException. Callers turn non-200
 * replies into error values with parseErrorCode, handleStatusCode, handleError or parseRetCode,
 * and every password sent is first hashed by encryptPassword.
 */
package com.lenovo.lsf.lenovoid.server;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.UserExtraInfo;
import com.lenovo.lsf.lenovoid.data.CommonUtils;
import com.lenovo.lsf.lenovoid.data.DBDataStorage2;
import app.auth2.Md5Util;
import app.cache.HttpMethod;
import app.device.DeviceInfo2;
import com.lenovo.lsf.lenovoid.utility.AccountUtils;
import com.lenovo.lsf.lenovoid.utility.LenovoSetLoader;
import com.lenovo.lsf.lenovoid.utility.LogUtil2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import java.net.HttpURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi {

    /**
     * Static state shared by all requests. Only executeRequest assigns it, inside its catch
     * blocks: code 1 for an SSL handshake failure, code 2 for an I/O failure on the POST path, and
     * code 3 for anything else. sendRequest and sendRequestWithRetry throw whatever it holds when
     * they get a null response, and getTgtData reads the code to choose its error string.
     */
    public static ServerException lastException;

    /**
     * Sends one request with no second attempt. It returns the response for any HTTP status,
     * including 4xx and 5xx, because executeRequest reads error bodies too. A ServerException is
     * thrown only when no response was received at all. apiMethod is the path relative to
     * serverUrl and may already carry a query string built with buildParams.
     */
    public static HttpResponse2 sendRequest(Context context, HttpMethod httpMethod,
            String serverUrl, String apiMethod, String[] params, Map header)
            throws ServerException {
        String url = null;
        HttpResponse2 response;
        // Only a trimmed form of apiMethod goes to the log. For an email query, the two characters
        // after "email=" are kept; for a phone query, nothing after "msisdn=" is kept. For
        // example, "accounts/1.2/passwd/modify?email=ab%40x.com" is logged as
        // "accounts/1.2/passwd/modify?email=ab". The full apiMethod is still what executeRequest
        // sends.
        if (apiMethod.contains("email=")) {
            url = apiMethod.substring(0,
                    apiMethod.indexOf("email=") + "email=".length() + 2);
        } else if (apiMethod.contains("msisdn=")) {
            url = apiMethod.substring(0,
                    apiMethod.indexOf("msisdn=") + "msisdn=".length());
        } else {
            url = apiMethod;
        }

        LogUtil2.debug("HttpUtil", "accessing server url = " + serverUrl + url);
        // Called with the caller's Context before the request goes out, because executeRequest
        // itself takes no Context.
        LenovoSetLoader.load(context);

        // executeRequest reports failure by returning null instead of throwing. The cause is left
        // in lastException, which is rethrown just below.
        response = executeRequest(httpMethod, serverUrl, apiMethod, params, header);
        if (null == response) {
            throw lastException;
        }
        return response;
    }

    /**
     * Makes at most two attempts with identical arguments. LenovoSetLoader.load runs once, before
     * the first attempt. Any exception from either attempt is logged and dropped. If both attempts
     * yield null, the ServerException from the later failure is thrown. Most methods below use
     * this variant; setPassword, modifyPassword, regLogin, bindThirdPartyAccount and the
     * non-2Service paths of getTgtData and bindThirdPartyAccountRegist use sendRequest instead.
     */
    public static HttpResponse2 sendRequestWithRetry(Context context,
            HttpMethod httpMethod, String serverUrl, String apiMethod, String[] params, Map header)
            throws ServerException {

        LenovoSetLoader.load(context);
        HttpResponse2 response = null;
        String url = null;

        try {
            // Computes the same trimmed log form as sendRequest, so the email or phone value in
            // the query does not reach the log in full.
            if (apiMethod.contains("email=")) {
                url = apiMethod.substring(0,
                        apiMethod.indexOf("email=") + "email=".length() + 2);
            } else if (apiMethod.contains("msisdn=")) {
                url = apiMethod.substring(0,
                        apiMethod.indexOf("msisdn=") + "msisdn=".length());
            } else {
                url = apiMethod;
            }
            LogUtil2.debug("HttpUtil", "accessing server url = " + serverUrl + url);

            response = executeRequest(httpMethod, serverUrl, apiMethod, params, header);
        } catch (Exception e) {
            LogUtil2.debug("HttpUtil", "streamRequest exception = " + e.toString());
        }
        // The second attempt runs only when the first produced no response. A reply with an error
        // status, such as 500, is a response and is not retried.
        if (null == response) {
            try {
                if (apiMethod.contains("email=")) {
                    url = apiMethod.substring(0,
                            apiMethod.indexOf("email=") + "email=".length() + 2);
                } else if (apiMethod.contains("msisdn=")) {
                    url = apiMethod.substring(0,
                            apiMethod.indexOf("msisdn=") + "msisdn=".length());
                } else {
                    url = apiMethod;
                }
                LogUtil2.debug("HttpUtil", "accessing server url = " + serverUrl + url);
                response = executeRequest(httpMethod, serverUrl, apiMethod, params, header);
            } catch (Exception e) {
                LogUtil2.debug("HttpUtil", "streamRequest exception = " + e.toString());
            }
        }
        // lastException now holds the cause from the latest failed attempt, so the caller sees why
        // the second attempt failed.
        if (null == response) {
            throw lastException;
        }
        return response;
    }

    /**
     * Reads a body shaped like {"Error":{"Code":"..."}} and returns the Code text. It returns null
     * when the body is not JSON or has no Error object. It returns an empty string when Error has
     * no Code, because optString yields "" for a missing key. Callers that test the result with
     * TextUtils.isEmpty treat both cases alike. Parse failures are printed rather than thrown.
     */
    public static String parseErrorCode(HttpResponse2 response) {
        String errorCode = null;
        try {
            String errorStr = response.getBodyString();
            LogUtil2.debug("HttpJsonParser", "parseError:" + errorStr);
            try {
                JSONObject errorJon = new JSONObject(errorStr);
                JSONObject errJson = errorJon.getJSONObject("Error");
                errorCode = errJson.optString("Code");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return errorCode;
    }

    /**
     * Returns 0 for HTTP 200. For other statuses, a server code starting with "USS" in any case is
     * turned into a number from everything after its fourth character: "USS-0104" gives "0104" and
     * then 104. Any other code, null included, falls back to the HTTP status, so a 500 with no
     * JSON body returns 500.
     */
    public static int parseRetCode(HttpResponse2 response) {
        int ret = 0;

        if (response.statusCode != 200) {
            String errorStr = parseErrorCode(response);
            if (errorStr != null && (errorStr.substring(0, 3)).equalsIgnoreCase("USS")) {
                ret = Integer.valueOf(errorStr.substring(4));
            } else {
                ret = response.statusCode;
            }

            LogUtil2.debug("HttpJsonParser", "parserIntError : ret = " + ret
                    + ",response = " + errorStr);
        }

        return ret;
    }

    /**
     * Fetches the profile that belongs to a ticket-granting ticket. Failure is signalled by the
     * error code on the returned UserInfo, never by an exception. Transport failure gives
     * USS-C0203. A non-200 reply gives the server's code, or USS-C0200 when that code is empty. A
     * 200 reply is handed to parseUserInfo.
     */
    public static UserInfo getUserInfoByTgt(Context context, String userName, String tgtData) {

        UserInfo userInfo = new UserInfo();

        /* make sure session is not empty */
        if (null == tgtData) {
            /* read the stored tgt if none was given. */
            tgtData = DBDataStorage2.getInstance()
                    .getUserData(context,
                            "TgtData", userName);
        }

        // Still null after the storage lookup means no ticket is stored for userName. The call
        // then ends without any request and reports USS-C0202.
        if (null == tgtData) {
            userInfo.setErrorCode("USS-C0202");
            return userInfo;
        }

        // The array holds key/value pairs in order, so its length must stay even. executeRequest
        // returns null for an odd count and skips pairs whose value is null.
        String[] params = {
                "source", DeviceInfo2.getSource(context),
                "lang", DeviceInfo2.getLanguage(context),
                "lpsutgt", tgtData
        };

        String serverUrl = CommonUtils.getServerUrl(context);
        HttpResponse2 response = null;
        try {
            // Both attempts of sendRequestWithRetry must fail before the ServerException arrives
            // here, and it becomes USS-C0203 instead of propagating.
            response = sendRequestWithRetry(context, HttpMethod.POST,
                    serverUrl, "autheninfo/1.2/getuserinfobytgt", params, null);
        } catch (ServerException e) {
            LogUtil2.error("LenovoIdServerApi", "getUserInfoByTgt", e);
            userInfo.setErrorCode("USS-C0203");
            return userInfo;
        }

        // parseUserInfo fills this same UserInfo object. If the JSON does not match, it sets
        // USS-C0200 itself, so the result can carry both parsed fields and an error code.
        if (response.statusCode == 200) {
            userInfo = parseUserInfo(response, userInfo);
            return userInfo;

        } else {
            String errCode = parseErrorCode(response);
            LogUtil2.error("LenovoIdServerApi", "getUserInfoByTgt error = " + errCode);
            // Substitutes the generic USS-C0200 when the server code is null or empty, so a failed
            // reply never leaves the error code unset on this path.
            if (TextUtils.isEmpty(errCode)) {
                userInfo.setErrorCode("USS-C0200");
                return userInfo;
            } else {
                userInfo.setErrorCode(errCode);
                return userInfo;
            }
        }
    }

    /**
     * Looks up the profile for a service ticket (lpsust) in a given realm. It maps results exactly
     * like getUserInfoByTgt: USS-C0203 on transport failure, parseUserInfo on 200, and otherwise
     * the server's code or USS-C0200 when that code is empty.
     */
    public static UserInfo getUserInfoByToken(Context context, String lpsust,
            String realm) {

        String[] params = {
                "lang", DeviceInfo2.getLanguage(context),
                "realm", realm,
                "lpsust", lpsust,
        };

        String serverUrl = CommonUtils.getServerUrl(context);
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse2 response = null;
        UserInfo userInfo = new UserInfo();
        try {
            response = sendRequestWithRetry(context, HttpMethod.POST,
                    serverUrl, "verifyst/1.2/getuserinfo", params, null);
        } catch (ServerException e) {
            LogUtil2.error("LenovoIdServerApi", "getUserInfoByToken", e);
            userInfo.setErrorCode("USS-C0203");
            return userInfo;
        }

        if (response.statusCode == 200) {
            userInfo = parseUserInfo(response, userInfo);
            return userInfo;
        } else {
            String errorCode = parseErrorCode(response);
            if (TextUtils.isEmpty(errorCode)) {
                userInfo.setErrorCode("USS-C0200");
            } else {
                userInfo.setErrorCode(errorCode);
            }
            return userInfo;
        }

    }

    /**
     * Returns a single string that is either an error code or a pair of server fields. USS-C0203
     * comes back on transport failure, an empty 200 body, or unparseable JSON. On other statuses
     * it returns parseErrorCode directly, which can be null or empty.
     */
    public static String ifUserAuthenticated(Context context, String realm, String lpsust) {
        String code = "USS-C0203";
        String[] params = {
                "realm", realm,
                "deviceId", DeviceInfo2.getDeviceId(context),
                "lpsust", lpsust,
        };

        String serverUrl = CommonUtils.getServerUrl(context);

        HttpResponse2 response = null;

        try {
            response = sendRequestWithRetry(context, HttpMethod.POST,
                    serverUrl, "user/ifUserAuthenticated", params, null);
        } catch (ServerException e) {
            return code;
        }
        if (response.statusCode == 200) {
            String result = response.getBodyString();
            if (TextUtils.isEmpty(result)) {
                return code;
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    // Joins the result and realMobile fields with an underscore. optString gives
                    // "" for absent keys, so a body of {"result":"1"} yields "1_". Callers have to
                    // split on the first underscore to get the two parts back.
                    StringBuilder builder = new StringBuilder();
                    builder.append(json.optString("result"));
                    builder.append("_");
                    builder.append(json.optString("realMobile"));
                    code = builder.toString();
                } catch (JSONException e) {
                    // keep the default error code
                }
                return code;
            }
        } else {
            return parseErrorCode(response);
        }

    }

    /**
     * Returns null on success and an error string otherwise. It needs a device id and a ticket
     * stored for userName. These are checked in that order, before any request, giving USS-C0201
     * and USS-C0202 respectively.
     */
    public static String loginByQRCode(Context context, String QRData,
            String userName) {

        String errorMsg = null;
        String serverUrl = CommonUtils.getServerUrl(context);
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");

        String deviceId = DeviceInfo2.getDeviceId(context);
        if (deviceId == null) {
            errorMsg = "USS-C0201";
            return errorMsg;
        }

        String sessionData = DBDataStorage2.getInstance().getUserData(context,
                "TgtData", userName);
        if (sessionData == null) {
            errorMsg = "USS-C0202";
            return errorMsg;
        }

        // QRData travels as the "values" field next to the stored ticket and the device identity.
        // checkQRLoginState sends the same five pairs plus a state.
        String[] params = {
                "values", QRData,
                "lpsutgt", sessionData,
                "source", DeviceInfo2.getSource(context),
                "deviceidtype", DeviceInfo2.getDeviceIdType(context),
                "deviceid", deviceId
        };

        try {
            HttpResponse2 response = ServerApi.sendRequestWithRetry(context,
                    HttpMethod.POST, serverUrl, "authen/1.2/loginByQRCode", params,
                    header);

            // On a non-200 reply, the string from CommonUtils.parseResponseCodeOf becomes the
            // return value, and only the log says the call failed.
            if (response.statusCode != 200) {
                errorMsg = CommonUtils.parseResponseCodeOf(response);
                LogUtil2.debug("LenovoIdServerApi", "loginByQRCode failed = " + errorMsg);
            } else {
                LogUtil2.debug("LenovoIdServerApi", "loginByQRCode ok");
            }
        } catch (ServerException e) {
            LogUtil2.debug("LenovoIdServerApi", "loginByQRCode", e);
            errorMsg = "USS-C0203";
        }

        return errorMsg;
    }

    /**
     * Fills a UserExtraInfo from the JSON reply. USS-C0203 is set for transport failure, an empty
     * 200 body or malformed JSON. For other statuses, the server code from parseErrorCode is set.
     */
    public static UserExtraInfo getUserExtraInfo(Context context, String realm, String lpsust) {
        UserExtraInfo eui = new UserExtraInfo();
        String[] params = {
                "realm", realm,
                "lpsust", lpsust,
        };

        String serverUrl = CommonUtils.getServerUrl(context);
        HttpResponse2 response = null;

        try {
            response = sendRequestWithRetry(context, HttpMethod.POST,
                    serverUrl, "user/getUserExtraInfo", params, null);
        } catch (ServerException e) {
            eui.setErrorCode("USS-C0203");
            return eui;
        }

        if (response.statusCode == 200) {
            String result = response.getBodyString();
            // An empty 200 body is reported with the same code as a transport failure.
            if (TextUtils.isEmpty(result)) {
                eui.setErrorCode("USS-C0203");
            } else {
                try {
                    JSONObject json = new JSONObject(result);

                    String uid = json.optString("uid");
                    String thirdPartyName = json
                            .optString("thirdPartyName");
                    String isHalf = json.optString("isHalf");
                    String userName = json.optString("userName");
                    String aliasName = json.optString("aliasName");
                    String enabled = json.optString("enabled");
                    String verified = json.optString("verified");
                    String hasSafeQuestions =
                            json.optString("hasSafeQuestions");
                    String realNameAuthenticated =
                            json.optString("realNameAuthenticated");
                    String appkey = json.optString("appkey");
                    String areacode = json.optString("areacode");

                    // Values absent from the JSON arrive here as empty strings from optString, not
                    // null.
                    eui.setThirdPartyName(thirdPartyName);
                    eui.setIsHalf(isHalf);
                    eui.setUserName(userName);
                    eui.setAppKey(appkey);
                    eui.setAreaCode(areacode);

                } catch (JSONException e) {
                    eui.setErrorCode("USS-C0203");
                }
            }

        } else {
            String errorCode = parseErrorCode(response);
            LogUtil2.info("LenovoIdServerApi", "ifUserAuthenticated error = "
                    + errorCode);
            // The server code is set as it is, so it can be null or empty here. getUserInfoByTgt
            // and getUserKeyInfo substitute USS-C0200 in that case.
            eui.setErrorCode(errorCode);
        }
        return eui;
    }

    public static String getAccountType(String account) {
        if (account != null && account.contains("@")) {
            return "email";
        } else {
            return "msisdn";
        }
    }

    /**
     * Changes the password of oldAccount after checking the old one. It returns 0 on success and
     * -203 on transport failure. Otherwise it returns the number from handleStatusCode: the server
     * code after its "USS-" prefix, or the HTTP status. It uses sendRequest, so there is no second
     * attempt.
     */
    public static int setPassword(Context context, String newPassword,
            String oldPassword, String oldAccount) {

        String accountType = getAccountType(oldAccount);

        String str_source = DeviceInfo2.getSource(context);
        String str_lang = DeviceInfo2.getLanguage(context);
        String areacode = AccountUtils.getCountryCode();
        LogUtil2.error("LenovoIdServerApi", "setPasswdInfo areacode:" + areacode);

        // Both passwords go through encryptPassword, and "passwordEncryptionType" 1 is sent with
        // them. If hashing yields null, that pair is dropped from the form body by executeRequest.
        String[] params = {
                "source", str_source,
                "lang", str_lang,
                "password", encryptPassword(context, oldPassword),
                "newpassword", encryptPassword(context, newPassword),
                "areacode", areacode,
                "passwordEncryptionType", "1"
        };

        String serverUrl = CommonUtils.getServerUrl(context);

        // The account is sent in the query string, not the form body, under the key chosen by
        // getAccountType. sendRequest logs only a trimmed form of this path.
        String apiMethod = "accounts/1.2/passwd/modify?"
                + ServerApi.buildParams(new String[] { accountType, oldAccount });

        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse2 response = null;
        int ret = 0;

        try {
            response = sendRequest(context, HttpMethod.POST, serverUrl,
                    apiMethod, params, header);
        } catch (ServerException e) {
            LogUtil2.error("LenovoIdServerApi", "setPasswdInfo", e);
            ret = -203;
            return ret;
        }
        return handleStatusCode(response);
    }

    /**
     * Reads the IdentityInfo object of a 200 body into info and returns the same object. Any
     * JSONException sets USS-C0200, but fields assigned before the failing read stay set.
     */
    public static UserInfo parseUserInfo(HttpResponse2 response, UserInfo info) {

        try {
            String result = response.getBodyString();
            JSONObject jsonObject1;

            jsonObject1 = new JSONObject(result);
            JSONObject dataObject = jsonObject1.getJSONObject("IdentityInfo");

            // AccountID, Username and verified are read with getString, so a missing one throws
            // and ends in USS-C0200.
            String accountId = dataObject.getString("AccountID");
            info.setAccountId(accountId);
            String userName = dataObject.getString("Username");
            info.setUserName(userName);

            String deviceId = "";
            if (dataObject.has("DeviceID")) {
                deviceId = dataObject.getString("DeviceID");
            }

            String verified = dataObject.getString("verified");
            // Only the exact text "1" counts as verified. Any other value gives false, including
            // "true".
            if (verified != null && verified.equals("1")) {
                info.setVerified(true);
            } else {
                info.setVerified(false);
            }

            if (dataObject.has("location")) {
                info.setLocation(dataObject.getString("location"));
            }

            // Alias is optional. From a non-empty array, only the first entry is turned into an
            // AliasInfo, and its AliasName and AliasVerified must both be present.
            if (dataObject.has("Alias")) {
                JSONArray aliasArray = dataObject.getJSONArray("Alias");
                LogUtil2.debug("HttpJsonParser", "HHHHHHHH jsonArray = " + aliasArray);
                if (aliasArray != null && aliasArray.length() > 0) {
                    LogUtil2.debug("HttpJsonParser", "HHHHHHHH jsonArray.length = "
                            + aliasArray.length());
                    // only the first alias is used
                    JSONObject aliasObject = aliasArray.getJSONObject(0);
                    AliasInfo aliasInfo = new AliasInfo();
                    aliasInfo.setAliasName(aliasObject.getString("AliasName"));
                    aliasInfo.setAliasVerified(aliasObject.getString("AliasVerified"));

                    info.setAliasInfo(aliasInfo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            info.setErrorCode("USS-C0200");
        }
        return info;
    }

    /**
     * Maps a reply to an int. 200 becomes 0. For other statuses, the code text from
     * CommonUtils.parseResponseCodeOf is used when it starts with "USS" in any case: the part
     * after the fourth character becomes the number, so "USS-0117" gives 117. Otherwise the HTTP
     * status is returned as is, for example 403.
     */
    public static int handleStatusCode(HttpResponse2 response) {
        int responseCode = response.statusCode;
        String errorMsg = null;
        if (responseCode != 200) {
            errorMsg = CommonUtils.parseResponseCodeOf(response);
            if (errorMsg != null && (errorMsg.substring(0, 3)).equalsIgnoreCase("USS")) {
                responseCode = Integer.valueOf(errorMsg.substring(4));
            }
        } else {
            responseCode = 0;
        }

        LogUtil2.debug("HttpUtil", "handleStatusCodeRetInt : " + responseCode);
        return responseCode;
    }

    /**
     * Reports the state of a QR login. It returns 0 on 200 and the raw HTTP status otherwise. It
     * returns -201 when there is no device id, -202 when no ticket is stored for userName, and
     * -203 when both attempts fail to get any reply.
     */
    public static int checkQRLoginState(Context context, String QRData,
            String userName, String state) {
        int ret;
        String serverUrl = CommonUtils.getServerUrl(context);
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");

        String deviceId = DeviceInfo2.getDeviceId(context);
        if (deviceId == null) {
            ret = -201;
            return ret;
        }

        String sessionData = DBDataStorage2.getInstance().getUserData(context,
                "TgtData", userName);
        if (sessionData == null) {
            ret = -202;
            return ret;
        }

        String[] params = {
                "values", QRData,
                "lpsutgt", sessionData,
                "source", DeviceInfo2.getSource(context),
                "deviceidtype", DeviceInfo2.getDeviceIdType(context),
                "deviceid", deviceId,
                "state", state
        };

        HttpResponse2 response = null;
        try {
            response = ServerApi.sendRequestWithRetry(context,
                    HttpMethod.POST, serverUrl, "authen/1.2/loginByQRState", params,
                    header);
            // The raw HTTP status is kept as the result. Only a 200 is replaced by 0, so a caller
            // can tell success from, for example, 404.
            ret = response.statusCode;
            if (ret != 200) {
                LogUtil2.debug("LenovoIdServerApi", "loginByQRState failed = "
                        + CommonUtils.parseResponseCodeOf(response));
            } else {
                LogUtil2.debug("LenovoIdServerApi", "loginByQRState ok");
                ret = 0;
            }
        } catch (ServerException e) {
            LogUtil2.debug("LenovoIdServerApi", "loginByQRState", e);
            e.printStackTrace();
            ret = -203;
        }
        return ret;
    }

    /**
     * Always returns a non-null code string. It passes on the server's code when that starts with
     * "USS". Otherwise it builds "USS-H" plus the HTTP status, so a 502 without a usable code
     * gives "USS-H502".
     */
    public static String handleError(HttpResponse2 response) {
        int responseCode = response.statusCode;
        String errorStr = CommonUtils.parseResponseCodeOf(response);
        LogUtil2.debug("HttpUtil", "handleErrorRetStr code : " + errorStr);
        String errorCode = null;
        if (errorStr != null && (errorStr.substring(0, 3)).equalsIgnoreCase("USS")) {
            errorCode = errorStr;
        } else {
            errorCode = "USS-H" + responseCode;
        }
        LogUtil2.debug("HttpUtil", "handleErrorRetStr : " + errorCode);
        return errorCode;
    }

    /**
     * Asks whether an account name is registered. The int comes from parseRetCode: 0 for HTTP 200,
     * otherwise a number from the server code or the HTTP status. It returns -203 when no reply
     * arrives.
     */
    public static int isAccountExist(Context context, String account) {
        int ret = 0;
        String serverUrl = CommonUtils.getServerUrl(context);

        String accountType = getAccountType(account);

        String apiMethod = "accounts/1.4/getIsExistBtName?"
                + ServerApi.buildParams(new String[] { accountType, account });

        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");

        String str_appSecret = Md5Util.getInstance()
                .md5(account.toLowerCase() + "lenovo.getIsExistBtName4sdk");

        // The area code comes from AccountUtils.getCountryCode and is sent in the form body, while
        // the account itself goes in the query string.
        String areacode = AccountUtils.getCountryCode();
        LogUtil2.error("LenovoIdServerApi", "areacode by getIsExistBtName:" + areacode);

        String[] params = {
                "sign", str_appSecret,
                "areacode", areacode
        };

        HttpResponse2 response = null;

        try {
            response = sendRequestWithRetry(context, HttpMethod.POST, serverUrl,
                    apiMethod, params, header);
            ret = parseRetCode(response);
            LogUtil2.debug("LenovoIdServerApi", "isAccountExist exist = " + ret);

        } catch (ServerException e) {
            LogUtil2.debug("LenovoIdServerApi", "isAccountExist", e);
            ret = -203;
            return ret;
        }
        return ret;
    }

    /**
     * Execute an HTTPS request
     *
     * @param httpMethod HTTP method
     * @param serverUrl base url of the server
     * @param path request path
     * @return HTTP response, or null on failure
     */
    public static HttpResponse2 executeRequest(HttpMethod httpMethod,
            String serverUrl, String path, String[] params, Map header) {

        // Both branches use HttpURLConnection in the same way. They copy every header entry, set
        // 20-second connect and read timeouts, read the status and the whole body, and disconnect
        // in finally. GET appends params to the URL through buildUrl. Any other HttpMethod value
        // is sent as a POST with params as a form body. Failures never throw; they return null
        // after setting lastException.
        HttpURLConnection httpsConnection = null;

        InputStream inputStream = null;
        ByteArrayOutputStream byteOutputStream = null;
        if (httpMethod == HttpMethod.GET) {
            try {
                String url = null;
                // buildUrl returns null when buildParams rejects an odd param count. new URL(null)
                // then throws, and the generic catch records code 3.
                url = buildUrl(serverUrl, path, params);
                URL urlObject = new URL(url);
                httpsConnection = (HttpURLConnection) urlObject.openConnection();

                /**
                 * Add header
                 */
                if (header != null) {
                    // Each map entry is added with addRequestProperty, so a header that is already
                    // present gets a second value instead of being replaced. The raw Map casts
                    // keys and values to String, and any other type fails with ClassCastException,
                    // which the generic catch records as code 3.
                    Set entryKey = header.entrySet();
                    Iterator iterator = entryKey.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry mEntry = (Map.Entry) iterator.next();
                        String mKey = (String) mEntry.getKey();
                        httpsConnection.addRequestProperty(mKey, (String) header.get(mKey));
                    }
                }

                /**
                 * Set the TimeOut for establishing the connection
                 */
                httpsConnection.setConnectTimeout(20 * 1000);
                httpsConnection.setReadTimeout(20 * 1000);
                httpsConnection.connect();

                HttpResponse2 httpResponse = new HttpResponse2();
                /**
                 * Get code
                 */
                httpResponse.statusCode = httpsConnection.getResponseCode();
                // For statuses of 400 and above, HttpURLConnection delivers the body on the error
                // stream, and getInputStream would throw. This split lets parseErrorCode read the
                // server's error JSON.
                if (httpResponse.statusCode >= 400) {
                    inputStream = httpsConnection.getErrorStream();
                } else {
                    inputStream = httpsConnection.getInputStream();
                }
                // getErrorStream can return null when the server sends no body. The response then
                // keeps only its status code.
                if (inputStream != null) {
                    byteOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // Copies the stream in 1024-byte chunks until read returns -1, so bodies of
                    // any length are collected whole into memory.
                    do {
                        int count = inputStream.read(buffer);
                        if (count == -1)
                            break;
                        byteOutputStream.write(buffer, 0, count);
                    } while (true);
                    inputStream.close();
                    HttpResponse2.setBody(httpResponse, byteOutputStream.toByteArray());
                }
                return httpResponse;
            } catch (SSLHandshakeException sslException) {
                LogUtil2.info("HttpUtil", sslException.toString());
                lastException = new ServerException("HTTP_EXCEPTION", 1);
            } catch (Exception e) {
                LogUtil2.info("HttpUtil", e.toString());
                lastException = new ServerException("HTTP_EXCEPTION", 3);
            } finally {
                if (httpsConnection != null) {
                    httpsConnection.disconnect();
                }
            }
        } else {
            try {
                String url = null;
                // The POST path already holds any query string built by the caller. buildUrl is
                // given null params, so it only escapes '+' and '*' in the path and prefixes the
                // server URL.
                url = buildUrl(serverUrl, path, null);

                URL urlObject = new URL(url);
                httpsConnection = (HttpURLConnection) urlObject.openConnection();

                /**
                 * Add header
                 */
                if (header != null) {
                    Set entryKey = header.entrySet();
                    Iterator iterator = entryKey.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry mEntry = (Map.Entry) iterator.next();
                        String mKey = (String) mEntry.getKey();
                        httpsConnection.addRequestProperty(mKey, (String) header.get(mKey));
                    }
                }

                /**
                 * Set the request method to POST
                 */
                httpsConnection.setRequestMethod("POST");

                /**
                 * Set the TimeOut for establishing the connection
                 */
                httpsConnection.setConnectTimeout(20 * 1000);

                /**
                 * Set the TimeOut for waiting the data
                 */
                httpsConnection.setReadTimeout(20 * 1000);

                // Must be set before getOutputStream is called below. Without it,
                // HttpURLConnection refuses to open the output stream.
                httpsConnection.setDoOutput(true);

                /*
                 * Set parameter
                 */

                StringBuffer str_params = new StringBuffer();
                // Fewer than two entries sends an empty body. An odd count returns null at once,
                // before anything is written, and leaves lastException as it was. Pairs whose key
                // or value is null are skipped, and only values are URL-encoded. For example,
                // {"lang","zh CN","x",null} gives "lang=zh+CN".
                if (params == null || params.length < 2) {
                } else if ((params.length % 2) != 0) {
                    return null;
                } else {
                    for (int i = 0; i < params.length; i += 2) {
                        if (params[i] != null && params[i + 1] != null) {
                            str_params.append(params[i]).append("=")
                                    .append(URLEncoder.encode(params[i + 1], "UTF-8"))
                                    .append("&");
                        }
                    }
                    // Removes the trailing '&' left by the loop. If every pair was skipped, the
                    // buffer is empty and nothing is removed.
                    if (str_params.length() > 0) {
                        str_params.deleteCharAt(str_params.length() - 1);
                    }
                }

                LogUtil2.info("HttpUtil", "str_params length = " + str_params.length());

                /*
                 * Send POST request
                 */
                httpsConnection.getOutputStream().write(
                        str_params.toString().getBytes("UTF-8"));
                // Writing to the output stream sends the request. getResponseCode below then waits
                // up to the read timeout for the reply.
                httpsConnection.getOutputStream().flush();

                // overwrite the sent parameters with '*'
                for (int i = 0; i < str_params.length(); i++) {
                    // After sending, every character of the buffer is replaced with '*'. The form
                    // text can hold hashed passwords and tickets, so it does not stay in the
                    // buffer; only its length was logged.
                    str_params.setCharAt(i, '*');
                }

                HttpResponse2 httpResponse = new HttpResponse2();
                /**
                 * Get code
                 */
                httpResponse.statusCode = httpsConnection.getResponseCode();
                LogUtil2.info("HttpUtil", "code = " + httpResponse.statusCode);
                // Statuses of 400 and above are read from the error stream, as in the GET branch,
                // so error JSON reaches parseErrorCode and handleStatusCode.
                if (httpResponse.statusCode >= 400) {
                    inputStream = httpsConnection.getErrorStream();
                } else {
                    inputStream = httpsConnection.getInputStream();
                }
                if (inputStream != null) {
                    byteOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    do {
                        int count = inputStream.read(buffer);
                        if (count == -1)
                            break;
                        byteOutputStream.write(buffer, 0, count);
                    } while (true);
                    inputStream.close();
                    HttpResponse2.setBody(httpResponse, byteOutputStream.toByteArray());
                }
                return httpResponse;
            } catch (SSLHandshakeException sslException) {
                LogUtil2.info("HttpUtil", sslException.toString());
                // This catch must come before the IOException one, because SSLHandshakeException
                // is a subclass of IOException. Swapping them would record handshake failures as
                // code 2, and getTgtData would then never return USS-C0250.
                lastException = new ServerException("HTTP_EXCEPTION", 1);
            } catch (IOException ioException) {
                LogUtil2.info("HttpUtil", ioException.toString());
                lastException = new ServerException("HTTP_EXCEPTION", 2);
            } catch (Exception e) {
                LogUtil2.info("HttpUtil", e.toString());
                lastException = new ServerException("HTTP_EXCEPTION", 3);
            } finally {
                if (httpsConnection != null) {
                    httpsConnection.disconnect();
                }
            }
        }
        // Reached only after one of the catch blocks has set lastException, which the send methods
        // rethrow.
        return null;
    }

    /**
     * Returns the hex text of MD5 applied twice: first to the password, then to the hex string of
     * the first digest. getBytes uses the platform default charset. A null password throws
     * NullPointerException. If the MD5 algorithm is not available, the method returns null, and
     * executeRequest then drops that pair from the form body.
     */
    public static String encryptPassword(Context context, String str_passwd) {
        MessageDigest md = null;
        String str_passwd2 = null;
        String str_passwd3 = null;
        Md5Util cryptoUtil = Md5Util.getInstance();
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(str_passwd.getBytes());
            str_passwd2 = cryptoUtil.toHex(md.digest());
            /*
             * The second md5 hash
             */
            md.reset();
            md.update(str_passwd2.getBytes());
            str_passwd3 = cryptoUtil.toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            // the result stays null
        }

        return str_passwd3;
    }

    /**
     * Checks an account and password in the context of an existing service ticket. It returns null
     * when the server answers 200. Otherwise it returns USS-C0201 without a device id, USS-C0203
     * on transport failure, or the non-null code from handleError.
     */
    public static String checkLogState(Context context, String str_account,
            String str_passwd, String realm, String lpsust) {
        String errorMsg = null;

        String str_deviceId = DeviceInfo2.getDeviceId(context);
        if (str_deviceId == null) {
            errorMsg = "USS-C0201";
            return errorMsg;
        }

        final String str_lang = DeviceInfo2.getLanguage(context);
        String str_source = DeviceInfo2.getSource(context);
        String str_deviceType = DeviceInfo2.getDeviceIdType(context);
        String areacode = AccountUtils.getCountryCode();
        LogUtil2.error("LenovoIdServerApi", "checkLogState areacode:" + areacode);

        // The password is hashed by encryptPassword, and the account goes in the query string
        // built below rather than in this array.
        String[] params = {
                "deviceid", str_deviceId,
                "deviceidtype", str_deviceType,
                "lpsust", lpsust,
                "password", encryptPassword(context, str_passwd),
                "source", str_source,
                "lang", str_lang,
                "realm", realm,
                "areacode", areacode,
                "passwordEncryptionType", "1"
        };
        String accountType = getAccountType(str_account);
        String serverUrl = CommonUtils.getServerUrl(context);
        String apiMethod = "authen/1.2/user/checkLgState?"
                + ServerApi.buildParams(new String[] { accountType,
                        str_account }
                );
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse2 response = null;
        try {
            response = sendRequestWithRetry(context, HttpMethod.POST,
                    serverUrl, apiMethod, params, header);
        } catch (ServerException e) {
            LogUtil2.error("LenovoIdServerApi", "checkLogState", e);
            errorMsg = "USS-C0203";
            return errorMsg;
        }
        if (response.statusCode == 200) {
            errorMsg = null;
        } else {
            errorMsg = handleError(response);
        }

        return errorMsg;
    }

    /**
     * Fetches first and last name for a service ticket. The error codes follow getUserInfoByTgt:
     * USS-C0203 on transport failure, and the server code or USS-C0200 on other statuses. A parse
     * failure on a 200 reply also sets USS-C0200.
     */
    public static NameInfo getUserKeyInfo(Context context, String realm, String lpsust) {
        NameInfo nameinfo = new NameInfo();

        final String str_lang = DeviceInfo2.getLanguage(context);
        String str_source = DeviceInfo2.getSource(context);

        String serverUrl = CommonUtils.getServerUrl(context);
        HttpResponse2 response = null;
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");

        String[] params = {
                "lpsust", lpsust,
                "realm", realm,
                "source", str_source,
                "lang", str_lang
        };

        try {
            response = sendRequestWithRetry(context, HttpMethod.POST,
                    serverUrl, "userkeyinfo/1.1/get", params, header);
        } catch (ServerException e) {
            nameinfo.setErrorCode("USS-C0203");
            return nameinfo;
        }

        if (response.statusCode != 200) {
            String errorMsg = parseErrorCode(response);
            if (TextUtils.isEmpty(errorMsg)) {
                nameinfo.setErrorCode("USS-C0200");
            } else {
                nameinfo.setErrorCode(errorMsg);
            }
            return nameinfo;
        }

        try {
            String result = response.getBodyString();
            JSONObject json = new JSONObject(result);
            // Both names are optional and are set only when their key is present, so an empty
            // object {} succeeds with no names set.
            if (json.has("lastName")) {
                nameinfo.setLastName(json.getString("lastName"));
            }
            if (json.has("firstName")) {
                nameinfo.setFirstName(json.getString("firstName"));
            }
            return nameinfo;
        } catch (JSONException e) {
            nameinfo.setErrorCode("USS-C0200");
            e.printStackTrace();
            return nameinfo;
        } catch (Exception e) {
            nameinfo.setErrorCode("USS-C0200");
            e.printStackTrace();
            return nameinfo;
        }
    }

    /**
     * Fetches profile fields for a service ticket and device. It sets USS-C0201 without a device
     * id and USS-C0203 on transport failure. A 200 reply goes to parseUkiInfo; on other statuses
     * the server code is used, or USS-C0200 when that is empty.
     */
    public static NameInfo getUkiUserInfo(Context context, String realmStr, String lpsust) {
        NameInfo nameinfo = new NameInfo();

        String deviceId = DeviceInfo2.getDeviceId(context);
        if (deviceId == null) {
            nameinfo.setErrorCode("USS-C0201");
            return nameinfo;
        }

        String deviceIdType = DeviceInfo2.getDeviceIdType(context);
        String serverUrl = CommonUtils.getServerUrl(context);
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        // items names five fields in one semicolon-separated value. parseUkiInfo reads the reply
        // from an INFO object with upper-case keys.
        String[] params = {
                "deviceidtype", deviceIdType,
                "deviceid", deviceId,
                "lpsust", lpsust,
                "realm", realmStr,
                "items", "username;sex;nickname;birthday;address"
        };

        HttpResponse2 response = null;
        try {
            response = sendRequestWithRetry(context, HttpMethod.POST,
                    serverUrl, "uki/1.0/getukiuserinfohtml", params, header);
        } catch (ServerException e) {
            nameinfo.setErrorCode("USS-C0203");
            return nameinfo;
        }

        if (response.statusCode == 200) {
            parseUkiInfo(response, nameinfo);
            return nameinfo;
        } else {
            String errCode = parseErrorCode(response);
            if (TextUtils.isEmpty(errCode)) {
                nameinfo.setErrorCode("USS-C0200");
                return nameinfo;
            } else {
                nameinfo.setErrorCode(errCode);
                return nameinfo;
            }
        }
    }

    /**
     * Returns the "data" field of the reply body whatever the HTTP status. The result is null when
     * the request fails or the body is not JSON, and empty when the field is absent. The realm is
     * a fixed string, not a parameter.
     */
    public static String getSdkCode(Context context, String lpsust) {

        String sdkCode = null;
        String serverUrl = CommonUtils.getServerUrl(context);

        String[] params = {
                "lpsust", lpsust,
                "realm", "accounts-realm.example"
        };
        try {
            HttpResponse2 response = sendRequestWithRetry(context,
                    HttpMethod.POST, serverUrl, "wauthen2/sdk/code", params, null);

            LogUtil2.error("LenovoIdServerApi", "getSdkCode code = " + response.statusCode);
            JSONObject json = new JSONObject(response.getBodyString());
            sdkCode = json.optString("data");
        } catch (Exception e) {

            LogUtil2.error("LenovoIdServerApi", e.toString());
        }
        return sdkCode;
    }

    /**
     * Fills info from the INFO object of a 200 body. USERNAME and SEX must be present; otherwise
     * the JSONException path sets USS-C0200 and keeps whatever was set before. NICKNAME is applied
     * only when present.
     */
    public static void parseUkiInfo(HttpResponse2 response, NameInfo info) {

        try {
            String result = response.getBodyString();
            JSONObject jsonObject1 = new JSONObject(result);
            JSONObject dataObject = jsonObject1.getJSONObject("INFO");

            String userName = dataObject.getString("USERNAME");
            info.setSex(dataObject.getString("SEX"));

            if (dataObject.has("NICKNAME")) {
                info.setNickName(dataObject.getString("NICKNAME"));
            }

            if (dataObject.has("ADDRESS")) {
                dataObject.getString("ADDRESS");
            }

            if (dataObject.has("BIRTHDAY")) {
                dataObject.getString("BIRTHDAY");
            }

        } catch (JSONException e) {
            info.setErrorCode("USS-C0200");
            e.printStackTrace();
        }
    }

    /**
     * Requests a ticket-granting ticket for an account and password. The return value is either
     * the ticket text from CommonUtils.parseTicketInfo or an error code in the same String. The
     * error codes are USS-C0201, USS-C0250, USS-C0203, USS-C0200, or one from handleError.
     * is2Service switches the password key, the endpoint and whether a second attempt is made.
     */
    public static String getTgtData(Context context, String account,
            String password, boolean is2Service) {
        String str_ret = null;

        String str_deviceId = DeviceInfo2.getDeviceId(context);
        if (str_deviceId == null) {
            str_ret = "USS-C0201";
            return str_ret;
        }

        String mAccountType = getAccountType(account);
        String str_lang = DeviceInfo2.getLanguage(context);
        String str_source = DeviceInfo2.getSource(context);
        String str_deviceType = DeviceInfo2.getDeviceIdType(context);
        // Device category and family are fixed at "unknown". Vendor, model and OS version come
        // from android.os.Build.
        String str_deviceCategory = "unknown";
        String str_deviceVendor = Build.MANUFACTURER;
        String str_deviceFamily = "unknown";
        String str_deviceModel = Build.MODEL;
        String str_osName = "Android";
        String str_imsi = DeviceInfo2.getImsi(context);
        String str_passwd = encryptPassword(context, password);
        String areacode = AccountUtils.getCountryCode();
        LogUtil2.debug("LenovoIdServerApi", "areacode by getTgtData:" + areacode);

        // The hashed password is sent under "onekpass" when is2Service is true and under
        // "password" otherwise, so the pair keeps its place in the array.
        String[] params = {
                "lang", str_lang,
                "source", str_source,
                "deviceidtype", str_deviceType,
                "deviceid", str_deviceId,
                "devicecategory", str_deviceCategory,
                "devicevendor", str_deviceVendor,
                "devicefamily", str_deviceFamily,
                "devicemodel", str_deviceModel,
                "osversion", android.os.Build.VERSION.RELEASE,
                "osname", str_osName,
                is2Service ? "onekpass" : "password",
                str_passwd,
                "imsi", str_imsi,
                "areacode", areacode,
                "passwordEncryptionType", "1"
        };

        String serverUrl = CommonUtils.getServerUrl(context);
        String apiMethod = null;
        if (is2Service) {
            apiMethod = "authen/1.2/tgt/user/get2?"
                    + ServerApi.buildParams(new String[] { mAccountType, account });
        } else {
            apiMethod = "authen/1.2/tgt/user/get?"
                    + ServerApi.buildParams(new String[] { mAccountType, account });
        }
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");

        HttpResponse2 response = null;
        try {
            // Only the is2Service path gets a second attempt; the plain login is sent once.
            if (is2Service) {
                response = sendRequestWithRetry(context, HttpMethod.POST,
                        serverUrl, apiMethod, params, header);
            } else {
                response = sendRequest(context, HttpMethod.POST, serverUrl,
                        apiMethod, params, header);
            }
        } catch (ServerException e) {
            LogUtil2.error("LenovoIdServerApi", "getTgtData", e);
            LogUtil2.error("LenovoIdServerApi", "getTgtData error:" + e.getCode());
            // executeRequest sets code 1 only for SSLHandshakeException. A handshake failure
            // therefore returns USS-C0250, and every other transport failure returns USS-C0203.
            if (e.getCode() == 1) {
                str_ret = "USS-C0250";
                return str_ret;
            } else {
                str_ret = "USS-C0203";
                return str_ret;
            }
        }
        // A 200 reply whose ticket cannot be extracted is reported as USS-C0200, so the method
        // never returns null.
        if (response.statusCode == 200) {
            str_ret = CommonUtils.parseTicketInfo(response);
            if (str_ret == null) {
                str_ret = "USS-C0200";
            }
        } else {
            str_ret = handleError(response);
        }

        return str_ret;

    }

    /**
     * Copies versionkey and uri from the INFO object of a 200 body. If either is missing,
     * USS-C0200 is set, and a versionkey read before the failure stays set.
     */
    public static void parseImageInfo(HttpResponse2 response, VersionInfo info) {
        try {
            String result = response.getBodyString();
            JSONObject jsonObject1 = new JSONObject(result);
            JSONObject dataObject = jsonObject1.getJSONObject("INFO");
            info.setVersionKey(dataObject.getString("versionkey"));
            info.setUri(dataObject.getString("uri"));
        } catch (JSONException e) {
            info.setErrorCode("USS-C0200");
            e.printStackTrace();
        }
    }

    public static String buildParams(String[] params) {

        if ((params.length % 2) != 0) {
            throw new IllegalArgumentException("Params must have an even number of "
                    + "elements.");
        }
        String url_params = "";
        boolean first = true;
        try {
            for (int i = 0; i < params.length; i += 2) {
                // The first flag puts '&' only between emitted pairs, so a skipped pair leaves no
                // empty segment or stray separator.
                if (params[i + 1] != null) {
                    if (!first) {
                        url_params += "&";
                    } else {
                        first = false;
                    }
                    url_params += URLEncoder.encode(params[i], "UTF-8") + "="
                            + URLEncoder.encode(params[i + 1], "UTF-8");
                }
            }
            // URLEncoder leaves '*' unescaped, so it is replaced here with its percent form.
            url_params = url_params.replace("*", "%2A");
        } catch (Exception e) {
            // Any failure during encoding makes the whole result null instead of a partial string.
            url_params = null;
        }
        return url_params;
    }

    /**
     * Joins the server URL and a path, first appending params as a query when any are given. '+'
     * from URLEncoder becomes %20 and '*' becomes %2A. So "email=a+b%40x.com" turns into
     * "email=a%20b%40x.com". Returns null if anything throws.
     */
    public static String buildUrl(String serverUrl, String path, String[] params) {
        String url = null;

        try {
            if (params != null && params.length > 0) {
                path = path + "?" + buildParams(params);
            }
            /** encode '+' as %20 */
            path = path.replace("+", "%20");
            path = path.replace("*", "%2A");
            // serverUrl and path are joined with no separator, so the slash between them must
            // already be at the end of one or the start of the other.
            url = serverUrl + path;
        } catch (Exception e) {
            url = null;
        }
        return url;
    }

    /**
     * Binds a third-party login to an account. It returns the ticket from
     * CommonUtils.parseJsonTicket on 200, or USS-C0200 if none is found. Otherwise it returns
     * USS-C0201 without a device id, USS-C0203 on transport failure, or parseErrorCode's result,
     * which can be null or empty.
     */
    public static String bindThirdPartyAccount(Context context, String account,
            String password, String appkey, String thirdPartyName, String lpsutgt,
            String realm, String verifyCode) {
        String errorMsg = null;

        String str_deviceId = DeviceInfo2.getDeviceId(context);
        if (str_deviceId == null) {
            errorMsg = "USS-C0201";
            return errorMsg;
        }

        String mAccountType = getAccountType(account);
        String str_source = DeviceInfo2.getSource(context);
        String str_deviceType = DeviceInfo2.getDeviceIdType(context);
        String str_deviceCategory = "unknown";
        String str_deviceVendor = Build.MANUFACTURER;
        String str_deviceFamily = "unknown";
        String str_deviceModel = Build.MODEL;
        String str_passwd = encryptPassword(context, password);
        String[] params = null;
        // The literal "unknow" means no verification code, and the verifyCode pair is left out of
        // the body. verifyCode must not be null, since equals is called on it.
        if (verifyCode.equals("unknow")) {
            params = new String[] {
                    "password", str_passwd,
                    "thirdpartyname", thirdPartyName,
                    "appkey", appkey,
                    "deviceid", str_deviceId,
                    "deviceidtype", str_deviceType,
                    "devicecategory", str_deviceCategory,
                    "devicemodel", str_deviceModel,
                    "devicevendor", str_deviceVendor,
                    "devicefamily", str_deviceFamily,
                    "source", str_source,
                    "lpsutgt", lpsutgt,
                    "realm", realm,
                    "passwordEncryptionType", "1"
            };
        } else {
            params = new String[] {
                    "password", str_passwd,
                    "thirdpartyname", thirdPartyName,
                    "appkey", appkey,
                    "deviceid", str_deviceId,
                    "deviceidtype", str_deviceType,
                    "devicecategory", str_deviceCategory,
                    "devicemodel", str_deviceModel,
                    "devicevendor", str_deviceVendor,
                    "devicefamily", str_deviceFamily,
                    "source", str_source,
                    "lpsutgt", lpsutgt,
                    "realm", realm,
                    "verifyCode", verifyCode,
                    "passwordEncryptionType", "1"
            };

        }
        String serverUrl = CommonUtils.getServerUrl(context);
        String[] strArray = {
                mAccountType,
                account
        };
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        // The account travels in the query string under its getAccountType key, while the hashed
        // password and third-party fields go in the form body.
        String apiMethod = "user/account/thirdParty/thirdLoginBind?"
                + ServerApi.buildParams(strArray);

        HttpResponse2 response = null;
        try {
            response = sendRequest(context, HttpMethod.POST, serverUrl,
                    apiMethod, params, header);
        } catch (ServerException e) {
            LogUtil2.error("LenovoIdServerApi", "bindingThirdPartyAccount", e);
            errorMsg = "USS-C0203";
            return errorMsg;
        }

        if (response.statusCode == 200) {
            errorMsg = CommonUtils.parseJsonTicket(response);
            if (errorMsg == null) {
                errorMsg = "USS-C0200";
            }
        } else {
            errorMsg = parseErrorCode(response);
        }

        return errorMsg;
    }

    /**
     * Registers or logs in through a third-party identity. regist is sent as its decimal text.
     * Both the request and the reply handling depend on is2Service. The return value is either a
     * ticket or an error code, as in getTgtData, except that transport failures are always
     * USS-C0203.
     */
    public static String bindThirdPartyAccountRegist(Context context, String account,
            String password, String appkey, String accesstoken, String thirdPartyName,
            boolean is2Service, int regist) {
        String str_ret = null;

        String str_deviceId = DeviceInfo2.getDeviceId(context);
        if (str_deviceId == null) {
            str_ret = "USS-C0201";
            return str_ret;
        }

        String mAccountType = getAccountType(account);
        String str_lang = DeviceInfo2.getLanguage(context);
        String str_source = DeviceInfo2.getSource(context);
        String str_deviceType = DeviceInfo2.getDeviceIdType(context);
        String str_deviceCategory = "unknown";
        String str_deviceVendor = Build.MANUFACTURER;
        String str_deviceFamily = "unknown";
        String str_deviceModel = Build.MODEL;
        String str_imsi = DeviceInfo2.getImsi(context);
        String str_passwd = encryptPassword(context, password);

        // Two keys depend on is2Service: the hashed password is "onekpass" or "password", and the
        // third-party name is "name" or "thirdpartyname". Both pairs stay in the same positions.
        String[] params = {
                "lang", str_lang,
                "source", str_source,
                "deviceidtype", str_deviceType,
                "deviceid", str_deviceId,
                "devicecategory", str_deviceCategory,
                "devicevendor", str_deviceVendor,
                "devicefamily", str_deviceFamily,
                "devicemodel", str_deviceModel,
                "imsi", str_imsi,
                is2Service ? "onekpass" : "password",
                str_passwd,
                is2Service ? "name" : "thirdpartyname",
                thirdPartyName,
                "appkey", appkey,
                "accesstoken", accesstoken,
                "regist", String.valueOf(regist),
                "passwordEncryptionType", "1"
        };

        String serverUrl = CommonUtils.getServerUrl(context);
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        String apiMethod = null;
        String[] strArray = {
                mAccountType,
                account
        };
        // is2Service selects the ticket endpoint with a second attempt; otherwise the bind
        // endpoint is sent once.
        if (is2Service) {
            apiMethod = "authen/1.4/tgt/user/get2?"
                    + ServerApi.buildParams(strArray);
        } else {
            apiMethod = "authenthird/1.0/thirdLoginBind?"
                    + ServerApi.buildParams(strArray);
        }
        HttpResponse2 response = null;
        try {
            if (is2Service) {
                response = sendRequestWithRetry(context, HttpMethod.POST,
                        serverUrl, apiMethod, params, header);
            } else {
                response = sendRequest(context, HttpMethod.POST, serverUrl,
                        apiMethod, params, header);
            }
        } catch (ServerException e) {
            LogUtil2.error("LenovoIdServerApi", "bindingThirdPartyAccount", e);
            str_ret = "USS-C0203";
            return str_ret;
        }
        // Each mode parses its own reply shape. is2Service uses parseTicketInfo and handleError,
        // which never returns null. The other mode uses parseJsonTicket and parseErrorCode, whose
        // error result can be null.
        if (response.statusCode == 200) {
            if (is2Service) {
                str_ret = CommonUtils.parseTicketInfo(response);
            } else {
                str_ret = CommonUtils.parseJsonTicket(response);
            }
            if (str_ret == null) {
                str_ret = "USS-C0200";
            }
        } else {
            if (is2Service) {
                str_ret = handleError(response);
            } else {
                str_ret = parseErrorCode(response);
            }
        }

        return str_ret;

    }

    /**
     * Downloads a captcha image for a token and decodes it into a Drawable. It returns null on
     * transport failure, a non-200 status or a missing body. It can also be null when the bytes
     * are not a decodable image.
     */
    public static Drawable getCaptchaImage(Context context, String token) {
        Drawable d = null;

        String[] params = {
                "source", DeviceInfo2.getSource(context),
                "lang", DeviceInfo2.getLanguage(context),
                "t", token,
                "type", "2"
        };
        String serverUrl = CommonUtils.getServerUrl(context);
        try {
            HttpResponse2 response = sendRequestWithRetry(context,
                    HttpMethod.POST, serverUrl, "capt/1.2/getimage", params, null);
            if (response.statusCode == 200) {
                d = null;
                byte[] responseBytes = response.getBody();
                if (responseBytes != null) {
                    // createFromStream decodes the raw body bytes; its second argument is only a
                    // source name.
                    d = Drawable.createFromStream(
                            new ByteArrayInputStream(responseBytes), "");
                }
            }
        } catch (ServerException e) {
            LogUtil2.error("LenovoIdServerApi", "captGetImage", e);
            d = null;
        }
        return d;
    }

    /**
     * Sets a new password using a verification code. It returns 0 on success, -201 without a
     * device id, -203 on transport failure, and otherwise the number from handleStatusCode.
     * repeatPasswd is not sent; only the hashed newPassword is.
     */
    public static int modifyPassword(Context context, String account, int type,
            String code, String newPassword, String repeatPasswd) {
        int errCode = 0;

        String str_deviceId = DeviceInfo2.getDeviceId(context);
        if (str_deviceId == null) {
            errCode = -201;
            return errCode;
        }

        String mAccountType = getAccountType(account);
        String str_lang = DeviceInfo2.getLanguage(context);
        String str_source = DeviceInfo2.getSource(context);
        String str_deviceType = DeviceInfo2.getDeviceIdType(context);
        String str_osVersion = Build.VERSION.RELEASE;
        String areacode = AccountUtils.getCountryCode();
        LogUtil2.error("LenovoIdServerApi", "modifyPassword areacode :" + areacode);

        String str_passwd = encryptPassword(context, newPassword);

        // type is sent as its decimal text, and the code travels as "verifycode" alongside the
        // hashed password.
        String[] params = {
                "type", String.valueOf(type),
                "verifycode", code,
                "password", str_passwd,
                "deviceidtype", str_deviceType,
                "deviceid", str_deviceId, "source", str_source,
                "areacode", areacode,
                "osVersion", str_osVersion,
                "lang", str_lang,
                "passwordEncryptionType", "1"
        };

        String serverUrl = CommonUtils.getServerUrl(context);
        String[] strArray = {
                mAccountType,
                account
        };
        String apiMethod = "accounts/1.4/mpwd?"
                + ServerApi.buildParams(strArray);
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse2 response = null;
        try {
            response = sendRequest(context, HttpMethod.POST, serverUrl,
                    apiMethod, params, header);
        } catch (ServerException e) {
            LogUtil2.error("LenovoIdServerApi", "modifyPassword", e);
            errCode = -203;
            return errCode;
        }

        return handleStatusCode(response);
    }

    /**
     * Requests an SMS code for an account, with type fixed at 1. It returns
     * RegistResult.NETWORK_ERROR when no reply arrives. Otherwise the server's code text, or the
     * HTTP status when that text is empty, is mapped through RegistResult.fromCode.
     */
    public static RegistResult sendSmsCode(Context context, String account,
            String serialKey, String code) {

        String areaCode = AccountUtils.getCountryCode();
        LogUtil2.error("LenovoIdServerApi", "sendSmsCode areaCode" + areaCode);
        String type = getAccountType(account);
        String str_lang = DeviceInfo2.getLanguage(context);
        String str_vendor = Build.MANUFACTURER;

        String[] params = {
                "type", String.valueOf(1),
                "lang", str_lang,
                "areacode", areaCode,
                "devicevendor", str_vendor,
                "serialKey", serialKey,
                "code", code
        };

        LogUtil2.error("LenovoIdServerApi", "sendSmsCode lang:" + str_lang);

        final String serverUrl = CommonUtils.getServerUrl(context);

        String[] strArray = {
                type,
                account
        };
        String apiMethod = "accounts/1.4/sendSmsCode?"
                + ServerApi.buildParams(strArray);

        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");

        HttpResponse2 response = null;
        try {
            response = sendRequestWithRetry(context, HttpMethod.POST,
                    serverUrl, apiMethod, params, header);
        } catch (ServerException e) {
            LogUtil2.debug("LenovoIdServerApi", "getRegistByPhoneVC", e);
            return RegistResult.NETWORK_ERROR;
        }

        // A reply without a usable code falls back to the status as text, so a plain 200 is mapped
        // from "200".
        String errStr = CommonUtils.parseResponseCodeOf(response);
        return RegistResult.fromCode(
                TextUtils.isEmpty(errStr) ? Integer.toString(response.statusCode) : errStr);
    }

    /**
     * Checks a verification code sent to an account. Unlike sendSmsCode, the area code comes from
     * the caller. It returns 0 on success, -203 on transport failure, and otherwise the number
     * from handleStatusCode.
     */
    public static int validVerifyCode(Context context, String account,
            int type, String verifycode, String areacode) {
        int errCode = 0;

        String str_type = getAccountType(account);
        String[] params = {
                "type", String.valueOf(type), "code", verifycode,
                "areacode", areacode
        };
        String serverUrl = CommonUtils.getServerUrl(context);
        String[] strArray = {
                str_type,
                account
        };
        String apiMethod = "accounts/1.4/verifySendCode?"
                + ServerApi.buildParams(strArray);
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse2 response = null;
        try {
            response = sendRequestWithRetry(context, HttpMethod.POST,
                    serverUrl, apiMethod, params, header);
        } catch (ServerException e) {
            LogUtil2.debug("LenovoIdServerApi", "ValidVerifyCode", e);
            errCode = -203;
            return errCode;
        }

        return handleStatusCode(response);
    }

    /**
     * Binds a second account to the one behind lpsutgt using a code sent to it. It returns 0 on
     * success, -201 without a device id, -203 on transport failure, and otherwise the number from
     * handleStatusCode.
     */
    public static int bindAccount(Context context, String lpsutgt,
            String asaccount, String ascode, String areacode) {
        int errCode = 0;

        String str_deviceId = DeviceInfo2.getDeviceId(context);
        if (str_deviceId == null) {
            errCode = -201;
            return errCode;
        }

        final String str_lang = DeviceInfo2.getLanguage(context);
        String str_source = DeviceInfo2.getSource(context);
        String str_deviceType = DeviceInfo2.getDeviceIdType(context);
        String str_osVersion = Build.VERSION.RELEASE;

        String[] params = {
                "lpsutgt", lpsutgt,
                "asaccount", asaccount,
                "ascode", ascode,
                "deviceidtype", str_deviceType,
                "deviceid", str_deviceId,
                "source", str_source,
                "areacode", areacode,
                "lang", str_lang,
                "osversion", str_osVersion
        };

        String serverUrl = CommonUtils.getServerUrl(context);
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse2 response = null;
        try {
            response = sendRequestWithRetry(context, HttpMethod.POST,
                    serverUrl, "accounts/1.4/bindAccount", params, header);
        } catch (ServerException e) {
            LogUtil2.debug("LenovoIdServerApi", "bindAccount", e);
            errCode = -203;
            return errCode;
        }

        return handleStatusCode(response);
    }

    /**
     * Registers or logs in with a code instead of a stored ticket, sending the hashed password
     * with it. It returns the ticket from CommonUtils.parseTicketInfo on 200, or USS-C0200 if none
     * is found. Otherwise it returns USS-C0201 without a device id, USS-C0203 on transport
     * failure, or the code from handleError. The request is sent once.
     */
    public static String regLogin(Context context, String account,
            String sdkCode, String areaCode, String regLocation,
            String password) {
        String errorStr = null;
        String str_deviceId = DeviceInfo2.getDeviceId(context);
        if (str_deviceId == null) {
            errorStr = "USS-C0201";
            return errorStr;
        }
        String type = getAccountType(account);

        String str_lang = DeviceInfo2.getLanguage(context);
        String str_source = DeviceInfo2.getSource(context);
        String str_deviceType = DeviceInfo2.getDeviceIdType(context);
        String str_deviceCategory = "unknown";
        String str_deviceVendor = Build.MANUFACTURER;
        String str_deviceFamily = "unknown";
        String str_deviceModel = Build.MODEL;
        String str_osVersion = Build.VERSION.RELEASE;
        String str_imsi = DeviceInfo2.getImsi(context);

        String[] params = {
                "lang", str_lang,
                "code", sdkCode,
                "source", str_source,
                "deviceidtype", str_deviceType,
                "deviceid", str_deviceId,
                "devicecategory", str_deviceCategory,
                "devicevendor", str_deviceVendor,
                "devicefamily", str_deviceFamily,
                "devicemodel", str_deviceModel,
                "osversion", str_osVersion,
                "imsi", str_imsi,
                "areacode", areaCode,
                "reglocation", regLocation,
                "password", encryptPassword(context, password),
                "passwordEncryptionType", "1"
        };

        final String serverUrl = CommonUtils.getServerUrl(context);

        String[] strArray = {
                type,
                account
        };
        String apiMethod = "accounts/1.4/regLogin?"
                + ServerApi.buildParams(strArray);

        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse2 response = null;

        try {
            response = sendRequest(context, HttpMethod.POST,
                    serverUrl, apiMethod, params, header);
            LogUtil2.debug("LenovoIdServerApi", "regLogin code = " + response.statusCode);
        } catch (ServerException e) {
            LogUtil2.debug("LenovoIdServerApi", "regLogin", e);
            errorStr = "USS-C0203";
            return errorStr;
        }

        if (response.statusCode == 200) {
            errorStr = CommonUtils.parseTicketInfo(response);
            if (errorStr == null) {
                errorStr = "USS-C0200";
            }
        } else {
            errorStr = handleError(response);
            LogUtil2.debug("LenovoIdServerApi", "regLogin failed: " + errorStr);
        }
        return errorStr;
    }

    /**
     * Fetches image version info for a service ticket and device into a VersionInfo. The error
     * codes follow getUkiUserInfo: USS-C0201, USS-C0203, the server code, or USS-C0200 when that
     * is empty. A 200 reply goes to parseImageInfo.
     */
    public static VersionInfo getImageInfo(Context context, String realmStr,
            String lpsust) {
        VersionInfo info = new VersionInfo();
        String deviceId = DeviceInfo2.getDeviceId(context);
        if (deviceId == null) {
            info.setErrorCode("USS-C0201");
            return info;
        }

        String deviceIdType = DeviceInfo2.getDeviceIdType(context);
        String serverUrl = CommonUtils.getServerUrl(context);
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");

        String[] params = {
                "deviceidtype", deviceIdType,
                "deviceid", deviceId,
                "lpsust", lpsust,
                "realm", realmStr
        };
        HttpResponse2 response = null;

        try {
            response = sendRequestWithRetry(context, HttpMethod.POST,
                    serverUrl, "uki/1.0/getimageinfo", params, header);
        } catch (ServerException e) {
            info.setErrorCode("USS-C0203");
            return info;
        }

        if (response.statusCode == 200) {
            parseImageInfo(response, info);
            return info;
        } else {
            String errCode = parseErrorCode(response);
            if (TextUtils.isEmpty(errCode)) {
                info.setErrorCode("USS-C0200");
                return info;
            } else {
                info.setErrorCode(errCode);
                return info;
            }
        }
    }

    /**
     * Uses the same SMS endpoint as sendSmsCode, but passes the caller's type and a
     * ticket-granting ticket. The result is numeric: 0 on success, -203 on transport failure,
     * otherwise the number from handleStatusCode.
     */
    public static int getVerifyCode(Context context, String account, int type,
            String verifycode, String lpsutgt, String serialKey, String code) {
        int errCode = 0;

        String str_type = getAccountType(account);
        String str_lang = DeviceInfo2.getLanguage(context);
        String str_vendor = Build.MANUFACTURER;

        String areaCode = AccountUtils.getCountryCode();
        LogUtil2.error("LenovoIdServerApi", "sendSmsCode areaCode" + areaCode);

        String[] params = {
                "type", String.valueOf(type),
                "lang", str_lang,
                "areacode", areaCode,
                "lpsutgt", lpsutgt,
                "devicevendor", str_vendor,
                "serialKey", serialKey,
                "code", code
        };

        LogUtil2.error("LenovoIdServerApi", "lang:" + str_lang);

        String serverUrl = CommonUtils.getServerUrl(context);
        String[] strArray = {
                str_type,
                account
        };
        String apiMethod = "accounts/1.4/sendSmsCode?"
                + ServerApi.buildParams(strArray);
        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        HttpResponse2 response = null;
        try {
            response = sendRequestWithRetry(context, HttpMethod.POST,
                    serverUrl, apiMethod, params, header);
        } catch (ServerException e) {
            LogUtil2.debug("LenovoIdServerApi", "getVerifyCode", e);
            errCode = -203;
            return errCode;
        }

        return handleStatusCode(response);
    }

    /**
     * Requests a voice verification code for a phone number. It returns the body's "status" value
     * on a 200 reply and the HTTP status on any non-200. It returns -203 on transport failure or
     * when status cannot be read.
     */
    public static int getVoiceCode(Context context, String account,
            String serialKey, String code, int type) {

        int status = 0;

        String realm = "accounts-realm.example";
        String appSecret = "APP_SECRET_PLACEHOLDER";
        // The sign is the hex SHA-256 of the MD5 text of the fixed secret, the account and the
        // realm, concatenated in that order.
        String StringAppSecret = Md5Util.getInstance()
                .md5(appSecret + account + realm);
        byte[] bytes_appSecret = StringAppSecret.getBytes();
        String StringSHA256 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(bytes_appSecret);
            byte[] byte_sign = md.digest();
            StringSHA256 = "";
            // Builds lowercase hex two digits per byte. toHexString drops the leading zero, so a
            // byte of 0x0A gives "a" and is padded to "0a". A 32-byte digest therefore yields 64
            // characters.
            for (int i = 0; i < byte_sign.length; i++) {
                String s = Integer.toHexString(byte_sign[i] & 0xFF);
                if (s.length() == 1) {
                    StringSHA256 += "0";
                }
                StringSHA256 += s;
            }
        } catch (NoSuchAlgorithmException e) {
            // Without SHA-256, sign stays null and executeRequest leaves that pair out of the
            // body.
            StringSHA256 = null;
        }

        String type_str = String.valueOf(type);
        String[] params;

        params = new String[] {
                "mobile", account,
                "realm", realm,
                "sign", StringSHA256,
                "serialKey", serialKey,
                "code", code,
                "type", type_str
        };

        String serverUrl = CommonUtils.getServerUrl(context);
        try {
            HttpResponse2 response = sendRequestWithRetry(context,
                    HttpMethod.POST, serverUrl,
                    "accounts1.2/1.4/sendRegLoginVoiceCode", params, null);
            LogUtil2.error("LenovoIdServerApi", response.getBodyString());
            // handleStatusCode is used only to test for 200. On any other status the raw HTTP code
            // is returned, not the server's numeric code.
            if (handleStatusCode(response) != 0) {
                status = response.statusCode;
            } else {
                JSONObject json = new JSONObject(response.getBodyString());
                // A reply without a status field gives "" from optString. Integer.valueOf then
                // throws NumberFormatException, which the catch below turns into -203.
                status = Integer.valueOf(json.optString("status"));
                // Writes the parsed status back into the response object, replacing its HTTP code
                // of 200.
                response.statusCode = status;
            }

        } catch (Exception e) {
            LogUtil2.debug("LenovoIdServerApi", "getVoiceCode", e);
            status = -203;
        }
        return status;
    }
}
