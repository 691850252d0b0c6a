/*
 * Wraps the account server's HTTP endpoints for account lookup, ticket login and renewal, service
 * tickets, logout, password change, SMS and captcha codes, one-step registration-login and
 * verification links. Each method resolves the "uss" base address through ServerAddressResolver
 * and builds a flat array of alternating parameter names and values, mostly filled from
 * DeviceInfo2. It sends the array through AccountHttpClient and turns the response into a ticket
 * or error-code string, an int result code, a boolean or an ApiResult. The static
 * lastCaptchaTimestamp is written by CaptchaImageTask and read by requestRegisterSmsCode, so a
 * captcha image must be loaded before a registration SMS code is requested.
 */
package app.registration;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lenovo.game.utility.LogUtil;
import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.game.utility.Utility;
import com.lenovo.lsf.lenovoid.OnVerifyListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.cache.HttpRequest;
import app.cache.HttpResponse2;
import app.cache.Priority;
import app.cache.ResponseCallback;
import app.cache.TaskExecutor;
import app.auth2.Md5Util;
import account.storage.AccountFacade;
import app.device.DeviceInfo2;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;

public class AccountServerApi
{
    private static final String TAG = "LenovoIdServerApi";
    /**
     * Serial key of the most recently requested captcha image. It is set on a background thread by
     * CaptchaImageTask, sent as "serialKey" by requestRegisterSmsCode, and stays empty until a
     * captcha has been loaded.
     */
    public static String lastCaptchaTimestamp = "";

    public static String getAccountType(String account) {
        boolean isEmail = account!= null && account.contains("@");
        String accountType = "msisdn";
        if (isEmail){
            accountType = "email";
        }
        return accountType;
    }

    /**
     * Returns the server's result code from the getUid lookup, or -203 when sending throws
     * AccountException. No body parameters are sent; the account travels only in the query string.
     */
    public static int checkAccountExists(Context context, String account) {
        int ret;
        String accountType = getAccountType(account);
        String address = ServerAddressResolver.getServerAddress(context, "uss");
        String request = "accounts/1.4/getUid?"+AccountHttpClient.buildQueryString(new String[]{accountType,account});
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/x-www-form-urlencoded");
        try {
            ret = AccountHttpClient.parseResultCode(AccountHttpClient.send(
                    context,AccountHttpClient.HttpMethod.POST,address,request,null,headers));
            LogUtil.d(TAG, "isAccountExist exist = " + ret);
        } catch (AccountException e) {
            LogUtil.d(TAG, "isAccountExist", e);
            return -203;
        }
        return ret;
    }

    /**
     * Sends the ticket to clientlogout and returns the parsed result code. Transport failure gives
     * -203, and any other exception leaves ret at its initial 0.
     */
    public static int logout(Context context,String username, String lpsutgt){
        int ret = 0;
        try {
            String source = DeviceInfo2.getSource(context);
            String lang = DeviceInfo2.getLanguage(context);
            String[] params = { "source", source, "lang", lang, "lpsutgt", lpsutgt};

            String address = ServerAddressResolver.getServerAddress(context, "uss");
            String request = "authen/1.2/clientlogout";
            Map<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/x-www-form-urlencoded");
            HttpResponse response;
            try {
                response = AccountHttpClient.send(
                        context,AccountHttpClient.HttpMethod.POST,address,request,params,headers);
            } catch (AccountException e) {
                LogUtil.e(TAG,"logout", e);
                return -203;
            }
            ret = AccountHttpClient.parseResultCode(response);
        } catch (Exception e) {}
        return ret;
    }

