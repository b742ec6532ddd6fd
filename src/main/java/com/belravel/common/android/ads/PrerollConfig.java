package com.belravel.common.android.ads;

/**
 * The video pre-roll settings the ads feed carries (its "config.preroll" block), handed to the
 * screen's PrerollConfigListener.
 */
public class PrerollConfig
{
}
