package com.jalvilix.androidsdk.util;

/** Handed to the control bar by the host app. */
public interface InteractionListener {
}
