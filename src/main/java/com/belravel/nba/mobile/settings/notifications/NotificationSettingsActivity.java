package com.belravel.nba.mobile.settings.notifications;

import com.belravel.nba.mobile.settings.application.ApplicationSettingsActivity;

/** The notification settings the push prompt opens in the D-League app: the settings screen. */
public class NotificationSettingsActivity extends ApplicationSettingsActivity
{
}
