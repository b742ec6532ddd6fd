/*
 * Immutable bus payload naming the permission a screen requested.
 */
package com.belravel.common.android.bus.events;

/** A screen has asked the user for this Android permission. */
public class PermissionAskedEvent
{
    public final String permissionType;

    public PermissionAskedEvent(String permissionType)
    {
        this.permissionType = permissionType;
    }
}
