package com.lenovo.game.utility;

import android.content.Context;

public class ResourceProxy {
    public static final String TAG = "ResourceProxy";

    /**
     * 按照id类型、资源名称，获取资源Id
     * 
     * @param resContext 调用组件context
     * @param typeId 资源型类型，如id，string
     * @param resName 资源名称
     * @return 资源Id
     */
    public static int getResource(Context resContext, String typeId, String resName) {
        // Returns 0, not -1, when the name is not found in the caller's package. -1 only signals a
        // null context or type.
        if (resContext != null && typeId != null) {
            return resContext.getResources().getIdentifier(resName, typeId, resContext.getPackageName());
        }
        return -1;
    }

    /**
     * 获取资源Id，非id类型的资源名称加上“com_lenovo_lg_”前缀
     * 
     * @param context
     * @param typeId
     * @param resName
     * @return
     */
    public static int getIdentifier(Context context, String typeId, String resName) {
        if (context == null) {
            LogUtil.e(TAG, " getIdentifier : context is null");
            return -1;
        }
        // Names of type "id" are used as given. Every other type gets the prefix, e.g. "string"
        // with "title" looks up "com_lenovo_lg_title", so that resource must exist in the host
        // package under the prefixed name.
        String name = "com_lenovo_lg_";
        if ("id".equals(typeId)) {
            name = resName;
        } else {
            name += resName;
        }
        return context.getResources().getIdentifier(name, typeId, context.getPackageName());
    }

    /**
     * 按照资源名称，获取布局Id
     * 
     * @param resContext 调用组件Context
     * @param resName 资源名称
     * @return 资源Id
     */
    public static int getLayout(Context resContext, String resName) {
        // These wrappers pass the name unprefixed, unlike getIdentifier.
        if (resContext != null && resName != null) {
            return getResource(resContext, "layout", resName);
        }
        return -1;
    }

    /**
     * 按照资源名称，获取颜色Id
     * 
     * @param resContext 调用组件Context
     * @param resName 资源名称
     * @return 资源Id
     */
    public static int getColor(Context resContext, String resName) {
        if (resContext != null && resName != null) {
            return getResource(resContext, "color", resName);
        }
        return -1;
    }

    /**
     * 按照资源名称，获取字符串Id
     * 
     * @param resContext 调用组件Context
     * @param resName 资源名称
     * @return 资源Id
     */
    public static int getString(Context resContext, String resName) {
        if (resContext != null && resName != null) {
            return getResource(resContext, "string", resName);
        }
        return -1;
    }

    /**
     * 按照资源名称，获取动画Id
     * 
     * @param resContext 调用组件Context
     * @param resName 资源名称
     * @return 资源Id
     */
    public static int getAnim(Context resContext, String resName) {
        if (resContext != null && resName != null) {
            return getResource(resContext, "anim", resName);
        }
        return -1;
    }

    /**
     * 按照资源名称，获取控件Id
     * 
     * @param resContext 调用组件Context
     * @param resName 资源名称
     * @return 资源Id
     */
    public static int getId(Context resContext, String resName) {
        if (resContext != null && resName != null) {
            return getResource(resContext, "id", resName);
        }
        return -1;
    }

    /**
     * 按照资源名称，获取图片Id
     * 
     * @param resContext 调用组件Context
     * @param resName 资源名称
     * @return 资源Id
     */
    public static int getDrawable(Context resContext, String resName) {
        if (resContext != null && resName != null) {
            return getResource(resContext, "drawable", resName);
        }
        return -1;
    }

    /**
     * 按照资源名称，获取样式Id
     * 
     * @param resContext 调用组件Context
     * @param resName 资源名称
     * @return 资源Id
     */
    public static int getStyle(Context resContext, String resName) {
        if (resContext != null && resName != null) {
            return getResource(resContext, "style", resName);
        }
        return -1;
    }

    /**
     * 按照资源名称，获取系统（android）控件Id
     * 
     * @param resContext 调用组件Context
     * @param resName 资源名称
     * @return 资源Id
     */
    public static int getAndroidId(Context resContext, String resName) {
        if (resContext != null && resName != null) {
            // Looks only in the framework "android" package, not the app's, so app-defined ids
            // return 0.
            return resContext.getResources().getIdentifier(resName, "id", "android");
        }
        return -1;
    }
}
