/*
 * String codes for real-name authentication results: success with an age check still needed,
 * failure, and whether the user is 18 or older.
 */
package com.lenovo.telsanix.response;

public class RealAuthResponse {
	//实名认证成功，需要进行年龄判断
	public static final String REAL_AUTH_SUCCESS_NOT_SURE = "12";
	//实名认证失败
	public static final String REAL_AUTH_FAIL_ERROR = "FAIL_ERROR";
	//实名认证成功，已满18岁
	public static final String REAL_AUTH_OVER_EIGHTEEN = "1";
	//实名认证成功，未满18岁
	public static final String REAL_AUTH_UNDER_EIGHTEEN = "0";
	//实名认证成功，且已满18周岁
	public static final String REAL_AUTH_SUCCESS_SURE = "0";

}
