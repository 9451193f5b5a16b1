/*
 * Turns a JSON recurrence description into an iCalendar RRULE string. buildRRule appends optional
 * parts in a fixed order, using formatIntList for integer lists, WEEKDAY_CODES for weekdays and
 * parseDateWithOffset for the end date. Members are static and keep no state between calls.
 */
package com.quanorel.sdk.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods for parsing RRULE's
 */
public final class CalendarParser {

    /**
     * Indexed by day number, from 0 for SU through 6 for SA, when buildRRule maps daysInWeek.
     */
    public static final String[] WEEKDAY_CODES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /**
     * Expects a date, a one-character sign, then a five-character offset such as "02:00"; for
     * "2020-05-01T10:00+02:00" the date part is "2020-05-01T10:00".
     */
    public static Date parseDateWithOffset(String dateString) throws ParseException {
        // For the javadoc example the length is 22, so the offset starts at index 17, the sign is
        // at 16 and the date spans 0 to 15.
        int offsetStringLocation = dateString.length() - 5;

        // Strings shorter than six characters throw StringIndexOutOfBoundsException here.
        String dateSubstring = dateString.substring(0, offsetStringLocation - 1);
        // Only '+' counts as ahead of UTC; any other character, not just '-', makes the offset be
        // added.
        char sign = dateString.charAt(offsetStringLocation - 1);
        String offsetSubstring = dateString.substring(offsetStringLocation);

        //Parse date and offset

        //Define possible date formats
        DateFormat possibleFormats[] = {
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"),
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm"),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
                new SimpleDateFormat("yyyy-MM-dd HH:mm")
        };
        DateFormat offsetFormat = new SimpleDateFormat("HH:mm");

        Date date = null;
        // Tries the formats in order and keeps the first success; a failure is rethrown only from
        // the last format, so the reported error is that format's.
        for (int i = 0; i < possibleFormats.length; i++) {
            try {
                date = possibleFormats[i].parse(dateSubstring);
                break; //break if success
            } catch (ParseException exception) {
                if (i == possibleFormats.length - 1) {
                    throw exception;
                }
            }
        }

        // Parses the offset as a clock time; both calendars use the default zone, so HOUR_OF_DAY
        // and MINUTE read back the digits as written.
        Date offsetDate = offsetFormat.parse(offsetSubstring);

        //Apply offset to datetime in order to get GMT time

        //Load date and offset to calendar objects
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        Calendar offsetCalendar = Calendar.getInstance();
        offsetCalendar.setTime(offsetDate);

        //Apply offset on date
        int signModifier = sign == '+' ? -1 : 1;
        dateCalendar.add(Calendar.HOUR_OF_DAY, (signModifier * offsetCalendar.get(Calendar.HOUR_OF_DAY)));
        dateCalendar.add(Calendar.MINUTE, (signModifier * offsetCalendar.get(Calendar.MINUTE)));
        // Adds the device zone's offset at that time, daylight saving included, to the shifted time.
        int dstOffsetAtTime = dateCalendar.getTimeZone().getOffset(dateCalendar.getTimeInMillis());
        // With a device zone of UTC+1, 10:00+02:00 parses to 09:00 UTC, the shift gives 07:00 UTC,
        // and adding 3,600,000 ms returns the instant 08:00 UTC.
        return new Date(dateCalendar.getTimeInMillis() + (long) dstOffsetAtTime);
    }


    /**
     * Returns "" when the key is missing or is not an array. [1,15] under BYMONTHDAY gives
     * "BYMONTHDAY=1,15", and an empty array gives "BYMONTHDAY=". A non-integer element returns the
     * text built before it.
     */
    public static String formatIntList(JSONObject jsonRecurrences, String fieldKey, String rRuleKey) {
        String rRulePart = "";
        try {
            JSONArray jDays = jsonRecurrences.getJSONArray(fieldKey);
            rRulePart += rRuleKey + "=";
            for (int d = 0; d < jDays.length(); d++) {
                if (d > 0)
                    rRulePart += ",";
                rRulePart += jDays.getInt(d);
            }
        } catch (JSONException ignored) {
        }

        return rRulePart;
    }

