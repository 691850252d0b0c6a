/*
 * Polls the order-query endpoint until a charge is confirmed or the polling timer runs out, and
 * reports the outcome to a QueryResultBack. pollingQuery first clears any earlier poll with
 * release, then starts either the normal poll or the QR poll, which begins after a 5000 ms delay
 * on the main looper. Each timer tick calls queryPayResult, which posts the order's transID and
 * turns the reply into onSuccess or into onError with code 1. Because the enum has a single
 * instance, pauseCount, isSuccess and orderState are shared, so only one poll is tracked at a
 * time. Replies from an older poll are recognised by comparing pauseCount with the timer that sent
 * them.
 */
package com.lenovo.telsanix.biz;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.game.utility.ResourceProxy;
import com.lenovo.telsanix.bean.QueryResultBean;
import com.lenovo.telsanix.callback.QueryResultBack;
import com.lenovo.game.utility.LogUtil;

import app.cache.CountDownTimerBase;
import app.cache.HttpClient;
import app.cache.HttpResponse2;
import app.cache.ResponseCallback;
import app.pay.cashier.PayUrls;
import telsanix.sdk.request.ChargeOrder;

/**
 * INIT is the only instance, so every caller shares the fields below.
 */
public enum QueryBiz {
    INIT;

    /**
     * Set only by pollingQr. release uses it together with mRunnable to remove a delayed start
     * that has not run yet.
     */
    public Handler mHandler;
    public Runnable mRunnable;
    /**
     * The timer of the current poll. release sets it to null, which makes replies to older ticks
     * return early.
     */
    public CountDownTimerBase pauseCount;

    /**
     * Set by a success reply and read in onFinish to decide whether to report an error. onFinish
     * and release set it back to false.
     */
    public volatile boolean isSuccess;//是否已经成功

    /**
     * Code from the last error reply, reset to 0 by release. queryPayResult always passes 1, so
     * onFinish reports 0 only when no error reply arrived before it.
     */
    public int orderState = 0;

