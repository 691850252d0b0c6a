/*
 * Holds one content view and the parent ViewGroup it is shown in, and moves it in and out of that
 * parent. The content view comes from a layout id or from setContentView, and each one is given
 * the shared attach listener. Because of that listener, initView runs on every attach to a window
 * and onRemove on every detach, and subclasses override these hooks.
 */
package com.lenovo.game.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * @功能描述：带对UI树管理的View基类
 */
public class LeGameBaseView {

    public View contentView;
    public ViewGroup parentView;
    public Context mContext;

    /**
     * Inflates with a null root so the view starts without a parent; the listener field is already
     * set here because field initializers run before this constructor body.
     */
    public LeGameBaseView(Context context, ViewGroup parentView, int contentView) {
        this.parentView = parentView;
        mContext = context;
        this.contentView = LayoutInflater.from(context).inflate(contentView, null);
        this.contentView.addOnAttachStateChangeListener(onAttachStateChangeListener);
    }

    /**
     * Leaves contentView null until setContentView is called; until then addToParent and remove do
     * nothing and findView throws.
     */
    public LeGameBaseView(Context context, ViewGroup parentView) {
        this.parentView = parentView;
        mContext = context;
    }

    public View.OnAttachStateChangeListener onAttachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewDetachedFromWindow(View v) {
            onRemove();
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            initView();
        }

    };

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void initView() {
    }

    public void onRemove() {
    }

    /**
     * 将contentView添加到parentView
     */
    public void addToParent() {
        // Detaching from parentView first avoids adding a child that already has that parent; when
        // the view was attached, this fires onRemove and then initView again.
        if (parentView != null && contentView != null) {
            remove();
            parentView.addView(contentView);
        }
    }

    public void addToParent(int index) {
        if (parentView != null && contentView != null) {
            remove();
            parentView.addView(contentView, index);
        }
    }

    public void addToParent(ViewGroup.LayoutParams params) {
        if (parentView != null && contentView != null) {
            parentView.addView(contentView, params);
        }
    }

    public void addToParent(ViewGroup.LayoutParams params, int index) {
        if (parentView != null && contentView != null) {
            parentView.addView(contentView, index, params);
        }
    }

    public void remove() {
        if (parentView != null && contentView != null) {
            parentView.removeView(contentView);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public <T extends View> T findView(int id) {
        return (T) contentView.findViewById(id);
    }

    public boolean hasParent() {
        if (parentView != null && contentView != null && contentView.getParent() != null) {
            return true;
        }
        return false;
    }

    /**
     * Tests window attachment, not membership in parentView, so a view added to a parent that is
     * itself not in a window still counts as removed.
     */
    public boolean isRemove() {
        if (contentView != null && contentView.isAttachedToWindow()) {
            return false;
        }
        return true;
    }


    public void setContentView(int id) {
        remove();
        contentView = LayoutInflater.from(mContext).inflate(id, null);
        contentView.addOnAttachStateChangeListener(onAttachStateChangeListener);
    }

    public void setContentView(View v) {
        remove();
        this.contentView = v;
        contentView.addOnAttachStateChangeListener(onAttachStateChangeListener);
    }

    public View getContentView() {
        return this.contentView;
    }
}
