/*
 * Date and version helpers with no state. Dates are read and written as yyyy-MM-dd, so getDate's
 * output is valid input for DateDiff, and each call builds its own SimpleDateFormat, so no
 * formatter is shared.
 */
package com.dradera.oa.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CommonUtil {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * 今天的日期，yyyy-MM-dd
     */
    public static String getDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(new Date());
    }

    /**
     * Whole units from one yyyy-MM-dd date to another: "d" days, "h" hours, "m" minutes, else
     * seconds. Dates that do not parse count as no difference.
     */
    public static long DateDiff(String from, String to, String unit) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        long millis;
        try {
            // Both dates parse to local midnight. For example, from the 1st to the 3rd of a month
            // gives 2 for "d", 48 for "h" and 2880 for "m"; a to before from gives a negative
            // count.
            millis = format.parse(to).getTime() - format.parse(from).getTime();
        } catch (ParseException e) {
            return 0;
        }
        // A null unit throws here, since switching on a null String does.
        switch (unit) {
            case "d":
                return TimeUnit.MILLISECONDS.toDays(millis);
            case "h":
                return TimeUnit.MILLISECONDS.toHours(millis);
            case "m":
                return TimeUnit.MILLISECONDS.toMinutes(millis);
            default:
                return TimeUnit.MILLISECONDS.toSeconds(millis);
        }
    }

    /**
     * 已安装的版本号 (versionCode)
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