    /**
     * Creates and starts a timer built with 3 and 2000L, and each tick sends one query. A success
     * goes straight to resultBack, while an error is reported only from onFinish, using the stored
     * orderState.
     */
    private void pollingNormal(final Activity activity, final ChargeOrder request, final QueryResultBack resultBack) {
        LogUtil.i("doQuery", "---pollingNormal----");

        // Before each query is sent, the timer is paused. An error reply resumes it and a success
        // cancels it, so later ticks wait for the current reply.
        pauseCount = new CountDownTimerBase(3, 2000L, false) {
            @Override
            public void onTick(int index) {
                //暂停
                if (pauseCount != null) {
                    pauseCount.pause();
                }

                // Keeps this tick's timer so the reply can tell whether pollingQuery or release
                // has since replaced or cleared pauseCount.
                final CountDownTimerBase timer = this;
                queryPayResult(activity, request, new QueryResultBack() {
                    @Override
                    public void onError(String cpOrderId, int resultCode, String errormsg) {
                        // A reply to a poll that was released or replaced leaves the current one alone.
                        if (pauseCount != timer) {
                            return;
                        }
                        // Only the code is kept. The message from queryPayResult is dropped, and
                        // onFinish later reports an empty one.
                        orderState = resultCode;
                        if (pauseCount != null) {
                            pauseCount.resume();
                        }
                    }

                    @Override
                    public void onSuccess(String cpOrderId, String errormsg) {
                        if (pauseCount != timer) {
                            return;
                        }
                        resultBack.onSuccess(cpOrderId, errormsg);
                        // Lets onFinish see the success and clear the flag instead of reporting an
                        // error.
                        isSuccess = true;
                        if (pauseCount != null) {
                            pauseCount.cancel();
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                // Example: if every reply was an error, orderState is 1 and the caller receives
                // onError(cpOrderId, 1, "").
                if (!isSuccess) {
                    resultBack.onError(request.getCpOrderId(), orderState, "");
                } else {
                    // Resets the shared flag so the next poll does not start with an old success.
                    isSuccess = false;
                }
            }
        };
        if (pauseCount != null) {
            pauseCount.start();
        }
    }


    /**
     * Handles replies the same way as pollingNormal, but the timer is built with 60 and 3000L and
     * is created only when the runnable posted below runs.
     */
    private void pollingQr(final Activity activity, final ChargeOrder request, final QueryResultBack resultBack) {


        // Uses the main looper, so the delayed start runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // pauseCount is assigned here, after the delay, so a release during the first 5000
                // ms finds no timer and only removes the pending runnable.
                pauseCount = new CountDownTimerBase(60, 3000L, false) {
                    @Override
                    public void onTick(int index) {
                        if (pauseCount != null) {
                            pauseCount.pause();
                        }

                        final CountDownTimerBase timer = this;
                        queryPayResult(activity, request, new QueryResultBack() {
                            @Override
                            public void onError(String cpOrderId, int resultCode, String errormsg) {
                                // A reply to a poll that was released or replaced leaves the current one alone.
                                if (pauseCount != timer) {
                                    return;
                                }
                                orderState = resultCode;
                                if (pauseCount != null) {
                                    pauseCount.resume();
                                }
                            }

                            @Override
                            public void onSuccess(String cpOrderId, String errormsg) {
                                if (pauseCount != timer) {
                                    return;
                                }
                                resultBack.onSuccess(cpOrderId, errormsg);
                                isSuccess = true;
                                if (pauseCount != null) {
                                    pauseCount.cancel();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinish() {

                        if (!isSuccess) {
                            resultBack.onError(request.getCpOrderId(), orderState, "");
                        } else {
                            isSuccess = false;
                        }

                    }
                };

                if (pauseCount != null) {
                    pauseCount.start();
                }
            }
        };
        // Delays the first query by 5000 ms. release can cancel this through mRunnable.
        mHandler.postDelayed(mRunnable, 5000L);
    }

    /**
     * Sends a single query and maps the reply. orderStatus 1 calls onSuccess with the
     * charge-success string. orderStatus 2 calls onError with code 1 and a query-error string, and
     * any other status or a null body calls onError with code 1 and a failed string. An HTTP error
     * calls onError with code 1 and an empty message.
     */
    private void queryPayResult(final Activity activity, final ChargeOrder request, final QueryResultBack resultBack) {
        HttpClient.post(PayUrls.getQueryOrderUrl(activity))
                .addBodyParam("transID", request.getResultBody().transID)
                .json("body")
                .enqueueWithCallback(new ResponseCallback<QueryResultBean>(QueryResultBean.class) {

                    @Override
                    public void onError(HttpResponse2 httpResponse2) {
                        LogUtil.i("doPay", "---doPay onError----" + httpResponse2.getResponseText());
                        resultBack.onError(request.getCpOrderId(), 1, "");

                    }

                    @Override
                    public void onSuccess(HttpResponse2 httpResponse2) {
                        // Data that is missing or is not a QueryResultBean is reported as an error
                        // with code 1.
                        if (httpResponse2.getData() != null && httpResponse2.getData() instanceof QueryResultBean) {
                            QueryResultBean queryResultBean = (QueryResultBean) httpResponse2.getData();
                            if (queryResultBean.body != null && queryResultBean.body.orderStatus == 1) {
                                LogUtil.i("doQuery", "---onSuccess----" + queryResultBean.body.orderStatus);
                                // ResourceProxy.getString yields the resource id that
                                // activity.getString turns into the message text.
                                resultBack.onSuccess(request.getCpOrderId(), activity.getString(ResourceProxy.getString(activity, "com_lenovo_lsf_pay_charge_success")));
                            } else if (queryResultBean.body != null && queryResultBean.body.orderStatus == 2) {
                                LogUtil.i("doQuery", "---onSuccess----" + queryResultBean.body.orderStatus);
                                resultBack.onError(request.getCpOrderId(), 1, activity.getString(ResourceProxy.getString(activity, "com_lenovo_lsf_charge_query_error")));
                            } else {
                                LogUtil.i("doQuery", "---onSuccess---- error");
                                resultBack.onError(request.getCpOrderId(), 1, activity.getString(ResourceProxy.getString(activity, "com_lenovo_lsf_charge_failed")));
                            }
                        } else {
                            resultBack.onError(request.getCpOrderId(), 1, "");
                        }

                    }
                });

    }

    /**
     * Releases any earlier poll first, so its timer, pending start and state cannot affect the new
     * one. isQr selects the delayed QR poll.
     */
    public void pollingQuery(Activity activity, ChargeOrder request, boolean isQr, QueryResultBack mBack) {
        release();

        if (isQr) {
            pollingQr(activity, request, mBack);
        } else {
            pollingNormal(activity, request, mBack);
        }
    }

    /**
     * Skips the fields that are already null, so it can run before any poll has started. Setting
     * pauseCount to null makes replies that are still in flight return early.
     */
    public void release() {
        if (pauseCount != null) {
            pauseCount.cancel();
            isSuccess = false;
            pauseCount = null;
        }
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            mHandler = null;
        }
        // Resets orderState even when no poll was running, so a new poll reports 0 until an error
        // reply arrives.
        orderState = 0;
    }


}
