package com.wellevia.global.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.wellevia.global.base.commom.ResourceUtils;

/**
 * Colours and drawables of the SDK's resources.
 */
public class ColorResourceUtils {

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static Drawable getDrawable(Context context, String name) {
        return getDrawable(context, ResourceUtils.getDrawableId(context, name));
    }

    public static int getColor(Context context, String name) {
        return context.getColor(ResourceUtils.getColorId(context, name));
    }
}
