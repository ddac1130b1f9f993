package com.wellevia.global.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.wellevia.global.base.commom.ResourceUtils;

/**
 * Skinned look: a resource named by the skin key replaces the default one when the app has it.
 */
public class SkinResUtils {

    public static Drawable getDrawable(Context context, String skinKey, String defaultName) {
        int id = ResourceUtils.getDrawableId(context, skinKey);
        return getDrawableById(context, id != 0 ? id : ResourceUtils.getDrawableId(context, defaultName));
    }

    public static int getColor(Context context, String skinKey, String defaultName) {
        int id = ResourceUtils.getColorId(context, skinKey);
        return getColorById(context, id != 0 ? id : ResourceUtils.getColorId(context, defaultName));
    }

    public static Drawable getDrawableById(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int getColorById(Context context, int id) {
        return context.getColor(id);
    }
}
