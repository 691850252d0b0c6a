/*
 * SdkFunction.exit passes this to the plug-in's onExit to report whether the player confirmed or
 * cancelled.
 */
package com.calvevia.sdk.callback;

public interface ExitListener {
    void onConfirm();

    void onCancel();
}
