package com.wellevia.global.base.commom;

import android.content.Context;

/**
 * The SDK's resources, looked up by name in the app's package.
 */
public class ResourceUtils {

    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    /**
     * A dimension in pixels.
     */
    public static float getDimension(Context context, String name) {
        return context.getResources().getDimension(getResourceId(context, name, "dimen"));
    }

    /**
     * The string, or "" when there is no string of that name.
     */
    public static String getString(Context context, String name) {
        int id = getResourceId(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }
}
