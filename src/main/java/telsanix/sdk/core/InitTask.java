/*
 * Worker-thread step of SDK startup: it resolves lenovoId through two AuthFacade calls under the
 * realm "pay.example" and stores it on the SdkAnalytics instance. It then hands control back to
 * the main thread for the init event.
 */
package telsanix.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.auth.AuthFacade;

public class InitTask implements Runnable {
    public final Context context;
    public final SdkAnalytics sdk;

    public InitTask(SdkAnalytics sdkAnalytics, Context context) {
        this.sdk = sdkAnalytics;
        this.context = context;
    }

    @Override
    public void run() {
        String authJson = AuthFacade.getAuthInfoWithFlag(context, "pay.example", true);
        String lenovoId = AuthFacade.getAuthInfo(context, authJson, "pay.example");
        sdk.lenovoId = lenovoId;
        // The assignment above happens before this post, so sendInitEvent sees the resolved
        // lenovoId.
        new Handler(Looper.getMainLooper()).post(new InitCallback(this));
    }
}
