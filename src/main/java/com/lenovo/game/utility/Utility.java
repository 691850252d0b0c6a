/*
 * Static helpers: a short MD5 digest, user-name and failure-message checks, a per-day login
 * counter kept in system settings, manifest meta-data lookup, dp-to-pixel conversion, a digest of
 * a certificate's public key, and the installed package's distribution channel. getChannelString
 * resolves the channel by trying three readers in a fixed order and caching the first non-empty
 * result in the static childChannel. Once a channel is cached, later calls skip every file and
 * package lookup. mType is process-wide state written by setType and read by isGame.
 */
package com.lenovo.game.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import sdk.game.core.helper.ChannelHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {
	public static final String TAG = "Utility";
	/**
	 * Every reader strips this marker by its 9-character length with substring(9).
	 */
	public static final String CHANNEL_TAG = ".LCdohko_";
	/**
	 * Sets the window scanned at the tail of the package file, so a v1 channel is at most 63 - 9 =
	 * 54 characters.
	 */
	public static final int TAG_MAX_LENGTH = 64;
	public static String childChannel;

	public static final int TYPE_GAME = 0;
	public static int mType = TYPE_GAME;
	public static void setType(int type){
		mType = type;
	}

	public static boolean isGame() {
		return mType == TYPE_GAME;
	}

	/**
	 * Returns characters 8 to 23 of the 32-character lowercase MD5 hex of the UTF-8 bytes of s,
	 * which are bytes 4 to 11 of the digest. Returns null if MD5 or UTF-8 is unavailable; s must
	 * not be null.
	 */
	public static String MD5(String s) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5"); // 采用md5加密方式
		} catch (NoSuchAlgorithmException e) {
			LogUtil.d(TAG, e.getMessage());
		}
		if (digest != null) {
			try {
				digest.update(s.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
			byte messageDigest[] = digest.digest();
			StringBuilder sb = new StringBuilder();
			for (int k = 0; k < messageDigest.length; k++) {
				int tmpInt = messageDigest[k] & 0xff;
				// Pads single-digit bytes, for example 0x0a becomes "0a", so every byte gives two
				// characters and the fixed substring offsets line up.
				if (tmpInt < 16) {
					sb.append("0");
				}
				String stmp = Long.toString(messageDigest[k] & 0xff, 16);
				sb.append(stmp);
			}
			return sb.toString().substring(8, 8 + 16);
		}
		return null;
	}

	/**
	 * Accepts an 11-digit number starting with 1, or an email-like address, because matches()
	 * needs the whole input to fit one alternative. For example, "13800000000" passes but the
	 * ten-digit "1380000000" fails. Any exception, such as one from a null input, gives false.
	 */
	public static boolean checkUserName(String username) {
		boolean ret = false;
		try {
			Pattern pattern = Pattern
					.compile("^1[0-9]{10}|\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
			Matcher matcher = pattern.matcher(username);
			ret = matcher.matches(); // is valid
		} catch (Exception e) {
			LogUtil.e(TAG, "Check userName fail" + e);
		}
		return ret;
	}

	/**
	 * A null context gives "". Empty results are not cached, so a later call tries all three
	 * readers again.
	 */
	public static String getChannelString(Context mContext) {
		String channel = "";
		if (mContext == null) {
			channel = "";
		} else if (!TextUtils.isEmpty(childChannel)) {
			LogUtil.d("getChannelString :" + childChannel);
			channel = childChannel;
		} else {
			channel = getV1Channel(mContext);
			if (!TextUtils.isEmpty(channel)) {
				LogUtil.d("childChannel-----v1:" + channel);
				childChannel = channel;
			} else {
				channel = getV2Channel(mContext);
				if (!TextUtils.isEmpty(channel)) {
					LogUtil.d("childChannel-----v2:" + channel);
					childChannel = channel;
				} else {
					channel = getV3Channel(mContext);
					if (!TextUtils.isEmpty(channel)) {
						LogUtil.d("childChannel-----v3:" + channel);
						childChannel = channel;
					} else {
						LogUtil.d("getChannelString last");
						channel = "";
					}
				}
			}
		}
		return channel;
	}

	/*
	 * Reads the channel written after CHANNEL_TAG near the end of the apk file.
	 */
	public static String getV1Channel(Context mContext) {
		String channel = null;
		RandomAccessFile rf = null;
		byte buffer_stuff[] = new byte[TAG_MAX_LENGTH];
		try {
			String packageName = mContext.getPackageName();
			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo app = pm.getPackageInfo(packageName, 0).applicationInfo;
			String path = app.publicSourceDir;
			rf = new RandomAccessFile(path, "r");
			long file_len = rf.length();
			if (file_len > buffer_stuff.length) {
				// Walks backwards from 9 bytes before the end to 63 before it, reading from each
				// offset to the end of the file. For a 1000-byte file, k = 980 reads 20 bytes, and
				// a match there yields the 11 characters at positions 9 to 19.
				for (long k = file_len - 9; k > file_len - buffer_stuff.length; k--) {
					rf.seek(k);
					int tempLen = (int) Math.min(buffer_stuff.length, file_len - k);
					rf.read(buffer_stuff, 0, tempLen);
					// tempLen only grows as k falls, so bytes past it are still zero; the
					// substring below stops at tempLen to drop them.
					String subStr = new String(buffer_stuff);
					if (subStr.startsWith(CHANNEL_TAG)) {
						channel = subStr.substring(9, tempLen);
						return channel;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// this should never happen, because we are checking ourself
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if (rf != null)
				try {
					rf.close();
				} catch (Exception e) {
				}
		}
		// Reached when the file is 64 bytes or shorter, when no offset matches, or when the
		// package lookup fails.
		return null;
	}

	// V2
	public static String getV2Channel(Context context) {
		// A value counts only if it starts with CHANNEL_TAG, and it is returned with the tag
		// removed. An untagged value or an exception gives "".
		String channel = null;
		try {
			channel = ChannelHelper.getChannelExtra(context, "channel");
			if (!TextUtils.isEmpty(channel) && channel.startsWith(CHANNEL_TAG)) {
				channel = channel.substring(9);
				return channel;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the channel with Walle's ChannelReader from the installed package file. A tagged value
	 * loses its tag, and an untagged one is kept as it is. A missing file or missing channel info
	 * leaves "", and exceptions are printed and swallowed.
	 */
	public static String getV3Channel(Context mContext) {
		String channel = "";
		try {
			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo app = pm.getApplicationInfo(mContext.getPackageName(), 0);
			String sourceDir = app.sourceDir;
			File file = new File(sourceDir);
			ChannelInfo info = null;
			if (file.exists()) {
				info = ChannelReader.get(file);
				if (info != null) {
					channel = info.getChannel();
					if (channel.startsWith(CHANNEL_TAG)) {
						channel = channel.substring(9);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel;
	}

	/**
	 * For example, 10 dp at density 1.5 rounds to 15 px.
	 */
	public static int getDensityDimen(Context mContext, int dipValue) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return Math.round(dipValue * dm.density);
	}

	/**
	 * Returns the MD5 of the modulus text in the public key's toString output, or null on a
	 * CertificateException.
	 */
	public static String getPublicKey(byte[] signatureArray) {
		String ret = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			ByteArrayInputStream bais = new ByteArrayInputStream(signatureArray);
			X509Certificate cert = (X509Certificate) cf.generateCertificate(bais);
			String pubKey = cert.getPublicKey().toString();
			// Handles two layouts: "modulus: " up to the next newline, or "modulus=" up to the
			// next comma. If neither is found after index 0, the whole key string is hashed.
			int end = -1;
			int begin = pubKey.indexOf("modulus: ");
			if (begin > 0) {
				begin += 9;
				end = pubKey.indexOf("\n", pubKey.indexOf("modulus:"));
				pubKey = pubKey.substring(begin, end);
			} else {
				begin = pubKey.indexOf("modulus=");
				if (begin > 0) {
					begin += 8;
					end = pubKey.indexOf(",", pubKey.indexOf("modulus="));
					pubKey = pubKey.substring(begin, end);
				}
			}
			ret = MD5(pubKey);
		} catch (CertificateException ex) {
			LogUtil.d(TAG, ex.getMessage());
		}
		return ret;
	}

	/**
	 * For example, "uss0101" counts as failed because the "USS" prefix is compared ignoring case.
	 */
	public static boolean isFailed(String mes) {
		if (TextUtils.isEmpty(mes)) {
			return true;
		} else {
			return mes.regionMatches(true, 0, "USS", 0, 3);
		}
	}

	/**
	 * Appends year, zero-based month and day of month with no separators or padding, so the key
	 * changes each calendar day.
	 */
	public static String getOneKeyLoginTimesKeyInOneDay() {
		Calendar calendar = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append("LenovoID_");
		sb.append(calendar.get(Calendar.YEAR)).append(calendar.get(Calendar.MONTH)).append(calendar.get(Calendar.DAY_OF_MONTH));
		return sb.toString();
	}

	/**
	 * The context must be an Activity; any failure, including a failed cast, gives 0, the same as
	 * a missing entry.
	 */
	public static int getOnkeyLoginTimes(Context mContext) {
		int timesOfOneKeyLogin;
		try {
			timesOfOneKeyLogin = Settings.System.getInt(((Activity) mContext).getContentResolver(),
					Utility.getOneKeyLoginTimesKeyInOneDay(), 0);
		} catch (Exception e) {
			timesOfOneKeyLogin = 0;
		}
		return timesOfOneKeyLogin;
	}

	/**
	 * Returns null when the package, the meta-data bundle or the entry is missing, or when any
	 * other exception occurs.
	 */
	public static String getLenovoMetaData(String lenovoKey, Context context) {
		String value = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appinfo != null && appinfo.metaData != null && appinfo.metaData.getString(lenovoKey) != null) {
				value = appinfo.metaData.getString(lenovoKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.i(TAG, "meta-data : DataName is not Found !");
			e.printStackTrace();
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Check whether called by apk
	 */
	public static boolean isCalledByAPK(Context context) {
		String contextPkName = context.getPackageName();
		return "com.lenovo.lsf".equals(contextPkName);
	}

}
