/*
 * Parses feed timestamps by trying several ISO 8601 patterns in turn. Formats dates with fixed
 * US-English patterns in the device's default time zone. The other methods build a new formatter
 * on every call, so they share no formatter state.
 */
package com.belravel.common.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the feeds' ISO 8601 timestamps and formats dates and times for display in the device's
 * time zone.
 */
public class DateFormatter
{
    /**
     * SimpleDateFormat keeps mutable state; the synchronized formatDate serializes use of these
     * shared instances through that method.
     */
    public static final SimpleDateFormat DATE_FORMATTER_ISO_8601 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("h:mm a", Locale.US);
    public static final SimpleDateFormat DATE_FORMATTER_MONTH_SHORT = new SimpleDateFormat("MMM d", Locale.US);
    public static final SimpleDateFormat DATE_FORMATTER_DOW_SHORT_NO_YEAR = new SimpleDateFormat("EEE, MMM d", Locale.US);
    public static final SimpleDateFormat DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR = new SimpleDateFormat("EEE, MMM d h:mm a", Locale.US);

    /**
     * Tried longest first because parse accepts a matching prefix: with yyyy-MM-dd first,
     * 2024-03-05T19:30:00Z would lose its time. XXX reads Z or -05:00, and the form without a zone
     * uses the device's zone.
     */
    private static final String[] ISO_8601_FORMS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /** A timestamp such as 2024-03-05T19:30:00Z, 2024-03-05T19:30:00-05:00 or 2024-03-05. */
    public static Date parseIso8601(String timestamp) throws ParseException
    {
        if (timestamp != null)
        {
            String text = timestamp.trim();
            for (String form : ISO_8601_FORMS)
            {
                // A fresh, non-lenient formatter for each try keeps calls independent and rejects
                // values such as month 13.
                SimpleDateFormat format = new SimpleDateFormat(form, Locale.US);
                format.setLenient(false);
                try
                {
                    return format.parse(text);
                } catch (ParseException ignored)
                {
                }
            }
        }
        // Reached for null and for text that no form accepts.
        throw new ParseException("Not an ISO 8601 timestamp: " + timestamp, 0);
    }

    /**
     * Synchronized on the class, so through this method two threads never use one shared formatter
     * at the same time.
     */
    public static synchronized String formatDate(Date date, SimpleDateFormat format)
    {
        return format.format(date);
    }

    /** "Tuesday, March 5" with the day of the week, else "March 5, 2024". */
    public static String formatDate(Date date, boolean withDayOfWeek)
    {
        return new SimpleDateFormat(withDayOfWeek ? "EEEE, MMMM d" : "MMMM d, yyyy", Locale.US).format(date);
    }

    /** "7:30 PM", with the time zone ("7:30 PM EST") when asked. */
    public static String formatTime(Date date, boolean withTimeZone)
    {
        return new SimpleDateFormat(withTimeZone ? "h:mm a z" : "h:mm a", Locale.US).format(date);
    }

    /** "Mar 5, 2024" for a time in milliseconds. */
    public static String formatDateToString(long millis)
    {
        return new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date(millis));
    }
}
