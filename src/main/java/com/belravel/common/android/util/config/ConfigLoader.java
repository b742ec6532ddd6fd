/*
 * Keeps parsed config nodes by key for the running process; a key that was never saved reads as an
 * empty node.
 */
package com.belravel.common.android.util.config;

import com.belravel.common.android.xml.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps parsed config feeds by key for the running app. A key never saved reads as an empty node.
 */
public class ConfigLoader
{
    private static final Map<String, Node> CONFIGS = new HashMap<>();

    public static synchronized void saveConfig(Node config, String key)
    {
        // A null config is ignored, so a failed parse leaves the earlier node for that key in
        // place.
        if (config != null)
            CONFIGS.put(key, config);
    }

    public static synchronized Node retrieveConfig(String key)
    {
        Node config = CONFIGS.get(key);
        // A miss returns a new empty node that is not stored, so changes to it are lost.
        return config != null ? config : new Node();
    }
}
