/*
 * Static helpers that parse timestamp strings with the shared Constants formatters and reformat
 * them for display or storage, plus some Date arithmetic and comparison helpers. Most string
 * helpers share one shape: null or empty input gives null, the text is parsed with one pattern and
 * formatted with another, and a ParseException prints its stack trace and also gives null, so
 * callers must handle a null result. Parsing and formatting run in the device default time zone
 * and locale.
 */
package com.eldefen.app.util;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils
{
    private final static String TAG = DateUtils.class.getCanonicalName();


    /**
     * Turns a formatDateBE string into a weekday, day, month and year label; there is no null
     * check here, so a null argument reaches SimpleDateFormat.parse, while unparseable text yields
     * null.
     */
    public static String parseDhmDate(String cal)
    {
        String date = null;
        try
        {
            Date d = Constants.formatDateBE.parse(cal);
            date = Constants.formatDhmDate.format(d);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Same as parseDhmDate but keeps only the HH:mm:ss time of day.
     */
    public static String parseDhmHours(String cal)
    {
        String hours = null;
        try
        {
            Date d = Constants.formatDateBE.parse(cal);
            hours = Constants.formatDhmHours.format(d);
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return hours;
    }

    /**
     * The three diff helpers subtract epoch milliseconds and truncate toward zero through
     * TimeUnit, so dates 90 minutes apart give 1 hour, 90 minutes or 5400 seconds, and reversed
     * dates give negative values.
     */
    public static int calculateDiffHours(Date startDate, Date endDate)
    {
        long diff = endDate.getTime() - startDate.getTime();
        return (int) TimeUnit.MILLISECONDS.toHours(diff);
    }

    public static int calculateDiffMinutes(Date startDate, Date endDate)
    {
        long diff = endDate.getTime() - startDate.getTime();
        return (int) TimeUnit.MILLISECONDS.toMinutes(diff);
    }

    public static int calculateDiffSeconds(Date startDate, Date endDate)
    {
        long diff = endDate.getTime() - startDate.getTime();
        return (int) TimeUnit.MILLISECONDS.toSeconds(diff);
    }

    /**
     * Null input returns null without parsing; empty text reaches parse, fails, and also ends as
     * null.
     */
    public static Date parseDateBE(String cal)
    {
        Date d = null;
        try
        {
            if (cal != null)
            {
                d = Constants.formatDateBE.parse(cal);
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Reads a four-digit HHmm value; the Date holds only that time of day, and the date fields
     * keep the formatter's defaults.
     */
    @Nullable
    public static Date parseCalendarDateBE(String cal)
    {
        Date d = null;
        try
        {
            if (cal != null)
            {
                d = Constants.formatCalendarEventHoursBE.parse(cal);
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * Converts the T-separated input form to the space-separated database form, so T14:05:09
     * becomes a space followed by 14:05:09; parseDateFromDB reads it back.
     */
    @Nullable
    public static String parseDateTimeDB(String cal)
    {
        String date = null;
        try
        {
            if (cal != null && !cal.isEmpty())
            {
                Date d = Constants.formatDateBE.parse(cal);
                date = Constants.formatDateTimeDB.format(d);
            }

        } catch (ParseException e)
        {
            e.printStackTrace();

        }
        return date;
    }

    /**
     * Produces the dd MMM E yyyy text that parseDayDateBE later reads.
     */
    @Nullable
    public static String parseOnlyDateBE(String cal)
    {
        String date = null;
        try
        {
            if (cal != null && !cal.isEmpty())
            {
                Date d = Constants.formatDateBE.parse(cal);
                date = Constants.formatOnlyDateBE.format(d);
            }

        } catch (ParseException e)
        {
            e.printStackTrace();

        }
        return date;
    }

    /**
     * Expects the output of parseOnlyDateBE, not a formatDateBE string, and drops the year; both
     * steps use the default locale, so the text must be read under the same locale that wrote it.
     */
    @Nullable
    public static String parseDayDateBE(String cal)
    {
        String date = null;
        try
        {
            if (cal != null && !cal.isEmpty())
            {
                Date d = Constants.formatOnlyDateBE.parse(cal);
                date = Constants.formatDayDateBE.format(d);
            }

        } catch (ParseException e)
        {
            e.printStackTrace();

        }
        return date;
    }

    /**
     * Reads the space-separated database form written by parseDateTimeDB; null input gives null.
     */
    @Nullable
    public static Date parseDateFromDB(String cal)
    {
        Date d = null;
        try
        {
            if (cal != null)
            {
                d = Constants.formatDateTimeDB.parse(cal);
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Produces the six-digit time, so an input ending T14:05:09 gives 140509.
     */
    @Nullable
    public static String parseDetailHoursFromCompleteDate(String cal)
    {
        String hours = null;
        try
        {
            if (cal != null && !cal.isEmpty())
            {
                Date d = Constants.formatDateBE.parse(cal);
                hours = Constants.formatHours.format(d);
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return hours;
    }

    @Nullable
    public static String parseDetailHours(String cal)
    {
        String hours = null;
        try
        {
            if (cal != null && !cal.isEmpty())
            {
                Date d = Constants.formatDateBE.parse(cal);
                hours = Constants.formatDhmHours.format(d);
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return hours;
    }

    @Nullable
    public static String parseDetailDate(String cal)
    {
        String date = null;
        try
        {
            if (cal != null && !cal.isEmpty())
            {
                Date d = Constants.formatDateBE.parse(cal);
                date = Constants.formatDhmDate.format(d);
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Keeps only the HH:mm part of a formatDateBE timestamp.
     */
    @Nullable
    public static String parseCalendarEventDate(String cal)
    {
        String date = null;
        try
        {
            if (cal != null && !cal.isEmpty())
            {
                Date d = Constants.formatDateBE.parse(cal);
                date = Constants.formatCalendarEventHours.format(d);
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Reformats a four-digit value with a colon, so 0130 becomes 01:30.
     */
    @Nullable
    public static String parseCalendarEventDuration(String cal)
    {
        String date = null;
        try
        {
            if (cal != null && !cal.isEmpty())
            {
                Date d = Constants.formatCalendarEventHoursBE.parse(cal);
                date = Constants.formatCalendarEventHours.format(d);
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return date;
    }

    @Nullable
    public static String calculateDurationFromDates(Date meeting, Date finished)
    {
        String duration = null;
        if (finished != null && meeting != null)
        {
            long diffInMsec = (int) (finished.getTime() - meeting.getTime());
            long hours = diffInMsec / (60 * 60 * 1000);
            long min = (diffInMsec % (60 * 60 * 1000)) / (60 * 1000);
            long sec = (diffInMsec % (60 * 1000)) / (1000);
            int half;
            if (sec < 30) {
                sec = 0;
                half = -1;
            } else if (sec == 30) {
                sec = 3;
                half = 0;
            } else {
                sec = 0;
                half = 1;
            }

        }
        return duration;
    }

    /**
     * Reads an HH:mm:ss string, such as one from parseDetailHours, back into a Date that carries
     * only that time of day.
     */
    @Nullable
    public static Date parseDetailDhmHoursToDate(String cal)
    {
        Date date = null;
        try
        {
            if (cal != null && !cal.isEmpty())
            {
                date = Constants.formatDhmHours.parse(cal);
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return date;
    }

    @Nullable
    public static Date parseDetailBEToDate(String cal)
    {
        Date date = null;
        try
        {
            if (cal != null && !cal.isEmpty())
            {
                date = Constants.formatDateBE.parse(cal);
            }
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Compares year and day-of-year in the default time zone, so 23:59 and 00:01 on consecutive
     * days count as different days though only two minutes apart.
     */
    public static boolean isSameDay(Date date1, Date date2)
    {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);
        return (calendar1.get(Calendar.YEAR) == calendar2
                .get(Calendar.YEAR) && calendar1
                .get(Calendar.DAY_OF_YEAR) == calendar2
                .get(Calendar.DAY_OF_YEAR));
    }

    /**
     * The test is strictly later: equal instants return false.
     */
    public static boolean isAfterDate(Date firstDate, Date secondDate)
    {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(firstDate);
        calendar2.setTime(secondDate);
        return calendar1.after(calendar2);
    }

    /**
     * Calculate the first day of the current month
     */
    public static Date getFirstDayCurrentMonth()
    {
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // Each field is reset to its minimum in the default time zone, giving midnight on day 1 of
        // the current month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Calculate the days between two dates.
     *
     * @return Days between dates
     */
    public static int calculateDays(Date date1, Date date2)
    {
        // Both dates are truncated to local midnight first, so only calendar days count: 23:00 on
        // one day to 01:00 two days later gives 2, not 1. If date2 is not after date1 the result
        // is 0, never negative.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar1.set(Calendar.HOUR_OF_DAY, calendar1.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar1.set(Calendar.MINUTE, calendar1.getActualMinimum(Calendar.MINUTE));
        calendar1.set(Calendar.SECOND, calendar1.getActualMinimum(Calendar.SECOND));
        calendar1.set(Calendar.MILLISECOND, calendar1.getActualMinimum(Calendar.MILLISECOND));

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        calendar2.set(Calendar.HOUR_OF_DAY, calendar2.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar2.set(Calendar.MINUTE, calendar2.getActualMinimum(Calendar.MINUTE));
        calendar2.set(Calendar.SECOND, calendar2.getActualMinimum(Calendar.SECOND));
        calendar2.set(Calendar.MILLISECOND, calendar2.getActualMinimum(Calendar.MILLISECOND));
        return daysBetween(calendar1, calendar2);
    }

    private static int daysBetween(Calendar calendar1, Calendar calendar2)
    {
        // Works on a clone so calendar1 is left unchanged, and steps one calendar day at a time
        // until it reaches calendar2; run time grows with the gap, and day-based addition keeps
        // midnight alignment across daylight-saving shifts.
        Calendar calDate = (Calendar)calendar1.clone();
        int daysBetween = 0;

        while (calDate.before(calendar2))
        {
            calDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }


    /**
     * Subtracts one calendar day and keeps the wall-clock time, so across a daylight-saving change
     * the gap can be 23 or 25 hours.
     */
    public static Date DateBeforeOneDay(Date today)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }
}