    /**
     * First login with the user name and password entered by the user.
     */
    public static String fetchTgt(Context context,String username, String password,boolean oneKeyPass){
        // Ends up holding either the parsed ticket or an error code; it is still null only if an
        // unexpected exception escapes the steps below.
        String errorMessage = null;
        try {
            String deviceId = DeviceInfo2.getDeviceId(context);
            // Without a device id no request is made, and "USS-0x0201" is returned at once.
            if(deviceId == null){
                errorMessage = "USS-0x0201";
                return errorMessage;
            }
            String accountType = getAccountType(username);
            String lang = DeviceInfo2.getLanguage(context);
            String source = DeviceInfo2.getSource(context);
            String deviceIdType = DeviceInfo2.getDeviceIdType(context);
            String deviceCategory = DeviceInfo2.getDeviceCategory(context);
            String deviceVendor = DeviceInfo2.getDeviceVendor(context);
            String deviceFamily = DeviceInfo2.getDeviceFamily(context);
            String deviceModel = DeviceInfo2.getDeviceModel(context);
            String osVersion = DeviceInfo2.getOsVersion(context);
            String imsi = DeviceInfo2.getImsi(context);

            // The password is passed through Md5Util.md5 twice, and the request declares this with
            // passwordEncryptionType set to "1".
            password = Md5Util.getInstance().md5(password);
            password =  Md5Util.getInstance().md5(password);

            // The secret's parameter name depends on oneKeyPass: "onekpass" for one-key login and
            // "password" otherwise. The value is the hashed string in both cases.
            String[] params = { "lang", lang, "source", source, "deviceidtype", deviceIdType,
                    "deviceid", deviceId, "devicecategory", deviceCategory, "devicevendor", deviceVendor,
                    "devicefamily", deviceFamily, "devicemodel", deviceModel, "osversion", osVersion,
                    "osname", "Android",
                    oneKeyPass ? "onekpass" : "password", password, "imsi", imsi,
                    "passwordEncryptionType", "1"};

            String address = ServerAddressResolver.getServerAddress(context, "uss");
            String request;
            // One-key login goes to the get2 endpoint and the password login to get. Both carry
            // the account under its account-type name.
            if(oneKeyPass){
                request = "authen/1.2/tgt/user/get2?"+AccountHttpClient.buildQueryString(new String[]{accountType,username});
            }else{
                request = "authen/1.2/tgt/user/get?"+AccountHttpClient.buildQueryString(new String[]{accountType,username});
            }
            Map<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/x-www-form-urlencoded");
            HttpResponse response;
            try {
                // The one-key path sends with the context, while the password path uses
                // sendWithoutContext.
                if(oneKeyPass){
                    response = AccountHttpClient.send(
                            context,AccountHttpClient.HttpMethod.POST,address,request,params,headers);
                }else{
                    response = AccountHttpClient.sendWithoutContext(
                            AccountHttpClient.HttpMethod.POST,address,request,params,headers);
                }
            } catch (AccountException e) {
                LogUtil.e(TAG,"getTgtData", e);
                return "USS-0x0203";
            }
            // On HTTP 200 the body is parsed for a ticket together with the username, and a null
            // parse becomes "USS-0x0200". Any other status is turned into an error string by
            // parseErrorResponse.
            if (response.getStatusLine().getStatusCode() == 200) {//成功
                errorMessage = XmlResponseParser.parseTicketWithUsername(response);
                if (errorMessage == null) {
                    errorMessage = "USS-0x0200";
                }
            }else {
                errorMessage = AccountHttpClient.parseErrorResponse(response);
            }
        } catch (Exception e) {}
        return errorMessage;
    }

    /**
     * Runs the same getUid lookup as checkAccountExists, but returns true only when the result
     * code is 103. Any other code, or a transport failure, gives false.
     */
    public static boolean isAccountUsable(Context context, String account) {
        int ret;
        String accountType = getAccountType(account);
        String address = ServerAddressResolver.getServerAddress(context, "uss");
        String request = "accounts/1.4/getUid?"+AccountHttpClient.buildQueryString(new String[]{accountType,account});
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/x-www-form-urlencoded");
        try {
            ret = AccountHttpClient.parseResultCode(AccountHttpClient.send(
                    context,AccountHttpClient.HttpMethod.POST,address,request,null,headers));
            if(ret == 103){
                LogUtil.d(TAG, "isAccountCanUse:can use this account = " + account);
                return true;
            }
        } catch (AccountException e) {
            LogUtil.d(TAG, "isAccountUsed", e);
        }
        return false;
    }
    /**
     * 用已保存的tgt重新获取tgt
     */
    public static String renewTgt(Context context, String username) {
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getNewTgtData-username :" + username);
        String errorMessage = null;
        try {
            // The saved ticket is read from AccountFacade under "TgtData" for this user. If there
            // is none, "USS-0x0202" is returned without any request.
            String tgt = AccountFacade.getInstance().getUserValue(context, "TgtData", username);
            if (tgt == null) {
                errorMessage = "USS-0x0202";
                return errorMessage;
            }
            String lang = DeviceInfo2.getLanguage(context);
            String source = DeviceInfo2.getSource(context);
            String[] params = { "source", source, "lang", lang, "lpsutgt", tgt};

            String address = ServerAddressResolver.getServerAddress(context, "uss");
            String request = "authen/1.2/tgt/renew";
            Map<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/x-www-form-urlencoded");
            HttpResponse response;
            try {
                response = AccountHttpClient.send(
                        context,AccountHttpClient.HttpMethod.POST,address,request,params,headers);
            } catch (AccountException e) {
                LogUtil.e(TAG,"getNewTgtData", e);
                return "USS-0x0203";
            }
            // A successful renewal is parsed with parseTicket, which takes no username, unlike
            // fetchTgt and registerAndLogin.
            if (response.getStatusLine().getStatusCode() == 200) {//成功
                errorMessage = XmlResponseParser.parseTicket(response);
                if (errorMessage == null) {
                    errorMessage = "USS-0x0200";
                }
            }else {
                errorMessage = AccountHttpClient.parseErrorResponse(response);
            }
        } catch (Exception e) {}
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getNewTgtData-retData :" + errorMessage);
        return errorMessage;
    }

