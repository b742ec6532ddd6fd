// Stand-in for the Ticketmaster Presence SDK (not served by any registry): the registered login
// listeners.
package com.ticketmaster.presencesdk.login;

import java.util.ArrayList;
import java.util.List;

public class TmxLoginNotifier
{
    private static final TmxLoginNotifier INSTANCE = new TmxLoginNotifier();
    public final List<PresenceLoginListener> listeners = new ArrayList<>();

    public static TmxLoginNotifier getInstance() { return INSTANCE; }

    public void registerLoginListener(PresenceLoginListener listener) { listeners.add(listener); }

    public void unregisterAllLoginListeners() { listeners.clear(); }
}
