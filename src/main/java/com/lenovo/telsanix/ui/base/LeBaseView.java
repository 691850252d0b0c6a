/*
 * Wraps a content View in a plain object, so subclasses can inflate it, attach it to a given
 * parent and react to lifecycle hooks without subclassing View. The content comes from the
 * three-argument constructor or from setContentView, and each of these registers the shared attach
 * listener, which calls initView on every attach to a window and onRemove on every detach. Each
 * addToParent overload first removes the content from parentView so repeated calls do not add it
 * twice, and all of them do nothing while either view is null. The two-argument constructor leaves
 * contentView null until setContentView is called.
 */
package com.lenovo.telsanix.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.telsanix.uitils.ResourceProxy;

public abstract class LeBaseView {
    public ViewGroup parentView;
    public Context mContext;
    public View contentView;

    public LeBaseView(Context mContext, ViewGroup parentView, int layoutId) {
        this.parentView = parentView;
        this.mContext = mContext;
        // Inflating with a null root drops the layout root's own LayoutParams; the params come
        // from parentView when addToParent adds the view.
        this.contentView = LayoutInflater.from(mContext).inflate(layoutId, null);
        contentView.addOnAttachStateChangeListener(onAttachStateChangeListener);
    }

    public LeBaseView(Context mContext, ViewGroup parentView) {
        this.parentView = parentView;
        this.mContext = mContext;
    }


    public void initView() {
    }

    public void setContentView(int layoutId) {
        this.contentView = LayoutInflater.from(mContext).inflate(layoutId, null);
        contentView.addOnAttachStateChangeListener(onAttachStateChangeListener);
    }

    public void setContentView(View view) {
        this.contentView = view;
        contentView.addOnAttachStateChangeListener(onAttachStateChangeListener);
    }

    /**
     * The lookup is limited to contentView, so it throws a NullPointerException while no content
     * view has been set.
     */
    public <T extends View> T findView(String viewId) {
        return contentView.findViewById(ResourceProxy.getId(mContext, viewId));
    }


    public void addToParent() {
        if (parentView != null && contentView != null) {
            // remove only detaches from parentView; if the content is still held by some other
            // parent, ViewGroup.addView throws an IllegalStateException.
            remove();
            parentView.addView(contentView);
        }
    }

    public void addToParent(int position) {
        if (parentView != null && contentView != null) {
            remove();
            parentView.addView(contentView, position);
        }

    }

    public void addToParent(ViewGroup.LayoutParams layoutParams) {
        if (parentView != null && contentView != null) {
            remove();
            parentView.addView(contentView, layoutParams);
        }
    }


    public void addToParent(ViewGroup.LayoutParams layoutParams, int index) {
        if (parentView != null && contentView != null) {
            remove();
            // ViewGroup.addView takes the index before the params, the reverse of this method's
            // order.
            parentView.addView(contentView, index, layoutParams);
        }
    }


    /**
     * 从父视图中移除
     */
    public void remove() {
        if (parentView != null && contentView != null) {
            parentView.removeView(contentView);
        }
    }

    /**
     * 判断是否被移除掉了
     *
     * @return true:被移除或者还没添加到父类
     */
    public boolean isRemove() {
        // Unlike hasParent, this checks attachment to a window, so a view added to a parent that
        // is not itself on screen counts as removed here but has a parent there.
        return contentView == null || !contentView.isAttachedToWindow();
    }

    /**
     * 是否附加到布局上
     *
     * @return true:有，false:没有
     */
    public boolean hasParent() {
        // Any parent counts, even one other than parentView.
        if (parentView != null && contentView != null && contentView.getParent() != null) {
            return true;
        } else {
            return false;
        }
    }

    public View getContentView() {
        return contentView;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 子类可视情况重写该方法
     */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * 当子类从窗口移除时调用
     */
    public void onRemove() {
    }


    /**
     * Because this runs initView on each attach, removing and re-adding reruns it, so subclass
     * initView code must tolerate repeated calls; the field is set before any constructor body
     * runs, so it is non-null when registered.
     */
    public View.OnAttachStateChangeListener onAttachStateChangeListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            initView();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            onRemove();
        }
    };


}
