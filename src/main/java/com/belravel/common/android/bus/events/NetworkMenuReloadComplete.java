package com.belravel.common.android.bus.events;

/** Bus event without data. */
public class NetworkMenuReloadComplete
{
}
