/*
 * A one-method interface, so a lambda can implement it.
 */
package com.selrodor.live.fragments;

/**
 * A fragment that handles the back key itself; true when it did.
 */
public interface BackPressHandler {
    boolean onBackPressed();
}
