/*
 * A callback pair for a text picker, each callback given the picker's value as text.
 */
package com.belravel.nba.mobile.util

/** Hears the choice made in a text picker: the value chosen, or the value kept when it is cancelled. */
interface TextPickerDialogListener {
    fun onSelection(value: String)
    fun onCancellation(value: String)
}
