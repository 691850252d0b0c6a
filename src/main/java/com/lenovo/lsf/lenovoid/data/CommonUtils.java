/*
 * Static helpers for an account sign-in flow: resource lookup with a fixed name prefix, dialogs
 * and toasts built from those resources, a network check, the server base URL, input validation by
 * regular expression, and parsers that turn XML or JSON response bodies into colon-joined ticket
 * strings. Parsers catch their own exceptions and return null, or a fixed error code, instead of
 * throwing. The dialog helpers all resolve their text through getPrefixedResourceId, so callers
 * pass short resource names without the prefix.
 */
package com.lenovo.lsf.lenovoid.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.game.utility.Utility;
import com.lenovo.lsf.lenovoid.server.HttpResponse2;
import com.lenovo.lsf.lenovoid.utility.DialogUtils;
import com.lenovo.lsf.lenovoid.utility.LogUtil2;
import com.lenovo.lsf.lenovoid.utility.RegionUtils;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommonUtils
{
  /**
   * Returns -1 for a null context; otherwise what getIdentifier returns, which is 0 when no
   * resource matches. Example: ("string", "error_phone_detail") looks up
   * "com_lenovo_lsf_error_phone_detail", while type "id" is looked up unprefixed.
   */
  public static int getPrefixedResourceId(Context context, String type, String name)
  {
    if (context == null)
    {
      Log.e("ResourceProxy", " getIdentifier : context is null");
      return -1;
    }
    if (!"id".equals(type))
    {
      name = "com_lenovo_lsf_" + name;
    }
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }

  /**
   * Takes a short string resource name, prefixes it, and shows it with a prefixed OK button label;
   * both ids go through getPrefixedResourceId.
   */
  public static void showDialog(Context paramContext, String paramString)
  {
    DialogUtils.showDialog(paramContext, null, getPrefixedResourceId(paramContext, "string", paramString), null, -1, getPrefixedResourceId(paramContext, "string", "lenovouser_btn_ok"), true, null, false);
  }

  /**
   * Returns false when there is no active network, as getActiveNetworkInfo returns null then;
   * "connectivity" is the system connectivity service name.
   */
  public static boolean isNetworkAvailable(Context paramContext)
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
    return (localNetworkInfo != null) && (localNetworkInfo.isAvailable());
  }

  public static void showNetworkError(Context paramContext)
  {
    // Passes an already resolved id, so this uses the int overload of showDialog and the name is
    // prefixed only once.
    showDialog(paramContext, getPrefixedResourceId(paramContext, "string", "lenovouser_login_networkfailure"));
  }

  public static void showPhoneError(Context paramContext)
  {
    showDialog(paramContext, getPrefixedResourceId(paramContext, "string", "error_phone_detail"));
  }

  public static String getServerUrl(Context paramContext)
  {
    // The manifest meta-data lenovo.sdk.server, when set, names the server; it gets the slash.
    String server = Utility.getLenovoMetaData("lenovo.sdk.server", paramContext);
    if (server != null)
      return server + "/";
    // Without the meta-data, one of two fixed base addresses is chosen by RegionUtils.isOverseas;
    // both already end in a slash.
    return RegionUtils.isOverseas(paramContext) ? "https://uss-us.accounts.example/" : "https://uss.accounts.example/";
  }

  /**
   * Reads the first TicketInfo element of the body and joins Value, TTL, Userid and a name as
   * "value:ttl:userid:name", using Username when present and PrimaryName otherwise. Example: Value
   * "abc", TTL "3600", Userid "12345", Username "u" gives "abc:3600:12345:u". Returns null if any
   * of the first three is missing, no TicketInfo exists, or parsing throws.
   */
  public static String parseTicketInfo(HttpResponse2 paramHttpResponse)
  {
    String value = null;
    String ttl = null;
    String userId = null;
    String username = null;

    String primaryName = null;
    String ticket = null;
    try
    {
      XmlPullParserFactory localXmlPullParserFactory = XmlPullParserFactory.newInstance();
      localXmlPullParserFactory.setNamespaceAware(true);
      XmlPullParser localXmlPullParser = localXmlPullParserFactory.newPullParser();
      localXmlPullParser.setInput(new StringReader(paramHttpResponse.getBodyString()));
      for (int i = localXmlPullParser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = localXmlPullParser.next()) {
        // Element names are compared ignoring case, here and in every inner check.
        if ((i == XmlPullParser.START_TAG) && (localXmlPullParser.getName().equalsIgnoreCase("TicketInfo")))
        {
          while (true) {
            i = localXmlPullParser.next();
            if (i == XmlPullParser.START_TAG)
            {
              if (localXmlPullParser.getName().equalsIgnoreCase("Value"))
              {
                value = localXmlPullParser.nextText();
              }
              else if (localXmlPullParser.getName().equalsIgnoreCase("TTL"))
              {
                ttl = localXmlPullParser.nextText();
              }
              else if (localXmlPullParser.getName().equalsIgnoreCase("Userid"))
              {
                userId = localXmlPullParser.nextText();
              }
              else if (localXmlPullParser.getName().equalsIgnoreCase("Username"))
              {
                username = localXmlPullParser.nextText();
              }
              else if (localXmlPullParser.getName().equalsIgnoreCase("PrimaryName"))
              {
                primaryName = localXmlPullParser.nextText();
              }
            }
            else if ((i == XmlPullParser.END_TAG) && (localXmlPullParser.getName().equalsIgnoreCase("TicketInfo")))
            {
              // Value, TTL and Userid are required; the name part is not checked.
              if ((value != null) && (ttl != null) && (userId != null))
              {
                if (username == null)
                  ticket = value + ":" + ttl + ":" + userId + ":" + primaryName;
                else {
                  ticket = value + ":" + ttl + ":" + userId + ":" + username;
                }
              }
              // Only the first ticket block is read
              return ticket;
            }
          }
        }
      }
    }
    catch (Exception localException) {
      localException.printStackTrace();
    }
    return ticket;
  }

  /**
   * Unlike getPrefixedResourceId, the name is used as given; a null context or type gives -1.
   */
  public static int getResourceId(Context paramContext, String type, String name)
  {
    if ((paramContext == null) || (type == null)) {
      return -1;
    }
    return paramContext.getResources().getIdentifier(name, type, paramContext.getPackageName());
  }

  public static boolean isValidUserId(String paramString)
  {
    // matches() covers the whole input, so this accepts 5 to 20 digits with a nonzero first digit:
    // "10000" passes, "01234" and "1234" fail. A null argument makes matcher throw.
    Pattern localPattern = Pattern.compile("[1-9]\\d{4,19}$");
    Matcher localMatcher = localPattern.matcher(paramString);
    return localMatcher.matches();
  }

  public static Object invokeMethod(String className, String methodName, Class[] parameterTypes, Object... args)
  {
    Object localObject = null;
    try
    {
      Class localClass = Class.forName(className);
      // The name must be declared on the class itself, while getMethod also needs it public and
      // picks the overload by parameterTypes.
      if (hasDeclaredMethod(localClass, methodName))
      {
        Method localMethod = localClass.getMethod(methodName, parameterTypes);
        // The Class object is passed as receiver, which is ignored for static methods; for an
        // instance method invoke throws, and the catch below turns that into null.
        localObject = localMethod.invoke(localClass, args);
      }
      return localObject;
    }
    catch (Exception localException)
    {
    }
    return localObject;
  }

  /**
   * Defaults to 1 when nothing has been stored, in the same file setEncryptType writes.
   */
  public static int getEncryptType(Context paramContext)
  {
    return paramContext.getSharedPreferences("keydata", Context.MODE_PRIVATE).getInt("encrypt_type", 1);
  }

  public static void setEncryptType(Context ctx, int num)
  {
    try {
      SharedPreferences localSharedPreferences = ctx.getSharedPreferences("keydata", Context.MODE_PRIVATE);
      android.content.SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      localEditor.putInt("encrypt_type", num);
      // apply() updates the in-memory preferences at once and writes to disk in the background, so
      // a following getEncryptType sees the new value.
      localEditor.apply();
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }
  }

  public static boolean hasDeclaredMethod(Class paramClass, String methodName)
  {
    try
    {
      // getDeclaredMethods lists only methods declared on this class, not inherited ones; any
      // reflection failure yields false.
      Method[] arrayOfMethod = paramClass.getDeclaredMethods();
      for (Method localMethod : arrayOfMethod)
      {
        if (methodName.equals(localMethod.getName()))
        {
          return true;
        }
      }
    }
    catch (Exception localException)
    {
    }
    return false;
  }

  public static void showDialog(Context paramContext, int paramInt) {
    DialogUtils.showDialog(paramContext, null, paramInt, null, -1, getPrefixedResourceId(paramContext, "string", "lenovouser_btn_ok"), true, null, false);
  }

  /**
   * Collects the text of Code elements anywhere in the document, the last one winning; a non-empty
   * url element appends "#" and its text. Example: Code "X1" then url "u" gives "X1#u". Any parse
   * error discards what was read and returns null.
   */
  public static String parseResponseCode(Reader paramReader)
  {
    String code = null;
    String url = null;
    try {
      XmlPullParserFactory localXmlPullParserFactory = XmlPullParserFactory.newInstance();
      localXmlPullParserFactory.setNamespaceAware(true);
      XmlPullParser localXmlPullParser = localXmlPullParserFactory.newPullParser();
      localXmlPullParser.setInput(paramReader);
      for (int i = localXmlPullParser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = localXmlPullParser.next()) {
        if (i == XmlPullParser.START_TAG)
        {
          if (localXmlPullParser.getName().equalsIgnoreCase("Code"))
          {
            code = localXmlPullParser.nextText();
          }
          else if (localXmlPullParser.getName().equalsIgnoreCase("url"))
          {
            url = localXmlPullParser.nextText();
            if ((url != null) && (!"".equalsIgnoreCase(url))) {
              code = code + "#" + url;
            }
          }
        }
      }
    }
    catch (Exception localException) {
      localException.printStackTrace();
      code = null;
    }
    return code;
  }

  // Returns the service ticket joined with the granting ticket, or an error code when no service ticket was found
  public static String parseServiceTicket(Reader paramReader)
  {
    String serviceTicket = null;
    String grantingTicket = null;
    try {
      XmlPullParserFactory localXmlPullParserFactory = XmlPullParserFactory.newInstance();
      localXmlPullParserFactory.setNamespaceAware(true);
      XmlPullParser localXmlPullParser = localXmlPullParserFactory.newPullParser();
      localXmlPullParser.setInput(paramReader);
      String value = null;
      String ttl = null;
      String name = null;
      // Each TicketInfo block is read up to its end tag; later blocks overwrite tickets found in
      // earlier ones.
      for (int i = localXmlPullParser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = localXmlPullParser.next()) {
        if ((i == XmlPullParser.START_TAG) && (localXmlPullParser.getName().equalsIgnoreCase("TicketInfo")))
        {
          while (true)
          {
            int j = localXmlPullParser.next();
            if (j == XmlPullParser.START_TAG)
            {
              if (localXmlPullParser.getName().equalsIgnoreCase("Name"))
              {
                name = localXmlPullParser.nextText();
              }
              else if (localXmlPullParser.getName().equalsIgnoreCase("Value"))
              {
                value = localXmlPullParser.nextText();
              }
              else if (localXmlPullParser.getName().equalsIgnoreCase("TTL"))
              {
                ttl = localXmlPullParser.nextText();
              }
            }
            else if ((j == XmlPullParser.END_TAG) && (localXmlPullParser.getName().equalsIgnoreCase("TicketInfo")))
            {
              if ((name != null) && (value != null) && (ttl != null))
              {
                // "lpsst" is matched ignoring case, while "lpsust" and "lpstgt" must match
                // exactly; any other name leaves both tickets untouched.
                if (name.equalsIgnoreCase("lpsst")) {
                  serviceTicket = value + ":" + ttl;
                }
                else if (name.equals("lpsust")) {
                  serviceTicket = value + ":" + ttl;
                }
                else if (name.equals("lpstgt")) {
                  grantingTicket = value + ":" + ttl;
                }
              }
              break;
            }
          }
        }
      }
    }
    catch (Exception localException) {
      localException.printStackTrace();
    }
    if (serviceTicket == null) {
      return "USS-C0200";
    }
    // Example: an lpsst block with value "s", TTL "60" and an lpstgt block with value "g", TTL
    // "120" give "s:60:g:120".
    return serviceTicket + ":" + grantingTicket;
  }

  public static boolean isValidEmail(String paramString)
  {
    // Accepts a local part of letters, digits, "_", "-" and "."; the domain is either dotted
    // labels or a bracketed run of three dotted numbers, and ends in 2 to 4 letters or 1 to 3
    // digits, optionally followed by "]".
    Pattern localPattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
    Matcher localMatcher = localPattern.matcher(paramString);
    return localMatcher.matches();
  }

  public static void showToast(Context ctx, String name)
  {
    // The name gets the "com_lenovo_lsf_" prefix.
    Toast.makeText(ctx, getPrefixedResourceId(ctx, "string", name), Toast.LENGTH_LONG).show();
  }

  public static void showEmailFormatError(Context ctx)
  {
    showDialog(ctx, getPrefixedResourceId(ctx, "string", "error_email_format"));
  }

  public static boolean matchesPattern(String input, String regex)
  {
    // The pattern is compiled on every call and must match the whole input.
    Pattern localPattern = Pattern.compile(regex);
    Matcher localMatcher = localPattern.matcher(input);
    return localMatcher.matches();
  }

  public static String parseJsonTicket(HttpResponse2 paramHttpResponse)
  {
    String str = null;
    try {
      String json = paramHttpResponse.getBodyString();
      JSONObject jsonObject = new JSONObject(json);
      // optString returns "" for absent keys, so the emptiness checks below cover both missing and
      // empty fields.
      String tgt = jsonObject.optString("tgt");
      String ttl = jsonObject.optString("ttl");

      String uid = jsonObject.optString("uid");
      String userName = jsonObject.optString("userName");
      if ((!TextUtils.isEmpty(tgt)) && (!TextUtils.isEmpty(ttl)) && (!TextUtils.isEmpty(uid))) {

        // userName is not checked, so when it is absent the result ends in a colon, e.g.
        // "t:60:123:".
        str = tgt + ":" + ttl + ":" + uid + ":" + userName;
      }
    }
    catch (Exception ex) { LogUtil2.debug("HttpParser", ex.toString()); }
    return str;
  }

  public static String parseResponseCodeOf(HttpResponse2 paramHttpResponse)
  {
    String code = null;
    try {
      // parseResponseCode handles its own parse errors; this catch covers a failure while reading
      // the body.
      code = parseResponseCode(new StringReader(paramHttpResponse.getBodyString()));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return code;
  }

  public static boolean isValidUsername(String username)
  {
    // matches() requires the whole name to be 4 to 20 characters from the bracketed class.
    Pattern localPattern = Pattern.compile("^[\\w-\\D]{4,20}$");
    Matcher localMatcher = localPattern.matcher(username);
    return localMatcher.matches();
  }

  public static void showResourceToast(Context paramContext, String paramString)
  {
    // Shows a dialog, not a toast, with the prefixed string resource.
    showDialog(paramContext, getPrefixedResourceId(paramContext, "string", paramString));
  }
}
