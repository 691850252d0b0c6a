/*
 * Empty-default callbacks for web ads: no data, data of type T, or whether an ad showed.
 */
package com.lenovo.game.listener;

public abstract class WebAdListener<T> {

    public void onNoWebAdData(){

    }

    public void onWebAdDataBack(T data) {

    }

    public void isAdShowed(boolean isAdShowed){

    }
}
