/*
 * Caches drawable ids by name in a static map, so getIdentifier runs only once per name.
 */
package com.belravel.common.android.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Drawable resource ids looked up by name, remembered after the first lookup (0 when none). */
public class ResourceCache
{
    private static final Map<String, Integer> DRAWABLES = new HashMap<>();

    public static synchronized int retrieveDrawableResourceId(Context context, String name)
    {
        Integer id = DRAWABLES.get(name);
        if (id == null)
        {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            // A missing name caches 0 as well, so it is not looked up again. The key ignores the
            // package, so the first context's package decides the id.
            DRAWABLES.put(name, id);
        }
        return id;
    }
}
