/*
 * Turns epoch seconds, counts and distances into display strings. It also handles "<qem>…</qem>"
 * markers in text, either colouring the enclosed text with a colour resource or stripping the
 * markers. All date methods multiply their argument by 1000, so they expect seconds rather than
 * milliseconds. The static initializer reads two string resources from PDApplication, so this
 * class must not be loaded before the application instance exists.
 */
package com.zaldetix.xy.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {
    private static final String justNowText;
    private static final String minutesText;

    static {
        justNowText = PDApplication.getInstance().getResources().getString(R.string.bdreader_bookmark_at_now);
        minutesText = PDApplication.getInstance().getResources().getString(R.string.bdreader_bookmark_at_minutes);
    }

    public static String formatDate(long date) {
        Calendar calendar = Calendar.getInstance();
        // Month and day are not zero-padded, so single-digit values print as one character.
        calendar.setTime(new Date(date * 1000));
        return String.format("%s-%s-%s", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String formatChineseDate(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(date * 1000));
        return String.format("%s年%s月%s日", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String formatMonthDay(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(date * 1000));
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 gives the 0-based index that
        // weekdayName expects.
        return String.format("%s月%s日 %s", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                weekdayName(calendar.get(Calendar.DAY_OF_WEEK) - 1));
    }

    public static String formatCount(int count) {
        if (count >= 1000 * 1000) {
            // Example: 2,500,000 gives "2.5m", 1500 gives "1.5k", and 999 is printed as the plain
            // integer.
            return new DecimalFormat(".0").format(count / 1000f / 1000f) + "m";
        } else if (count >= 1000) {
            return new DecimalFormat(".0").format(count / 1000f) + "k";
        }

        return count + "";
    }

    public static String formatDouble(double value) {
        return String.format("%.2f", value);
    }

    public static String formatDistance(int distance) {
        if (distance >= 1000) {
            // Example: 1500 gives "1.5km", and 800 gives "800m".
            return new DecimalFormat(".0").format(distance / 1000f) + "km";
        }

        return distance + "m";
    }

    public static String formatRelativeTime(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(date * 1000));
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        String dateStr = null;
        long minutes = Math
                .round((System.currentTimeMillis() - date * 1000) / (1000L * 60));
        if (minutes < 1) {
            return justNowText;
        } else if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            dateStr = formatHourMinute(calendar);
        } else if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) == 1) {
            dateStr = String.format("%s %s", "昨天", formatHourMinute(calendar));
        } else if (minutes < 6 * 24 * 60) {// 6天以内
            dateStr = String.format("%s %s", weekdayName(calendar.get(Calendar.DAY_OF_WEEK) - 1),
                    formatHourMinute(calendar));
        } else {
            dateStr = String.format("%s年%s月%s日 %s", calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    formatHourMinute(calendar));
        }
        return dateStr;
    }

    public static CharSequence highlightMarkers(CharSequence content) {
        SpannableStringBuilder span = new SpannableStringBuilder(content);
        String text = content.toString();

        int start = -1, end = -1;

        // 在文本中找到标志字符的首尾位置，高亮并替换
        start = text.indexOf("<qem>", start + 1);
        end = text.indexOf("</qem>", start + 1);

        // Each pass colours the text between the tags, then removes the 5-character opening tag
        // and the 6-character closing tag. SpannableStringBuilder shifts the span as text is
        // removed. Example: "a<qem>bc</qem>d" gets a span on "bc", ends as "abcd", and the next
        // search starts at index 3.
        while (start >= 0) {
            if (end > start) {
                span.setSpan(new ForegroundColorSpan(PDApplication.getInstance().getResources().getColor(R.color.master_green_color)), start
                        + 5, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.replace(start, start + 5, "");
                // After the opening tag is removed, the closing tag starts 5 positions earlier, at
                // end − 5, and covers 6 characters up to end + 1.
                span.replace(end - 5, end + 1, "");
                end -= 5;
                text = span.toString();
                // Searching resumes after the processed segment. The loop stops at the first
                // opening tag that has no closing tag after it.
                start = text.indexOf("<qem>", end);
                end = text.indexOf("</qem>", start + 1);
            } else {
                break;
            }
        }

        return span;
    }

    public static String stripMarkers(CharSequence content) {
        SpannableStringBuilder span = new SpannableStringBuilder(content);
        String text = content.toString();

        int start = -1, end = -1;

        // 在文本中找到标志字符的首尾位置并去除
        start = text.indexOf("<qem>", start + 1);
        end = text.indexOf("</qem>", start + 1);

        while (start >= 0) {
            if (end > start) {
                // Same index bookkeeping as highlightMarkers, but only removes the tags and
                // applies no span.
                span.replace(start, start + 5, "");
                span.replace(end - 5, end + 1, "");
                end -= 5;
                text = span.toString();
                start = text.indexOf("<qem>", end);
                end = text.indexOf("</qem>", start + 1);
            } else {
                break;
            }
        }

        return span.toString();
    }

    private static String weekdayName(int day) {
        String[] names = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
                "星期六" };
        // Out-of-range input falls back to index 0, which is the Sunday entry.
        if (day < 0 || day > 6) {
            day = 0;
        }
        return names[day];
    }

    private static String formatHourMinute(Calendar calendar) {
        String d = null;
        int minute = calendar.get(Calendar.MINUTE);
        if (minute >= 10) {
            // The hour is not padded but the minute is, so the result looks like "9:05".
            d = String.format("%s:%s", calendar.get(Calendar.HOUR_OF_DAY), minute);
        } else {
            d = String
                    .format("%s:0%s", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        return d;
    }

}
