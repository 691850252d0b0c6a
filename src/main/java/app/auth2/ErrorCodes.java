/*
 * Maps server error codes to Android string resource ids for display. Three parallel tables hold
 * the "uss_" code names, Chinese descriptions and numeric codes. A static initializer builds a
 * name-to-description map and a numeric-code-to-position index from them. resolveErrorCode looks
 * up a normalized code by name, falls back to HTTP-range handling for purely numeric codes, and
 * otherwise returns the caller's default id. The two wrapper methods fill in that default from a
 * named resource.
 */
package app.auth2;

import android.content.Context;
import android.util.SparseIntArray;

import com.lenovo.game.utility.ResourceProxy;

import java.util.HashMap;
import java.util.Locale;

public class ErrorCodes {
	
	/**
	 * Entry i here, in messages and in numericCodes describes the same error, so the three arrays
	 * must stay in the same order and any insertion must go into all three at the same position.
	 */
	public static final String[] ussCodes = {
		"uss_0100","uss_0101","uss_0103","uss_0104","uss_0105","uss_0106","uss_0107","uss_0108","uss_0110",
		"uss_0111","uss_0112","uss_0113","uss_0120","uss_0121","uss_0122","uss_0123","uss_0124","uss_0125",
		"uss_0126","uss_0127","uss_0131","uss_0135","uss_0140","uss_0141","uss_0150","uss_0151","uss_0160",
		"uss_0161","uss_0162","uss_0163","uss_0164","uss_0170","uss_0180","uss_0181","uss_0190","uss_0191",
		"uss_0193","uss_0194","uss_0195","uss_0200","uss_0201","uss_0210","uss_0211","uss_0212","uss_0213",
		"uss_0214","uss_0220","uss_0221","uss_0222","uss_0230","uss_0231","uss_0404","uss_0530","uss_0531",
		"uss_0532","uss_0540","uss_0542","uss_0550","uss_0551","uss_0560","uss_0605","uss_0606","uss_0607",
		"uss_0608","uss_0700","uss_0701","uss_0801"
	};

	/**
	 * These texts are stored only as values of messagesByCode; resolveErrorCode only tests for the
	 * key, so it never returns them.
	 */
	public static final String[] messages = {
		"无效的用户名，需要检查用户名格式是否正确",//"uss_0100",
		"口令错误",//"uss_0101",
		"无此用户，请检查用户名是否正确",//"uss_0103",
		"用户名已存在，不允许重复注册",//"uss_0104",
		"帐号必须激活后才能登录",//"uss_0105",
		"切换新设备前必须从老设备上注销",//"uss_0106",
		"无效的帐号ID",//"uss_0107",
		"该用户已激活，请勿重复操作",//"uss_0108",
		"无效的IMEI，SN或MAC",//"uss_0110",
		"帐号已被disable.",//"uss_0111",
		"设备注册在SDI系统中校验不合法",//"uss_0112",
		"口令类型错误",//"uss_0113",
		"无效的TGT",//"uss_0120",
		"无效的realm",//"uss_0121",
		"此服务不支持该realm",//"uss_0122",
		"该服务无权访问",//"uss_0123",
		"找不到与指定用户有关的缓存",//"uss_0124",
		"在用户缓存中找不到指定的Ticket",//"uss_0125",
		"Ticket值解析失败",//"uss_0126",
		"在缓存中找不到收回无效Ticket的信息",//"uss_0127",
		"ticket和realm不一致该Ticket不属于该安全域",//"uss_0131",
		"无效的请求数据",//"uss_0135",
		"无效的验证码（针对使用图形验证码的接口，如果客户端提交的验证码和图形中的不一致，服务端返回该错误短信校验码也返回此错误）",//"uss_0140",
		"过期的链接(调用帐号激活和密码重置接口后，发至邮件中链接地址失效)",//"uss_0141",
		"提交的密码找回答案错误",//"uss_0150",
		"账号已锁定",//"uss_0151",
		"需要使用验证码（在申请帐号时，如果服务端检测到异常行为，会返回该错误给客户端，客户端需要使用图形验证码）",//"uss_0160",
		"pidpassword错误",//"uss_0161",
		"bindpid无效",//"uss_0162",
		"bindpid已被disable",//"uss_0163",
		"非一键注册未设置密码用户",//"uss_0164",
		"密码格式错误(密码的限制规则是:  4～20位字符，包括英文大小写字母、英文数字、减号和下划线)",//"uss_0170",
		"已经校验",//"uss_0180",
		"校验码错误或失效，针对手机账号对账号校验时可能产生",//"uss_0181",
		"(针对短信注册，服务端不支持该运营商的号码)  尚未开通，请尝试其他方式注册",//"uss_0190",
		"三方登录超时",//"uss_0191",
		"三方帐号绑定出现错误,请重试！",//"uss_0193",
		"联想账号已经绑定其它三方帐号",//"uss_0194",
		"三方帐号已经绑定其它联想帐号",//"uss_0195",
		"提交的数据格式错误，无法解析，请检查请求数据格式是否合法",//"uss_0200",
		"提交的XML数据不符合XSD要求，请检查数据正确性",//"uss_0201",
		"appkey无效",//"uss_0210",
		"三方账号未绑定，三方用户名非联想账号",//"uss_0211",
		"三方账号未绑定，三方用户名为联想账号",//"uss_0212",
		"三方账号未绑定",//"uss_0213",
		"三方账号未绑定，三方用户名为联想非信任域账号，需要手动绑定",//"uss_0214",
		"accesstoken校验不合法",//"uss_0220",
		"authcode校验不合法",//"uss_0221",
		"tid 不合法",//"uss_0222",
		"thirdName无效",//"uss_0230",
		"绑定账号不符合规则",//"uss_0231",
		"该接口已过时，服务端不再支持客户端应提示用户升级版本",//"uss_0404",
		"无效的lpsst",//"uss_0530",
		"Ticket和realm不一致",//"uss_0531",
		"未提供lpsst信息",//"uss_0532",
		"无效的lpsust",//"uss_0540",
		"未提供lpsust信息",//"uss_0542",
		"无效的跨安全服务票据",//"uss_0550",
		"不符合应用的跨安全域服务票据强度要求",//"uss_0551",
		"远程图片校验失败",//"uss_0560",
		"用于Gateway使用silentlogin方式登录失败",//"uss_0605"
		"无效的回调地址",//"uss_0606"
		"无效的签名",//"uss_0607"
		"无效的验证随机数",//"uss_0608"
		"请求地址无效（用于Gateway和Proxy接口）",//"uss_0700"
		"无权限获取对应realm的UST",//"uss_0701"
		"用户授权拒绝",//"uss_0801"
	};
	
