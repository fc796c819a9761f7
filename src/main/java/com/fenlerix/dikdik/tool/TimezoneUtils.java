/*
 * Turns one instant into local "yyyy-MM-dd HH:mm:ss" strings, with the offset removed, for
 * reporting periods such as today, yesterday, this and last week, and this and last month. The
 * instant is fixed at construction, and the zone is set there too but can be changed through
 * setTimezoneId. Each getter shifts the instant into that zone, rounds it to a day, ISO-week or
 * month boundary, and strips the offset through getTimeWithoutTimezone. Two further helpers expand
 * a date range into day strings and compare a date with an offset-carrying timestamp.
 */
package com.fenlerix.dikdik.tool;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TimezoneUtils {

    private String timezoneId;
    private String dateFormat;
    private DateTime dateTime;

    public TimezoneUtils(){
        // With no user zone, the zone defaults to Australia/Melbourne and the instant is the
        // moment of construction.
        this.timezoneId="Australia/Melbourne";

        this.dateTime=new DateTime();
        this.dateFormat="yyyy-MM-dd HH:mm:ss Z";
    }

    public TimezoneUtils(String timezoneIdFromUser,DateTime dateTime){

        // A null or empty zone ID also falls back to Australia/Melbourne; an unknown non-empty ID
        // is kept, and DateTimeZone.forID then throws in every getter.
        if(!Utils.isEmptyOrNull(timezoneIdFromUser)) {
            this.timezoneId = timezoneIdFromUser;
        }else{this.timezoneId="Australia/Melbourne";}

        this.dateTime=dateTime;
        this.dateFormat="yyyy-MM-dd HH:mm:ss Z";
    }


    public String getTimezoneId() {
        return timezoneId;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }



    public String getLastMonthStartDateTimeWithOutTimezone() {
        // Floors to the 1st of the current month at 00:00, then steps back one month, so any day
        // of a month gives the 1st of the previous month at 00:00:00.
        DateTime lastMonth = dateTime.withZone(DateTimeZone.forID(timezoneId)).monthOfYear().roundFloorCopy().minusMonths(1);
        return getTimeWithoutTimezone(lastMonth);
    }

    public String getCurrentDatetimeWithOutTimezone(){
        DateTime now = dateTime.withZone(DateTimeZone.forID(timezoneId));
        return getTimeWithoutTimezone(now);
    }

    public String getLastMonthEndDateTimeWithoutTimezone() {
        // One millisecond before this month's start is the last day of the previous month at
        // 23:59:59.999, printed as 23:59:59 because the format has no milliseconds.
        DateTime lastMonth = dateTime.withZone(DateTimeZone.forID(timezoneId)).monthOfYear().roundFloorCopy().minusMillis(1);
        return getTimeWithoutTimezone(lastMonth);
    }

    public String getThisMonthStartDateTimeWithoutTimezone() {
        DateTime thisMonth = dateTime.withZone(DateTimeZone.forID(timezoneId)).monthOfYear().roundFloorCopy();
        return getTimeWithoutTimezone(thisMonth);
    }

    public String getLastWeekStartDateWithOutTimezone(){
        // Rounding weekOfWeekyear down gives Monday 00:00 of the current ISO week; subtracting a
        // week gives the previous Monday.
        DateTime datetime = dateTime.withZone(DateTimeZone.forID(timezoneId)).weekOfWeekyear().roundFloorCopy().minusWeeks(1);
        return getTimeWithoutTimezone(datetime);
    }

    public String getLastWeekEndDateWithOutTimezone(){
        DateTime datetime = dateTime.withZone(DateTimeZone.forID(timezoneId)).weekOfWeekyear().roundFloorCopy().minusMillis(1);
        return getTimeWithoutTimezone(datetime);
    }

    public String getThisWeekStartDateWithOutTimezone(){
        DateTime datetime = dateTime.withZone(DateTimeZone.forID(timezoneId)).weekOfWeekyear().roundFloorCopy();
        return getTimeWithoutTimezone(datetime);
    }

    public String getYesterdayEndDateWithoutTimezone(){
        // Yesterday ends one millisecond before today's midnight, so the string ends in 23:59:59.
        DateTime datetime = dateTime.withZone(DateTimeZone.forID(timezoneId)).withTimeAtStartOfDay().minusMillis(1);
        return getTimeWithoutTimezone(datetime);
    }

    public String getYesterdayStartDateWithOutTimezone(){
        DateTime datetime = dateTime.withZone(DateTimeZone.forID(timezoneId)).withTimeAtStartOfDay().minusDays(1);
        return getTimeWithoutTimezone(datetime);
    }

    public String getStartTimeOfTodayWithoutTimezone(){
        DateTime datetime = dateTime.withZone(DateTimeZone.forID(timezoneId)).withTimeAtStartOfDay();
        return getTimeWithoutTimezone(datetime);
    }

    // Drops the trailing " +HHMM" offset
    private String getTimeWithoutTimezone(DateTime dateTime){
        String dateTimeStr=dateTime.toString(dateFormat);
        return dateTimeStr.substring(0,dateTimeStr.length()-6);
    }

    // Keeps only the "yyyy-MM-dd" part
    private String getTimeWithoutDayAndTimezone(DateTime dateTime){
        String dateTimeStr=dateTime.toString(dateFormat);
        // A formatted value such as "2020-03-01 14:05:00 +1100" has 25 characters, and cutting the
        // last 15 leaves the 10-character date.
        return dateTimeStr.substring(0,dateTimeStr.length()-15);
    }

    /**
     * Lists each day from startDate up to but not including endDate as "yyyy-MM-dd" strings,
     * parsed and printed in the device's default zone. For example, "2020-01-01 00:00:00" to
     * "2020-01-03 00:00:00" yields "2020-01-01" and "2020-01-02". A start that is not before the
     * end yields an empty list, and input not matching "yyyy-MM-dd HH:mm:ss" makes parsing throw.
     */
    public ArrayList splitDateToArray(String startDate, String endDate) {
        ArrayList dateArray=new ArrayList();

        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTime sDate = formatter.parseDateTime(startDate);
        DateTime eDate = formatter.parseDateTime(endDate);

        while (sDate.isBefore(eDate)) {
           dateArray.add(getTimeWithoutDayAndTimezone(sDate));
            sDate=sDate.plusDays(1);
        }
        return dateArray;
    }


    /**
     * True when both name the same calendar day, since only year and day-of-year are compared; for
     * example, "2020-03-01" matches "2020-03-01 23:30:00 +1100" whatever the time.
     */
    public boolean compareDateWithDateAndTimezone( String date,String dateWithTimezone){

        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        DateTime dateTime = formatter.parseDateTime(date);

        // The date is compared in the offset it carries, not in the device's zone.
        DateTimeFormatter formatter1 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss Z").withOffsetParsed();
        DateTime dateTimeWithTimeZone = formatter1.parseDateTime(dateWithTimezone);
        if((dateTime.getYear()==dateTimeWithTimeZone.getYear())
                &&(dateTime.getDayOfYear()==dateTimeWithTimeZone.getDayOfYear())){
                    return true;
        }else{
             return false;
        }


    }

}
