// Stand-in for the parameter helper of the Jalvilix cloud video analytics library.
package com.jalvilix.androidsdk.analytics.tracking.cloud.api.util;

import java.util.HashMap;
import java.util.Map;

public class ParamConverter {
    /** Each value as its string form (null stays null). */
    public static HashMap<String, String> toStringMap(HashMap<String, Object> params) {
        HashMap<String, String> out = new HashMap<>();
        if (params == null) return out;
        for (Map.Entry<String, Object> e : params.entrySet())
            out.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        return out;
    }
}
