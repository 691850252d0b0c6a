/*
 * Looks up integer resource IDs by name at run time in the calling context's own package, so code
 * can reach resources without compile-time R references. getResource does the lookup through
 * Resources.getIdentifier, and each typed helper fixes the resource type string and forwards to
 * it. A result of -1 means a null argument was caught before the lookup, while a name the package
 * does not define comes back from getIdentifier as 0.
 */
package com.lenovo.telsanix.uitils;

import android.content.Context;

public class ResourceProxy {
    /**
     * type is a resource type name such as "drawable" or "string", and the search is limited to
     * context.getPackageName(), so resources of other packages are not found here.
     */
    public static int getResource(Context context, String type, String name) {
        if (context == null || type == null) return -1;

        return context.getResources().getIdentifier(name, type,
                context.getPackageName());
    }

    /**
     * Every typed helper below has this shape: a null context or name returns -1 at once,
     * otherwise the fixed type goes to getResource.
     */
    static public int getDrawable(Context context, String name) {
        if (context == null || name == null)
            return -1;
        return getResource(context, "drawable", name);
    }

    static public int getLayout(Context context, String name) {
        if (context == null || name == null)
            return -1;
        return getResource(context, "layout", name);
    }

    static public int getId(Context context, String name) {
        if (context == null || name == null)
            return -1;
        return getResource(context, "id", name);
    }

    static public int getColor(Context context, String name) {
        if (context == null || name == null)
            return -1;
        return getResource(context, "color", name);
    }

    static public int getAnim(Context context, String name) {
        if (context == null || name == null)
            return -1;
        return getResource(context, "anim", name);
    }

    static public int getString(Context context, String name) {
        if (context == null || name == null)
            return -1;
        return getResource(context, "string", name);
    }

    static public int getDimen(Context context, String name) {
        if (context == null || name == null)
            return -1;
        return getResource(context, "dimen", name);
    }

    static public int getRaw(Context context, String name) {
        if (context == null || name == null)
            return -1;
        return getResource(context, "raw", name);
    }

    static public int getArray(Context context, String name) {
        if (context == null || name == null)
            return -1;
        return getResource(context, "array", name);
    }


    static public int getStyle(Context context, String name) {
        if (context == null || name == null)
            return -1;
        return getResource(context, "style", name);
    }
}
