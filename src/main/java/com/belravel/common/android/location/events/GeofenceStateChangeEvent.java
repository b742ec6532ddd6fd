package com.belravel.common.android.location.events;

/**
 * Bus event: the user entered or left a geofenced area, so geofenced menus need a reload.
 */
public class GeofenceStateChangeEvent
{
}
