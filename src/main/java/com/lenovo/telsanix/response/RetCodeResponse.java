/*
 * Integer result codes from server replies, grouped as general status, session and real-name
 * limits, and payment, balance and order errors.
 */
package com.lenovo.telsanix.response;

public class RetCodeResponse {
	
	//成功0
	public static final int SUCCESS = 0;
	//tokenId无效9
	public static final int TOKENID_INVALID = 9;
	//其他错误999
	public static final int OTHER_ERROR = 999;
	//系统繁忙，请稍后重试
	public static final int  SYSTEM_ERROR = 998;
	//实名认证限制，进行实名认证
	public static final int USER_REALAUTH_LIMIT = 12;
	//会话失效，请重新登录（ST无效）
	public static final int ST_INVALID = 500;
	
	//余额不适用105
	public static final int BALANCE_NOT_APPLICABLE = 105;
	//账户余额不足106
	public static final int PAY_ACCOUNT_INSUFFICIENT = 106;
	//商品已失效11
	public static final int GOODS_INVALID = 11;
	//订单已完成
	public static final int ORDER_FINISHED = 220;
	//充值和支付的充值产品ID错误332/331
	public static final int CHARGE_UT_ERROR = 332; 
	/**
	 * Charge and pay each have their own product-ID error code, 332 and 331, so a handler can tell
	 * which request carried the bad ID.
	 */
	public static final int PAY_UT_ERROR = 331; 

	//第三方渠道错误
	 public static final int LENOVO = 318;
	 
	 public static final int ORDER_WAITING = 219; // 订单未处理，请稍后
	 
	 
	 // st 无效
	 public static final int INVALID_ST = 2;
	 
	 
}
