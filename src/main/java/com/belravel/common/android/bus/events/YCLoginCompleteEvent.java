package com.belravel.common.android.bus.events;

/** The user has signed in to the app's account. */
public class YCLoginCompleteEvent
{
}
