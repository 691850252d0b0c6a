/*
 * Shows an error layout with a retry control whose clicks go to the supplied action listener.
 */
package com.lenovo.game.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.game.listener.FloatViewActionListener;
import com.lenovo.game.utility.ResourceProxy;

public class LeWebErrorView extends LeGameBaseView {

    public TextView com_lenovo_game_error_retry;
    public FloatViewActionListener mActionListener;

    public LeWebErrorView(Context context, ViewGroup parentView, FloatViewActionListener clickListener) {
        super(context, parentView, ResourceProxy.getLayout(context,"com_lenovo_game_web_error"));
        mActionListener = clickListener;
    }

    private <T extends View> T findView(String id) {
        return (T) contentView.findViewById(ResourceProxy.getId(mContext, id));
    }

    /**
     * Runs on every attach to a window, so the retry view is looked up by its resource name and
     * given a fresh click listener each time; a null action listener fails only when retry is
     * clicked.
     */
    @Override
    public void initView() {
        com_lenovo_game_error_retry = findView("com_lenovo_game_error_retry");
        com_lenovo_game_error_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionListener.onErrorRetry();
            }
        });
    }

}
