/*
 * A single-method callback, and the map it receives is mutable, so a receiver can alter it.
 */
package com.belravel.nba.mobile.home.recycler.utils

/** Hears the profile fields a form card's field has changed (field key to value). */
interface ProfileUpdateListener {
    fun onProfileUpdated(profileMap: MutableMap<String, String>)
}
