package app.auth2;

import java.util.regex.Pattern;

/**
 * Format checks for what the account screens accept: an account name is an email address or an
 * 11-digit mobile number; codes are digits; passwords follow the rule of USS-0170.
 */
public class AccountNameChecker {

	public static final Pattern EMAIL = Pattern.compile("^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
	public static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");
	public static final Pattern CODE = Pattern.compile("^[0-9]{4,8}$");
	// 4～20位字符，包括英文大小写字母、英文数字、减号和下划线
	public static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9_\\-]{4,20}$");

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	public static boolean isPhoneNumber(String s) {
		return s != null && PHONE.matcher(s).matches();
	}

	public static boolean isValid(String s) {
		return isEmail(s) || isPhoneNumber(s);
	}

	public static boolean isValidPhone(String s) {
		return isPhoneNumber(s);
	}

	public static boolean isValidCaptcha(String s) {
		return s != null && CODE.matcher(s).matches();
	}

	public static boolean isValidVerifyCode(String s) {
		return isValidCaptcha(s);
	}

	public static boolean isValidPassword(String s) {
		return s != null && PASSWORD.matcher(s).matches();
	}
}
