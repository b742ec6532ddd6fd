/*
 * Names the two button layouts a page's buttonOrientation can take in the config JSON.
 */
package com.belravel.common.android.onboarding.modern;

/** How a page lays out its first two buttons: one above the other, or side by side. */
public enum Orientation
{
    VERTICAL, HORIZONTAL
}
