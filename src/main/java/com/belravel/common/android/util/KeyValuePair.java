/*
 * Lets adapters that display toString show the key while the value rides along.
 */
package com.belravel.common.android.util;

/** A value under a key; shown (in a list or a spinner) as its key. */
public class KeyValuePair<T>
{
    public final String key;
    public final T value;

    public KeyValuePair(String key, T value)
    {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString()
    {
        return key;
    }
}