    /**
     * 获取USS的服务凭证（serviceTicket）
     */
    public static String getServiceCredential(Context context, String realm, String userName,
                                              String tgtData, String packageName, String packageSign, String cpAppId) {
        String errorMessage;
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getStCredentialByServer-rid :" + realm +
                "  userName:" + userName + "  packageName:" + packageName+
                "  packageSign:" + packageSign+"  appName:" + cpAppId);
        // A null ticket returns "USS-0x0202" before any device lookup or request.
        if (tgtData == null){
            errorMessage = "USS-0x0202";
            return errorMessage;
        }
        errorMessage = null;
        try {
            String source = DeviceInfo2.getSource(context);
            String lang = DeviceInfo2.getLanguage(context);

            String[] params = { "source", source, "lang", lang, "lpsutgt", tgtData, "realm", realm,
                    "packagename", packageName, "packagesign", packageSign, "appname", cpAppId};

            String address = ServerAddressResolver.getServerAddress(context, "uss");
            String request = "authen/1.2/st/getbycredential";
            LogUtil.d(TAG, "getbycredential realid = "+ realm);
            HttpResponse response;
            try {
                // This is the only call here sent as GET with a null header map.
                response = AccountHttpClient.send(
                        context,AccountHttpClient.HttpMethod.GET,address,request,params,null);
            } catch (AccountException e) {
                LogUtil.e(TAG,"getStCredentialByServer", e);
                return "USS-0x0203";
            }
            if (response.getStatusLine().getStatusCode() == 200) {//成功
                errorMessage = XmlResponseParser.parseUssTicketStatus(response);
                // Any status that Utility.isFailed rejects collapses to "USS-0x0200", so the
                // specific server code is not passed to the caller.
                if (Utility.isFailed(errorMessage)) {//存在异常error code
                    return "USS-0x0200";
                }
            }else {
                errorMessage = AccountHttpClient.parseErrorResponse(response);
            }
        } catch (Exception e) {}
        LogUtil.i("fastonekey", "--LenovoIdServerApi-getStCredentialByServer-retData :" + errorMessage);
        return errorMessage;
    }

    /**
     * Returns the raw response body text, or "" on a transport failure or any other exception.
     */
    public static String modifyPassword(Context context,String username,int type,String verifyCode,
                                        String newPassword,String realm) {
        try {
            String accountType = getAccountType(username);
            String lang = DeviceInfo2.getLanguage(context);
            // The source comes from getCashierSource, the same as in the type 2 branch of
            // requestVerifyCode.
            String source = DeviceInfo2.getCashierSource(context);
            String deviceIdType = DeviceInfo2.getDeviceIdType(context);
            String osVersion = DeviceInfo2.getOsVersion(context);
            String[] params = { "username", username, "realm", "billing.example", "source", source,
                    "verifycode", verifyCode, "newpassword", newPassword };
            String address = ServerAddressResolver.getServerAddress(context, "uss");
            String request = "accounts/1.5/mpwd";
            Map<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/x-www-form-urlencoded");
            HttpResponse response;
            try {
                response = AccountHttpClient.sendWithoutContext(
                        AccountHttpClient.HttpMethod.POST,address,request,params,headers);
            } catch (AccountException e) {
                LogUtil.e(TAG,"modifyPassword", e);
                return "";
            }
            return AccountHttpClient.readBodyText(response);
        } catch (Exception e) {}
        return "";
    }

    /**
     * 请求短信验证码，请求参数随 type 而不同
     */
    public static String requestVerifyCode(Context context,String verifyObject,int type, String areaCode, String tgt){
        String[] params;
        String realmOperator;
        String accountType = getAccountType(verifyObject);

        String lang = DeviceInfo2.getLanguage(context);
        // There are three parameter shapes. Types 4 and 5 identify the user only by the ticket in
        // "lpsutgt". Type 2 sends "phone" with a fixed realm, the cashier source and a SHA-256
        // sign. Every other type sends the object under its account-type name with the area code.
        if(type != 4 && type != 5){
            if (type == 2) {
                String source = DeviceInfo2.getCashierSource(context);
                realmOperator = "billing.example";
                // The sign input concatenates a fixed prefix, the phone, the realm, the source and
                // the type number. For example, phone "13800000000" with source "s1" makes the
                // string end in "13800000000billing.examples12".
                String signParams = "01234567890123456789012345678912" + verifyObject + realmOperator + source + type;
                byte[] bytes = DigestUtils.sha256(signParams);
                // Hex.encodeHex renders the 32-byte digest as 64 lowercase hex characters.
                String sign = new String(Hex.encodeHex(bytes));

                params = new String[] { "phone",verifyObject,"lang",lang,"realm",realmOperator,"source",source,
                        "type",String.valueOf(type),"sign",sign};
            } else {
                params = new String[] { accountType,verifyObject,"type",String.valueOf(type),"lang",lang,"areacode",areaCode};
            }
        }else{
            params = new String[] { "type",String.valueOf(type),"lang",lang,"areacode",areaCode,"lpsutgt",tgt};
        }
        String address = ServerAddressResolver.getServerAddress(context, "uss");
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/x-www-form-urlencoded");
        HttpResponse response;
        try {
            response = AccountHttpClient.send(
                    context,AccountHttpClient.HttpMethod.GET,address,"accounts/1.5/sendSmsCode",
                    params,headers);
        } catch (AccountException e) {
            LogUtil.d(TAG,"getVerifyCode", e);
            return "";
        }
        // Returns the body read by readBody, or "" if sending failed.
        return AccountHttpClient.readBody(response);
    }

    /**
     * 请求注册短信验证码，带有图形验证码对应的 serialKey 参数
     */
    public static ApiResult requestRegisterSmsCode(Context context, String username, String verifyCode){
        String[] params;
        String areaCodeParam = "";
        // A leading "+" is taken as a three-character area code. For example, "+8613800000000"
        // gives areacode "+86" and username "13800000000".
        if (username.startsWith("+")) {
            areaCodeParam = username.substring(0, 3);
            username = username.substring(3, username.length());
        }
        String accountType = getAccountType(username);
        String lang = DeviceInfo2.getLanguage(context);
        // serialKey ties this SMS request to the last captcha image fetched; it is "" if no
        // captcha was loaded.
        params = new String[] { "type","1","lang",lang,"areacode",areaCodeParam,"serialKey",lastCaptchaTimestamp,
                "code",verifyCode};
        String address = ServerAddressResolver.getServerAddress(context, "uss");
        String request = "accounts/1.4/sendSmsCode?"+AccountHttpClient.buildQueryString(new String[]{accountType,username});
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/x-www-form-urlencoded");
        HttpResponse response;
        try {
            response = AccountHttpClient.send(context,AccountHttpClient.HttpMethod.POST,address,request,params,headers);
        } catch (AccountException e) {
            LogUtil.d(TAG,"getRegistByPhoneVC", e);
            return ApiResult.UNKNOWN;
        }
        String message = XmlResponseParser.parseCodeUrl(response);
        int code = response.getStatusLine().getStatusCode();
        // A non-empty parsed message wins. Otherwise the HTTP status is used, so a body with no
        // parsed message but status 200 yields an ApiResult whose isSuccess is true.
        return ApiResult.fromMessage(TextUtils.isEmpty(message) ? Integer.toString(code) : message);
    }

    /**
     * Loads the captcha image into the view.
     */
    public static void loadVerifyImage(Context context, final ImageView view, final ImageLoadingListener listener) {
        try {
            // The work is queued at HIGH priority. The task stamps lastCaptchaTimestamp and then
            // posts the display step to the main thread; failures to schedule are only logged.
            TaskExecutor.getInstance().execute(Priority.HIGH, new CaptchaImageTask(context, view, listener));
        } catch (Exception e) {
            LogUtil.e(TAG, "getVerfyImageCode", e);
        }
    }

    /**
     * Registers the phone with an SMS code and logs in within one request. Like fetchTgt, it
     * returns the ticket string or a "USS-" error code.
     */
    public static String registerAndLogin(Context context, String mobile, String verifyCode,String areaCodeParam) {
        String username = mobile;
        // Only the first three characters of a "+"-prefixed number are dropped, as in
        // "+8613800000000" to "13800000000". The area code itself is sent from areaCodeParam.
        if (mobile.startsWith("+")) {
            username = mobile.substring(3, mobile.length());
        }

        String deviceId = DeviceInfo2.getDeviceId(context);
        if (deviceId == null) {
            return "USS-0x0201";
        }
        String request = null;
        String accountType = getAccountType(username);
        String lang = DeviceInfo2.getLanguage(context);
        String source = DeviceInfo2.getSource(context);
        String deviceIdType = DeviceInfo2.getDeviceIdType(context);
        String deviceCategory = DeviceInfo2.getDeviceCategory(context);
        String deviceVendor = DeviceInfo2.getDeviceVendor(context);
        String deviceFamily = DeviceInfo2.getDeviceFamily(context);
        String deviceModel = DeviceInfo2.getDeviceModel(context);
        String osVersion = DeviceInfo2.getOsVersion(context);
        String imsi = DeviceInfo2.getImsi(context);

        String[] params = { "lang", lang, "code", verifyCode, "source", source, "deviceidtype", deviceIdType,
                "deviceid", deviceId, "devicecategory", deviceCategory, "devicevendor", deviceVendor,
                "devicefamily", deviceFamily, "devicemodel", deviceModel, "osversion", osVersion,
                "imsi", imsi, "areacode", areaCodeParam};

        String address = ServerAddressResolver.getServerAddress(context, "uss");

        request = "accounts/1.4/regLogin?"+AccountHttpClient.buildQueryString(new String[]{accountType,username});
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/x-www-form-urlencoded");
        HttpResponse response;
        try {
            response = AccountHttpClient.send(
                    context,AccountHttpClient.HttpMethod.POST,address,request,params,headers);
        } catch (AccountException e) {
            LogUtil.d(TAG,"regLogin", e);
            return "USS-0x0203";
        }

        String result;
        // Non-200 responses are turned into an error string by parseErrorResponse and logged.
        if (response.getStatusLine().getStatusCode() == 200) {
            result = XmlResponseParser.parseTicketWithUsername(response);
            if (result == null) {
                result = "USS-0x0200";
            }
        }else {//非200
            result = AccountHttpClient.parseErrorResponse(response);
            LogUtil.d(TAG, "regLogin failed: " + result);
        }

        return result;
    }


    /**
     * Asynchronous: the request is enqueued and verifyListener is called later from the response
     * callback. It receives a localized success string with verifyObject appended on status 200,
     * and a failure string for any other status.
     */
    public static void requestVerifyLink(final Context appContext, final String verifyObject, final OnVerifyListener verifyListener){
        String address = ServerAddressResolver.getServerAddress(appContext, "uss");
        String source = DeviceInfo2.getSource(appContext);
        String lang = DeviceInfo2.getLanguage(appContext);
        // The ticket is looked up with verifyObject as the user key and may be null if none is
        // stored.
        String tgtData = AccountFacade.getInstance().getUserValue(appContext, "TgtData",
                verifyObject);
        String devicevendor=DeviceInfo2.getDeviceVendor(appContext);
        app.cache.HttpClient.get(address + "accounts/1.2/v/gotoverify")
                .addBodyParam("lpsutgt", tgtData)
                .addBodyParam("verifyobject", verifyObject)
                .addBodyParam("source", source)
                .addBodyParam("lang", lang)
                .addBodyParam("devicevendor", devicevendor)
                .enqueueWithCallback(new ResponseCallback<String>(String.class){

                    @Override
                    public void onFinish(HttpResponse2<String> response) {

                        if (response.getStatusCode() == 200) {
                            verifyListener.OnVerify(appContext.getString(ResourceProxy.getString
                                            (appContext, "com_lenovo_lg_lenovouser_register_sendsuccesst")) +
                                            verifyObject);
                        } else {
                            verifyListener.OnVerify(appContext.getString(ResourceProxy.getString
                                    (appContext, "com_lenovo_lg_lenovouser_register_sendfailuret")));
                        }
                    }
                });
    }


}
