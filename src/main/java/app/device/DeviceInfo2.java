package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息：SDK 里各个 DeviceInfo 名字共用这一个类
 * IMEI, IMSI and the MAC address are not readable by apps on current Android, so those give what
 * the system itself gives apps ("" and 02:00:00:00:00:00).
 */
public class DeviceInfo2 {
    public static final String NO_MAC = "02:00:00:00:00:00";

    public final Context context;

    public DeviceInfo2(Context context) {
        this.context = context;
    }

    public static DeviceInfo2 instance(Context context) {
        return new DeviceInfo2(context);
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand(Context context) {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceVendor(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getDeviceFamily(Context context) {
        return Build.DEVICE;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getOs(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * For example "zh-CN"; only the language when the locale has no country.
     */
    public static String getLanguage(Context context) {
        Locale locale = Locale.getDefault();
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * The client id sent to the servers: package name and version name, e.g. "com.example.game/1.0".
     */
    public static String getSource(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getPackageName() + "/" + version;
    }

    public static String getCashierSource(Context context) {
        return getSource(context);
    }

    public static boolean isPadDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * "pad" or "phone"; a null context (StatsReporter before it is given one) counts as a phone.
     */
    public static String getDeviceType(Context context) {
        return context != null && isPadDevice(context) ? "pad" : "phone";
    }

    public static String getDeviceCategory(Context context) {
        return getDeviceType(context);
    }

    /**
     * ANDROID_ID, or where the system gives none an id made once and kept in this app's
     * preferences. Never null.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) return androidId;
        SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * Names the kind of id that getDeviceId gives.
     */
    public static String getDeviceIdType(Context context) {
        return TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)) ? "uuid" : "androidid";
    }

    /**
     * The no-Context form (ChargeOrder's "imsi"): the phone's own id, which apps cannot read, so "".
     */
    public static String getDeviceId() {
        return "";
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getImei() {
        return "";
    }

    public static String getImsi(Context context) {
        return "";
    }

    public static String getMacAddress() {
        return NO_MAC;
    }

    /**
     * Signal strength is not read; always "".
     */
    public static String getSignal(Context context) {
        return "";
    }

    /**
     * "wifi", "mobile" or "other", or "" with no active network.
     */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) return "";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
    }

    public static String getIpAddress(Context context) {
        return getIpAddress();
    }

    /**
     * The first IPv4 address that is not loopback, or "".
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
