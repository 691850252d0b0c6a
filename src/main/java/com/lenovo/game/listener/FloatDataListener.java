/*
 * Generic callback base with empty defaults for init outcome and remind visibility.
 */
package com.lenovo.game.listener;

/**
 * 主要用于返回需要更新视图的数据回调
 */
public abstract class FloatDataListener<T> {

    public void onInitBack(boolean isSuccess, T data){

    }

    public void onRemindBack(boolean isShow, T data){

    }

}
