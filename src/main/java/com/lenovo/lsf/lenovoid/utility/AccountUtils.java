/*
 * Static helpers for account handling: they check whether the user app or the LSF package is
 * installed and enabled, pick an account type, and gate features by LSF version code. They also
 * hash certificate key moduli, trim phone account names by a shared country code, and cache
 * bitmaps in a hidden subfolder. The installation checks feed getAccountType, the supports* gates
 * and hasAccount. hasAccount also reads LenovoSetLoader settings, DBDataStorage names and
 * AccountManager. defaultCountryCode and countryName are mutable static state shared by every
 * caller, and saveBitmap and loadBitmap build the same file path from the key, so a bitmap saved
 * under a key is read back with that key.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.data.DBDataStorage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AccountUtils {
    
    /**
     * Process-wide and mutable: setCountryCode replaces it, and stripCountryCode removes exactly
     * its current length from phone accounts, so changing it changes how many leading characters
     * are cut.
     */
    public static String defaultCountryCode = "+86";
    public static String countryName = "中国";
    
    // MD5 of the public key modulus of the certificate
    public static String getCertificateKeyHash(byte[] aryCerBytes) {
        // Stays null when the bytes do not parse as an X.509 certificate; that exception is
        // logged, not thrown.
        String strHash = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream bais = new ByteArrayInputStream(aryCerBytes);
            X509Certificate oCert = (X509Certificate) cf.generateCertificate(bais);
            // Works on the key's printed text, not its encoded bytes, so the hash depends on how
            // the security provider formats the key.
            String strPK = oCert.getPublicKey().toString();
            int n0, n1;
            // Two print formats are handled: "modulus: " up to the end of that line, or "modulus="
            // up to the next comma; 9 and 8 are the lengths of those markers. If neither marker is
            // found past index 0, the whole key string is hashed.
            n0 = strPK.indexOf("modulus: ");
            if (n0 > 0) {
                n0 += 9;
                n1 = strPK.indexOf("\n", strPK.indexOf("modulus:"));
                strPK = strPK.substring(n0, n1);
            } else {
                n0 = strPK.indexOf("modulus=");
                if (n0 > 0) {
                    n0 += 8;
                    n1 = strPK.indexOf(",", strPK.indexOf("modulus="));
                    strPK = strPK.substring(n0, n1);
                }
            }
            // md5 yields the 16-character middle slice of the hex digest, not all 32 characters.
            strHash = md5(strPK);
        } catch (CertificateException ce) {
            LogUtil2.log("Utility", ce.getMessage());
        }
        return strHash;
    }
    
    /**
     * The user app itself, and any app on a device with the user app enabled, get the user account
     * type; the LSF type applies only when just the LSF package is enabled, and with neither
     * installed the user type is returned.
     */
    public static String getAccountType(Context ctx) {
        if ("com.lenovo.lsf.user".equals(ctx.getPackageName())) {
            return "com.lenovo.lsf.user.account";
        }
        if (isUserAppInstalled(ctx)) {
            return "com.lenovo.lsf.user.account";
        }
        if (isLsfInstalled(ctx)) {
            return "com.lenovo.lsf.account";
        }
        return "com.lenovo.lsf.user.account";
    }
    
    /**
     * Returns 0 when LSF is missing or disabled; 0 is below both version thresholds, so every
     * supports* gate treats it as unsupported.
     */
    public static int getLsfVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
            if (pkgInfo != null && pkgInfo.applicationInfo.enabled) {
                versionCode = pkgInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException nfe) {
            
        }
        return versionCode;
    }
    
    // 2 for account names containing "@", 1 otherwise
    public static int getLoginType(String account) {
        boolean isEmailAccount = false;
        if (account != null && account.contains("@") == true) {
            isEmailAccount = true;
        }
        if (isEmailAccount) {
            return 2;
        }
        return 1;
    }
    
    public static boolean isUssAccount(String account) {
        // Null or empty counts as a USS account.
        if (TextUtils.isEmpty(account)) {
            return true;
        }
        // Compares the first three characters case-insensitively, so "ussAbc" matches; inputs of
        // one or two characters throw from substring.
        String prefix = account.substring(0, 3);
        return prefix.equalsIgnoreCase("USS");
    }
    
    /**
     * Login and sync share the same gate: the user app enabled, or an LSF version code strictly
     * above 4500000.
     */
    public static boolean supportsAccountLogin(Context ctx) {
        return isUserAppInstalled(ctx) || (getLsfVersionCode(ctx) > 4500000);
    }

    public static boolean supportsAccountSync(Context ctx) {
        return isUserAppInstalled(ctx) || (getLsfVersionCode(ctx) > 4500000);
    }
    public static boolean supportsAccountV2(Context ctx){
        // Same pattern with the higher threshold 4721900, so an LSF version between the two
        // thresholds supports login and sync but not V2.
        return isUserAppInstalled(ctx) || (getLsfVersionCode(ctx) > 4721900);
    }

    /**
     * Installed but disabled counts as absent; a missing package is caught and also gives false.
     */
    public static boolean isUserAppInstalled(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("com.lenovo.lsf.user", PackageManager.GET_SIGNATURES);
            if (pi != null && pi.applicationInfo.enabled) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException nfe) {
        }
        return false;
    }

    /**
     * Any failure, whether a malformed URL, a network error or undecodable data, returns null, and
     * try-with-resources closes the stream either way. It does blocking network I/O, which Android
     * rejects on the main thread.
     */
    public static Bitmap downloadBitmap(String url) {
        try (InputStream uriS = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(uriS);
        } catch (Exception e) {
            
        }
        return null;
    }

    /**
     * Same check as isUserAppInstalled, applied to the LSF package.
     */
    public static boolean isLsfInstalled(Context ctx) {
        try {
            PackageInfo pkgInfo = ctx.getPackageManager().getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
            if (pkgInfo != null && pkgInfo.applicationInfo.enabled) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException nfe) {
            
        }
        return false;
    }
    public static void setCountryCode(String code){
        defaultCountryCode = code;
    }
    public static void setCountryName(String strName){
        countryName = strName;
    }
    
    /**
     * Non-email accounts are assumed to start with the current country code; its length is cut
     * without checking the prefix, e.g. with "+86", "+8612345" becomes "12345". Email accounts
     * pass through unchanged, and a null account throws.
     */
    public static String stripCountryCode(String account){
        if (!account.contains("@")) {
            account = account.substring(defaultCountryCode.length());
        }
        return account;
    }
    
    public static String getCountryCode(){
        return defaultCountryCode;
    }
    
    public static String getCountryName(){
        return countryName;
    }
    
    public static int getThirdPartyType(String type) {
        // Each of the four recognized strings maps to a fixed code from 3 to 6; any other string
        // gives 0, and a null type throws.
        int third_party = 0;
        if (type.equals("google")) {
            third_party = 5;
        } else if (type.equals("facebook")) {
            third_party = 6;
        } else if (type.equals("sina")) {
            third_party = 3;
        } else if (type.equals("qqsns")) {
            third_party = 4;
        }
        return third_party;
    }
    
    /**
     * Decides through a chain of early returns. It is false inside the user app itself, and false
     * when neither the user app nor an accepted LSF version is enabled. It is true when no
     * settings load, and otherwise gives the is_contect_apk flag unless half_contact_apk is set.
     * Next, it is false when the local database already holds account names. Last, it is true only
     * if the permission check passes and the system has accounts of getAccountType. Any exception
     * gives false.
     */
    public static boolean hasAccount(Context ctx) {
        // The user app is checked first, then the LSF app;
        // LSF versions 3.5.x, 4.0.0.x and 4.0.5.x are not used
        LenovoSetBean lenovoData;
        try {
            // own pn com.lenovo.lsf.user need no check
            if ("com.lenovo.lsf.user".equals(ctx.getPackageName())) {
                return false;
            }
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi;
            boolean userAppEnabled;
            try {
                pi = pm.getPackageInfo("com.lenovo.lsf.user", PackageManager.GET_SIGNATURES);
                userAppEnabled = pi != null && pi.applicationInfo.enabled;
            } catch (PackageManager.NameNotFoundException e) {
                userAppEnabled = false;
            }
            if (!userAppEnabled) {
                try {
                    pi = pm.getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES);
                } catch (PackageManager.NameNotFoundException nfe) {
                    return false;
                }
                if (pi == null || !pi.applicationInfo.enabled || pi.versionName.startsWith("V3.5.") || pi.versionName.startsWith("V4.0.0.") || pi.versionName.startsWith("V4.0.5.")) {
                    return false;
                }
            }
            // Reached only with the user app enabled or an accepted LSF version.
            lenovoData = LenovoSetLoader.load(ctx);
            if (lenovoData == null) {
                return true;
            }
            if (!lenovoData.half_contact_apk) {
                return lenovoData.is_contect_apk;
            }
            // Any stored account name returns false before AccountManager is queried.
            String[] accountNames = DBDataStorage.getAccountNames(ctx);
            if (accountNames != null && accountNames.length > 0) {
                return false;
            }
            try {
                // Below API 23 the permission counts as granted, since runtime permission checks
                // exist only from Marshmallow; when it is denied the method returns false without
                // querying accounts.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ctx.checkSelfPermission("android.permission.GET_ACCOUNTS") : PackageManager.PERMISSION_GRANTED) == PackageManager.PERMISSION_GRANTED) {
                    Account[] account = AccountManager.get(ctx).getAccountsByType(getAccountType(ctx));
                    if (account != null) {
                        if (account.length > 0) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                return false;
            } catch (Exception ne) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hex-encodes the digest two characters per byte, padding values under 0x10 with a zero, e.g.
     * byte 0x0a becomes "0a". Returns null if MD5 or UTF-8 is unavailable; a null input throws.
     */
    public static String md5(String string) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtil2.log("Utility", e.getMessage());
        }
        if (digest != null) {
            try {
                digest.update(string.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return null;
            }
            byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                if ((bytes[i] & 0xff) < 0x10) {
                    builder.append("0");
                }
                builder.append(Long.toString(bytes[i] & 0xff, 16));
            }
            // Keeps characters 8 through 23 of the 32-character hex string, which is the middle 8
            // digest bytes.
            return builder.toString().substring(8, 24);
        }
        return null;
    }
    
    public static int dpToPx(Context context, float dp){
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest, e.g. 10dp at density 2.75 gives 27.5 +
        // 0.5 = 28 px.
        return (int) (dp * scale + 0.5F);
    }
    
    /**
     * Replaces any earlier file for the same key. Failures are swallowed, so callers get no
     * signal. The key becomes part of the file name, so it must work as a single path segment.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String url) {
        if (bitmap == null || context == null) {
            return;
        }
        File pathFile = null;
        // From Lollipop on, the internal files directory is used; before that it is app-specific
        // external storage, which can be unavailable and then yields null.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pathFile = context.getFilesDir();
        }else{
            pathFile = context.getExternalFilesDir(null);
        }
        if (pathFile == null) {
            return;
        }
        File imageDir = new File(pathFile.getPath()+"/.lenovo/");
        File imageFile = new File(pathFile.getPath()+"/.lenovo/"+url+".jpg");
        OutputStream os = null;
        try {
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
            os = new FileOutputStream(imageFile);
            // PNG is lossless, and Bitmap.compress ignores the quality argument for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Must resolve the same base directory and name as saveBitmap to find the file; returns null
     * when the context, directory or file is missing, or when decoding fails.
     */
    public static Bitmap loadBitmap(Context context, String url) {
        if (context == null ) {
            return null;
        }
        File pathFile = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pathFile = context.getFilesDir();
        }else{
            pathFile = context.getExternalFilesDir(null);
        }
        if (pathFile == null) {
            return null;
        }
        File imageFile = new File(pathFile.getPath()+"/.lenovo/"+url+".jpg");
        if (!imageFile.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(pathFile.getPath()+"/.lenovo/"+url+".jpg");
    }
}
