/*
 * Small formatting helpers: random UUID strings used as ids, and dates rendered as abbreviated
 * month, two-digit day, year and 12-hour time with an AM/PM marker in US English.
 */
package ca.lannorel.mailinglist.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class FormatUtils {

    public static String randomId() {
        return UUID.randomUUID().toString();
    }

    public static String formatDate(Date date) {
        // A new formatter per call means no instance is shared between threads, which matters
        // because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy h:mm a", Locale.US);
        return sdf.format(date);
    }
}
