/*
 * Immutable bus payload pairing a permission name with whether it was granted.
 */
package com.belravel.common.android.bus.events;

/** The user's answer to a permission request. */
public class PermissionGrantedEvent
{
    public final String permissionType;
    public final boolean granted;

    public PermissionGrantedEvent(String permissionType, boolean granted)
    {
        this.permissionType = permissionType;
        this.granted = granted;
    }
}
