/*
 * Checks the dashboard's delivered, failed and incoming counts against messages seeded at chosen
 * times in the account's zone, and checks the period bounds of TimezoneUtils at a fixed instant.
 * The first test logs in and reads the default period. It then switches the spinner to another
 * period, and finally switches twice in quick succession to confirm that a superseded load does
 * not overwrite the newer one. The second test pins the clock so that each bound string can be
 * compared exactly.
 */
package com.fenlerix.dikdik;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import com.fenlerix.dikdik.activity.MainRootActivity;
import com.fenlerix.dikdik.tool.TimezoneUtils;
import com.google.gson.JsonObject;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

/** The dashboard's counts for a period (job 3) and the period bounds they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private AppRun app;

    @After
    public void tearDown() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void countsTheAccountsMessagesOfTodayAndOfLastMonthInItsTimeZone() throws Exception {
        LocalDateTime now = LocalDateTime.now(ZoneId.of(AppRun.ZONE));
        LocalDateTime startOfToday = now.toLocalDate().atStartOfDay();
        // Halfway between midnight and now, so the message lies inside today even just after
        // midnight and never in the future.
        LocalDateTime today = startOfToday.plus(Duration.between(startOfToday, now).dividedBy(2));
        // Noon on the 15th of the previous month stays clear of month-length and boundary cases;
        // twoMonthsAgo goes one more month back and falls outside both periods checked.
        LocalDateTime lastMonth = now.toLocalDate().withDayOfMonth(15).minusMonths(1).atTime(12, 0);
        LocalDateTime twoMonthsAgo = lastMonth.minusMonths(1);
        JsonObject account = AppRun.account();
        // Six outgoing messages today: two delivered, three counted as failed (noCredits,
        // invalidNumber and undelivered), and one sent that counts as neither, which gives the
        // expected 2 and 3.
        for (String status : new String[]{"delivered", "delivered", "noCredits", "invalidNumber", "undelivered", "sent"}) {
            AppRun.message(account, "outgoing", today, "61411111111", "hello", status);
        }
        // Later today in Perth yet before Melbourne's clock: outside a Perth "Today".
        AppRun.message(account, "outgoing", now.plusMinutes(90), "61411111111", "hello", "delivered");
        AppRun.message(account, "incoming", today, "61411111111", "hello", null);
        AppRun.message(account, "incoming", today, "61411111111", "hello", null);
        AppRun.message(account, "outgoing", lastMonth, "61411111111", "hello", "delivered");
        AppRun.message(account, "outgoing", lastMonth, "61411111111", "hello", "undelivered");
        AppRun.message(account, "incoming", lastMonth, "61411111111", "hello", null);
        AppRun.message(account, "outgoing", twoMonthsAgo, "61411111111", "hello", "delivered");
        AppRun.message(account, "incoming", twoMonthsAgo, "61411111111", "hello", null);
        app = new AppRun(account);

        MainRootActivity activity = app.startAndLogin(AppRun.PASSWORD);
        // The default period is today: 2 delivered, 3 failed and 2 incoming; the message later
        // today and all older ones are excluded.
        assertEquals("2 3 2", figures(activity));

        Spinner period = (Spinner) activity.findViewById(R.id.dateSpinner);
        // Spinner index 5 is the period covering lastMonth's messages: one delivered, one
        // undelivered and one incoming give 1 1 1.
        period.setSelection(5);
        app.settle();
        assertEquals("1 1 1", figures(activity));

        // A period picked while the one before is still loading shows its own counts alone.
        period.setSelection(0);
        // Idling only the main looper starts the load for index 0 but does not let its background
        // request run, so that answer arrives only after index 5 has been picked.
        shadowOf(getMainLooper()).idle();
        period.setSelection(5);
        app.settle();
        assertEquals("1 1 1", figures(activity));
    }

    @Test
    public void periodBoundsFollowTheGivenZone() {
        JodaTimeAndroid.init(RuntimeEnvironment.getApplication());
        // 22:00 on Monday 30 November in Perth, already 1 December in Melbourne.
        TimezoneUtils perth = new TimezoneUtils("Australia/Perth", new DateTime("2026-11-30T14:00:00Z"));
        assertEquals("2026-11-30 22:00:00", perth.getCurrentDatetimeWithOutTimezone());
        assertEquals("2026-11-30 00:00:00", perth.getStartTimeOfTodayWithoutTimezone());
        assertEquals("2026-11-29 00:00:00", perth.getYesterdayStartDateWithOutTimezone());
        assertEquals("2026-11-29 23:59:59", perth.getYesterdayEndDateWithoutTimezone());
        // The pinned day is a Monday, so this week starts today, and last week covers the seven
        // days before it, ending on Sunday at 23:59:59.
        assertEquals("2026-11-30 00:00:00", perth.getThisWeekStartDateWithOutTimezone());
        assertEquals("2026-11-23 00:00:00", perth.getLastWeekStartDateWithOutTimezone());
        assertEquals("2026-11-29 23:59:59", perth.getLastWeekEndDateWithOutTimezone());
        assertEquals("2026-11-01 00:00:00", perth.getThisMonthStartDateTimeWithoutTimezone());
        // Last month runs from midnight on its first day to 23:59:59 on its last day, so its
        // length comes from the calendar.
        assertEquals("2026-10-01 00:00:00", perth.getLastMonthStartDateTimeWithOutTimezone());
        assertEquals("2026-10-31 23:59:59", perth.getLastMonthEndDateTimeWithoutTimezone());

        // With no zone name given, the bounds are not Perth's: the assertion expects the start of
        // the following month.
        TimezoneUtils unknown = new TimezoneUtils("", new DateTime("2026-11-30T14:00:00Z"));
        assertEquals("2026-12-01 00:00:00", unknown.getThisMonthStartDateTimeWithoutTimezone());
    }

    private static String figures(MainRootActivity activity) {
        // Joins the three count views with spaces in the order delivered, failed, incoming,
        // matching the strings the test expects.
        return AppRun.text(activity, R.id.deliverdNumber) + " " + AppRun.text(activity, R.id.failedNumber) + " " + AppRun.text(activity, R.id.incomingNumber);
    }
}
