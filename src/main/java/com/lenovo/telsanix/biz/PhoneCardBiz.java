/*
 * Builds the list of recharge-card face values offered by PaySdk.INIT.rechargeList and hands it to
 * a callback on the main thread. The first pass gathers each distinct denomination string. The
 * second sorts them by numeric value. The third tags each value with the cardTypeCombine of every
 * card type that lists it.
 */
package com.lenovo.telsanix.biz;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.telsanix.bean.PayCardLimitBean;
import com.lenovo.payplussdk.bean.RechargeBean;

import app.cache.Priority;
import app.cache.TaskExecutor;
import app.pay.cashier.PaySdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

	public enum PhoneCardBiz {
		INIT;

		private PhoneCardBiz() {
		}

		/**
		 * 汇总所有充值卡面额，按面额升序排列并记录支持该面额的卡类型
		 * @param cardCallBack
		 */
	    public void  initPhoneCardData(final PayCardCallBack cardCallBack){
			// Runs on a worker; the callback is posted to the main thread. With a null
			// rechargeList the callback never fires.
			TaskExecutor.getInstance().execute(Priority.HIGH, new Runnable() {
				@Override
				public void run() {
					List<RechargeBean> rechargeList = PaySdk.INIT.rechargeList;
					final List<PayCardLimitBean> limitBeans = new ArrayList<PayCardLimitBean>();
					if ( rechargeList !=null ) {
						for (RechargeBean c:rechargeList) {
							List<String> denominations = c.denomination;
							if ( denominations !=null) {
								for (String s: denominations ) {
									PayCardLimitBean plb = new PayCardLimitBean(s);
									// De-duplication relies on PayCardLimitBean.equals, so each
									// denomination string is added only once across all card
									// types.
									if (!limitBeans.contains(plb)) {
										limitBeans.add(plb);
									}
								}
							}
						}

						// Numeric ascending order, so "100" sorts after "50" even though it comes
						// first as a string. If either value fails to parse, or the first is
						// larger, the comparison returns 1.
						Collections.sort(limitBeans, new Comparator<PayCardLimitBean>() {
							@Override
							public int compare(PayCardLimitBean first, PayCardLimitBean second) {
								try{
									int i = Integer.parseInt(first.cardLimit);
									int j = Integer.parseInt(second.cardLimit);
									if (i < j) {
										return -1;
									} else if (i == j) {
										return 0;
									}
								}catch (Exception e){
									e.printStackTrace();
								}
								return 1;
							}
						});

						// For example, if "50" appears in two card types' lists, its entry
						// collects both of their cardTypeCombine keys.
						for (PayCardLimitBean p :limitBeans){
							for (RechargeBean c:rechargeList) {
								List<String> denominations = c.denomination;
								if ( denominations !=null && denominations.contains(p.cardLimit)) {
									p.addKey(c.cardTypeCombine);
								}
							}
						}

						// 回到主线程交给页面刷新列表
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								cardCallBack.onCallBack(limitBeans);
							}
						});
					}
				}
			});
			
		}
		
	
	    /**
	     * Receives the sorted list on the main thread. The list is empty when no card type has
	     * denominations.
	     */
	    public interface PayCardCallBack{
	        public void onCallBack(List<PayCardLimitBean> cardLimits);
	    }
		
	 

	}