    /**
     * Returns null for invalid JSON and skips missing keys, so {} gives "". Present parts are
     * joined with ';' in the order FREQ, INTERVAL, BYMONTHDAY, BYDAY, BYYEARDAY, UNTIL, BYMONTH.
     * For example, frequency "weekly", interval 2 and daysInWeek [1,3] give
     * "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE".
     */
    public static String buildRRule(String recurrenceString) throws ParseException {
        String rRule = "";

        JSONObject jRecurrences;
        try {
            jRecurrences = new JSONObject(recurrenceString);
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }

        // FREQ
        try {
            String frequency = jRecurrences.getString(VISXConstants.EVENT_RECURRENCE_KEY_FREQUENCY);
            rRule += "FREQ=" + frequency.toUpperCase();
        } catch (JSONException ignored) {
        }

        //INTERVAL
        try {
            int interval = jRecurrences.getInt(VISXConstants.EVENT_RECURRENCE_KEY_INTERVAL);
            rRule += (rRule.equals("")) ? "" : ";";
            rRule += "INTERVAL=" + interval;
        } catch (JSONException ignored) {
        }

        // BYMONTHDAY
        String byMonthDay = formatIntList(jRecurrences, VISXConstants.EVENT_RECURRENCE_KEY_DAYSINMONTH, "BYMONTHDAY");
        if (!byMonthDay.equals("")) {
            rRule += (rRule.equals("")) ? "" : ";";
            rRule += byMonthDay;
        }

        // BYDAY
        try {
            JSONArray jDays = jRecurrences.getJSONArray(VISXConstants.EVENT_RECURRENCE_KEY_DAYSINWEEK);
            // The separator and key are written before the loop, so an element that fails getInt
            // leaves a partial BYDAY part in the result.
            rRule += (rRule.equals("")) ? "" : ";";
            rRule += "BYDAY=";
            for (int d = 0; d < jDays.length(); d++) {
                if (d > 0)
                    rRule += ",";
                int dayNumber = jDays.getInt(d);
                // A number outside 0 to 6 leaves dayAlias null, which string concatenation appends
                // as the text "null".
                String dayAlias = (dayNumber < 0 || dayNumber > WEEKDAY_CODES.length - 1) ? null : WEEKDAY_CODES[dayNumber];
                rRule += dayAlias;
            }
        } catch (JSONException ignored) {
        }

        // BYYEARDAY
        String byYearDay = formatIntList(jRecurrences, VISXConstants.EVENT_RECURRENCE_KEY_DAYSINYEAR, "BYYEARDAY");
        if (!byYearDay.equals("")) {
            rRule += (rRule.equals("")) ? "" : ";";
            rRule += byYearDay;
        }

        // UNTIL
        try {
            // Only JSONException is caught, so an expires value that parseDateWithOffset rejects
            // propagates out of buildRRule instead of skipping UNTIL.
            String expires = jRecurrences.getString(VISXConstants.EVENT_RECURRENCE_KEY_EXPIRES);
            rRule += (rRule.equals("")) ? "" : ";";
            // Formats in the device time zone with no trailing Z, so the UTC+1 example above
            // yields T090000.
            SimpleDateFormat iCalendarFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
            Date expiresDate = parseDateWithOffset(expires);
            expires = iCalendarFormat.format(expiresDate);
            rRule += "UNTIL=" + expires;
        } catch (JSONException ignored) {
        }

        // BYMONTH
        String byMonth = formatIntList(jRecurrences, VISXConstants.EVENT_RECURRENCE_KEY_MONTHINYEAR, "BYMONTH");
        if (!byMonth.equals("")) {
            rRule += (rRule.equals("")) ? "" : ";";
            rRule += byMonth;
        }
        return rRule;
    }
}
