/*
 * Looks up resources by name through Resources.getIdentifier, so code can find ids in a package
 * without that package's generated R class.
 */
package com.zeus.zeusnativedownloader;

import android.content.Context;

public class ResUtil {
    /**
     * The id of a resource by its name and type, or 0 when the package has none.
     */
    public static int getResourceId(Context context, String name, String type, String packageName) {
        return context.getResources().getIdentifier(name, type, packageName);
    }
}
