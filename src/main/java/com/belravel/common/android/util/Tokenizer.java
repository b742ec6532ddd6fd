/*
 * Turns a comma-separated string into a list of its trimmed items.
 */
package com.belravel.common.android.util;

import java.util.ArrayList;

/** Splits comma-separated lists such as "a1,a2" (stored ids). */
public class Tokenizer
{
    /** The non-empty, trimmed items of the list; empty for null or "". */
    public static ArrayList<String> tokenizeString(String list)
    {
        ArrayList<String> tokens = new ArrayList<>();
        if (list != null)
        {
            for (String token : list.split(","))
            {
                // Blank items are dropped: " a1, ,a2," gives a1 and a2.
                if (!token.trim().isEmpty())
                    tokens.add(token.trim());
            }
        }
        return tokens;
    }
}
