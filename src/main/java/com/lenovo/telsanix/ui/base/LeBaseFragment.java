/*
 * Base fragment set up by chained calls. contentViewTag sets the layout and tag,
 * paramsSerializable fills the arguments, and commit adds the fragment to a container. Once the
 * view is inflated from layoutId, subclasses get applyTheme and then initView, and findView looks
 * views up by resource name. remove detaches the fragment and then calls onRemove.
 */
package com.lenovo.telsanix.ui.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.telsanix.uitils.ResourceProxy;

import java.io.Serializable;

public abstract class LeBaseFragment extends Fragment {
    public int layoutId;
    public String fragmentTag;
    public View contentView;

    /**
     * Must run before commit, because onCreateView inflates layoutId and commit adds the fragment
     * under fragmentTag.
     */
    public LeBaseFragment contentViewTag(int layoutId, String tag) {
        this.layoutId = layoutId;
        this.fragmentTag = tag;
        return this;
    }

    public LeBaseFragment paramsSerializable(String key, Serializable value) {
        // The arguments bundle is created on the first call and reused after that, so chained
        // calls add to the same bundle.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        bundle.putSerializable(key, value);
        return this;
    }

    /**
     * 添加到宿主Activity的容器中
     */
    public void commit(Context context, int containerId) {
        ((Activity) context).getFragmentManager().beginTransaction()
                .add(containerId, this, fragmentTag).commitAllowingStateLoss();
    }

    /**
     * 从宿主Activity中移除，并通知子类
     */
    public void remove(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Skipped when the fragment is not added or the manager is destroyed.
        // commitAllowingStateLoss lets the removal run even after state has been saved.
        if (isAdded() && !fragmentManager.isDestroyed()) {
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
        // onRemove runs even when no transaction was made.
        onRemove();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(layoutId, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // applyTheme runs before initView, and both run after contentView is set, so both may use
        // findView.
        applyTheme();
        initView();
    }

    public <T extends View> T findView(String viewId) {
        // viewId is a resource name that ResourceProxy.getId resolves against the host activity.
        // contentView is null before onCreateView runs.
        return contentView.findViewById(ResourceProxy.getId(getActivity(), viewId));
    }

    public abstract void initView();

    public abstract void applyTheme();

    /**
     * 返回键处理，返回true表示已处理
     */
    public boolean onBackPressed() {
        // By default the back press is left to the host.
        return false;
    }

    /**
     * 从宿主移除时调用
     */
    public void onRemove() {
    }
}