	/**
	 * Kept in ascending order, which lets the initializer use SparseIntArray.append, the cheap
	 * path when each key is larger than the last.
	 */
	public static final int[] numericCodes = {
		100,101,103,104,105,106,107,108,110,111,112,113,120,121,122,123,124,125,126,127,
		131,135,140,141,150,151,160,161,162,163,164,170,180,181,190,191,193,194,195,200,
		201,210,211,212,213,214,220,221,222,230,231,404,530,531,532,540,542,550,551,560,
		605,606,607,608,700,701,801
	};
	
	/**
	 * Filled once in the static initializer; keys are lower-case with underscores, matching the
	 * normalization in resolveErrorCode.
	 */
	public static final HashMap<String,String> messagesByCode = new HashMap<String,String>();
	
	/**
	 * Values are the 1-based position in the tables (101 maps to 2), so a missing key, for which
	 * SparseIntArray.get returns 0 by default, can be told apart from the first entry.
	 */
	public static final SparseIntArray indexByCode = new SparseIntArray();
	
	static{
		// The bound comes from numericCodes, so ussCodes and messages must have at least as many
		// entries, or the loop throws ArrayIndexOutOfBoundsException during class initialization.
		for(int i=0, last=numericCodes.length; i<last; i++){
			messagesByCode.put(ussCodes[i], messages[i]);
			indexByCode.append(numericCodes[i], i+1);
		}
	}
	
	/**
	 * 将服务器返回的错误号(uss_***或数字)翻译为错误号对应的信息id
	 */
	public static int resolveErrorCode(Context appContext, String errorCode, int defaultMessageId) {
		// errorCode must be non-null, since it is lowercased before any check. Normalizing lets
		// "USS-0101" match the key "uss_0101".
		String errorCodeLowerCase = errorCode.toLowerCase(Locale.US).replace("-", "_");
		if(messagesByCode.containsKey(errorCodeLowerCase)){
			// Example: "USS-0101" yields the resource name "com_lenovo_lsf_error_uss_0101"; the id
			// comes from ResourceProxy and replaces the default.
			String resourceKeyName = "com_lenovo_lsf_error_" + errorCodeLowerCase;
			defaultMessageId = ResourceProxy.getResource(appContext, "string", resourceKeyName);
		} else {
			try {
				// This parses the raw input, not the normalized one. For example, "404" is not a
				// map key (only "uss_0404" is), so it parses to 404 and goes through
				// resolveHttpError, while "uss_9999" throws NumberFormatException and keeps the
				// default.
				int numericCode = Integer.parseInt(errorCode);
				defaultMessageId = resolveHttpError(appContext, numericCode, defaultMessageId);
			} catch (Exception e) {
				// not numeric: keep the default message
			}
		}
		return defaultMessageId;
	}

	public static int resolveVerifyCodeError(Context appContext, String errorCode) {
		// The default is fixed here; resolveErrorCode returns it for codes that are neither known
		// names nor numbers in the HTTP range.
		int defaultMessageId = ResourceProxy.getResource(appContext, "string", "com_lenovo_lg_error_verifycode_exception");
		return resolveErrorCode(appContext, errorCode, defaultMessageId);
	}
	
	public static int resolveHttpError(Context appContext, int numericCode, int defaultMessageId) {
		// Half-open range: 300 and 599 give the network-error message, while 299 and 600 keep the
		// default.
		if(300 <= numericCode && numericCode < 600){
			return ResourceProxy.getResource(appContext, "string", "com_lenovo_lg_error_net_exception");
		}
		return defaultMessageId;
	}

	public static int resolveRegistError(Context appContext, String errorCode) {
		// Same flow as resolveVerifyCodeError, only with the registration default.
		int defaultMessageId = ResourceProxy.getResource(appContext, "string", "com_lenovo_lg_error_regist_default");
		return resolveErrorCode(appContext, errorCode, defaultMessageId);
	}
	
}
