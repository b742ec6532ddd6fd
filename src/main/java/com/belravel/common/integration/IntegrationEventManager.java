/*
 * Lets integrations register listeners by action type and hands each performed event to the
 * listeners of that type. The map is static and shared across the process, and it is guarded by
 * the class lock.
 */
package com.belravel.common.integration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the app's action events to the integrations registered for their type, such as
 * "gcm tag register action type" with the push tags once the user's choice is saved.
 */
public class IntegrationEventManager
{
    public interface ActionEventListener
    {
        void onActionEvent(String actionType, Object data);
    }

    private static final Map<String, List<ActionEventListener>> listeners = new HashMap<>();

    public static synchronized void register(String actionType, ActionEventListener listener)
    {
        // Lists keep registration order, and registering the same listener twice makes it hear
        // each event twice.
        if (!listeners.containsKey(actionType))
            listeners.put(actionType, new ArrayList<>());
        listeners.get(actionType).add(listener);
    }

    public static void performActionEvent(String actionType, Object data)
    {
        List<ActionEventListener> registered;
        synchronized (IntegrationEventManager.class)
        {
            // The list is copied under the lock and the listeners are called outside it, on the
            // caller's thread. This lets a listener register others without deadlock or a
            // concurrent-modification error. An unknown type reaches no one.
            registered = listeners.containsKey(actionType) ? new ArrayList<>(listeners.get(actionType)) : new ArrayList<>();
        }
        for (ActionEventListener listener : registered)
            listener.onActionEvent(actionType, data);
    }
}
