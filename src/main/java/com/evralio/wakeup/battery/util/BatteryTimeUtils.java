/*
 * Formats the current time and date, turns battery broadcast data into percentages, and builds a
 * charge-time text. getFullTimeText calls estimateFullChargeSeconds with the battery Intent and
 * level, splits the result into hours and minutes, and picks plural string resources. percentOf
 * formats a ratio as a whole number and passes the string to parseDigits, which falls back to 10
 * when it cannot read an integer.
 */
package com.evralio.wakeup.battery.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.mivevik.trumptube.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BatteryTimeUtils {
    /**
     * Per-charger constants for the estimate: the percent rate is added to the level, the time
     * rate is added to the uptime seconds, and the two sums are divided.
     */
    private static long usbPercentRate = 50;
    private static long usbTimeRate = 12288400L;
    private static long acPercentRate = 50;
    private static long acTimeRate = 3967350L;
    private static long secondsPerDay = 86400;

    /**
     * 格式化当前时间
     */
    public static String formatCurrentTime(Context context) {
        SimpleDateFormat sdf;
        Date currentDate = new Date();
        if (DateFormat.is24HourFormat(context)) {
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            // The 12-hour pattern has no leading zero and no AM/PM marker, so 17:03 shows as 5:03.
            sdf = new SimpleDateFormat("h:mm", Locale.getDefault());
        }
        return sdf.format(currentDate);
    }

    /**
     * 格式化当前日期
     */
    public static String formatCurrentDate(Context context) {
        long now = System.currentTimeMillis();
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY
                | DateUtils.FORMAT_ABBREV_ALL;
        return DateUtils.formatDateTime(context, now, flags);
    }

    /**
     * 估算充满还需要的时间
     */
    public static long estimateFullChargeSeconds(Intent intent, int level) {
        long result;
        // Uptime since boot in whole seconds, deep sleep included, so the estimate grows the
        // longer the device has been running.
        long diffSeconds = SystemClock.elapsedRealtime() / 1000L;
        long percents[] = new long[2];
        long rates[] = new long[2];
        // EXTRA_PLUGGED is 0 on battery, 1 for AC and 2 for USB; any other plug type leaves both
        // arrays at zero, which makes speed 0 and the result 0.
        int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        switch (status) {
            case 0:
                result = -1;
                return result;
            case 1:
                percents[0] = level;
                percents[1] = diffSeconds;
                rates[0] = acPercentRate;
                rates[1] = acTimeRate;
                break;
            case 2:
                percents[0] = level;
                percents[1] = diffSeconds;
                rates[0] = usbPercentRate;
                rates[1] = usbTimeRate;
                break;
            default:
        }
        double speed;
        if ((percents[0] + rates[0]) > 0)
            speed = (double) (percents[1] + rates[1]) / (double) (percents[0] + rates[0]);
        else
            speed = 0.0D;
        // On AC with level 50, scale 100 and 1000 s of uptime: speed = (1000 + 3967350) / 100 =
        // 39683.5, seconds = 50 × 39683.5 = 1984175, and the result is 1984. If the scale extra is
        // missing, max is 0.
        int max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        long seconds = (long) ((max - level) * speed);
        result = seconds / 1000L;
        return result;
    }

    /**
     * 根据总电量和当前电量，计算百分比
     */
    public static int percentOf(int current, int total) {
        // The "#" pattern rounds to a whole number with no grouping, so 37 of 50 gives "74". English
        // symbols give ASCII digits whatever the user's locale.
        DecimalFormat df = new DecimalFormat("", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String style = "#";
        df.applyPattern(style);
        // Float division means a zero total yields Infinity or NaN instead of throwing; neither
        // formats with digits, so parseDigits returns its fallback of 10.
        float dividend = (float) current;
        float divisor = (float) total;
        float proportion = dividend / divisor * 100.0f;
        String str = df.format(proportion);
        return parseDigits(str);
    }

    /**
     * 去掉字符串中的非数字字符后解析为整数，失败时返回10
     */
    public static int parseDigits(String string) {
        int result = 10;
        try {
            // Every non-digit is removed, so signs, separators and decimal points vanish: "1,234"
            // gives 1234 and "-7" gives 7.
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(string);
            String digits = m.replaceAll("");
            String trimmedDigits = digits.trim();
            result = Integer.parseInt(trimmedDigits);
        } catch (Exception e) {
            // A null string, an empty digit string or a number beyond int range all end here with
            // 10.
            return result;
        }
        return result;
    }

    /**
     * 得到充满电的时间
     */
    public static String getFullTimeText(Context context, Intent intent, int level) {
        String output= null;
        long longTime = estimateFullChargeSeconds(intent, level);
        int second = (int) longTime;
        boolean unplugged = second == -1;
        if (unplugged)
            return null;
        else {
            // Truncating division, e.g. 5400 s gives minute 90, hour 1 and minuteInterval 30,
            // which takes the hour-and-minute branch.
            int minute = second / 60;
            int hour = minute / 60;
            int minuteInterval = minute % 60;
            Resources resource = context.getResources();
            String beginWord = resource.getString(R.string.battery_full_time_start_text);

            // At most one branch matches; a zero estimate below full still shows one minute, and a
            // negative estimate matches none, which leaves output null unless the level is 100.
            if (hour == 0 && minuteInterval>0) {
                output=beginWord+" "+resource.getQuantityString(R.plurals.battery_full_time_minute, minuteInterval, minuteInterval);
            }else if (hour>0 && minuteInterval==0) {
                output=beginWord+" "+resource.getQuantityString(R.plurals.battery_full_time_hour, hour, hour);
            }else if (hour>0 && minuteInterval>0) {
                output=beginWord+" "+resource.getQuantityString(R.plurals.battery_full_time_hour, hour, hour)+ " "+
                       resource.getQuantityString(R.plurals.battery_full_time_minute, minuteInterval, minuteInterval);
            }else if (hour == 0 && minuteInterval==0 && level<100) {
                output=beginWord+" "+resource.getQuantityString(R.plurals.battery_full_time_minute, 1, 1);
            }

            // Level 100 replaces whatever text a branch built with the full-battery string.
            if (level==100) {
                output=resource.getString(R.string.battery_is_full);
            }
            return output;
        }
    }
}
