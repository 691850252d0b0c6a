/*
 * Base for float-view event callbacks with every method empty, so subclasses override only what
 * they handle: clicks, error retry, remind updates, cookie ids, popup dismissal, outside links and
 * float removal.
 */
package com.lenovo.game.listener;

public abstract class FloatViewActionListener {

    public void onErrorRetry() {
    }

    public void onClick() {
    }

    public void notifyUpdateRemind(boolean isShow) {
    }

    public void onUpdateRemind(String data) {
    }

    public void onTrackEventAd() {
    }

    public void onSetCooKieMaxId(String cookieMaxId) {
    }

    public void onSetCooKieExpierId(String cookieExpierId) {
    }

    public void onPopupDismiss() {
    }

    public void onOpenOutLinkUrl(String data) {

    }

    public void onRemoveFloat() {

    }


}
