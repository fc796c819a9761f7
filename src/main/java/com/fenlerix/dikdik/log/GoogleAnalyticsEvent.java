/*
 * Reports the same user actions as FireBaseEvent to a Google Analytics Tracker, with one static
 * method per action. Each method builds an event hit with HitBuilders.EventBuilder, sets the
 * category to Action and a fixed action string, and passes the built hit to tracker.send. No label
 * or value is set. The class holds no state and the caller supplies the Tracker, so the methods
 * can run in any order.
 */
package com.fenlerix.dikdik.log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsEvent {

    /** Login Event **/
    public static void loginEvent(Tracker tracker) {
        // Every method here uses the same Action category, so only the action string separates
        // events. Here it is Login, whereas the Firebase twin uses the item name User Login.
        tracker.send(new HitBuilders.EventBuilder()
               .setCategory("Action")
               .setAction("Login")
               .build());
    }

    /** Logout Event **/
    public static void logoutEvent(Tracker tracker) {
        // A null tracker throws a NullPointerException at send, as in every method here.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Logout")
                .build());
    }

    /** Send Event **/
    public static void logSendEvent(Tracker tracker){
        // From here through logOpenDashBoardEvent, the action reuses the item name of the Firebase
        // twin, for example Send Message.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Send Message")
                .build());
    }

    /** Open Phone Contact Event **/
    public static void logOpenPhoneContactEvent(Tracker tracker){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Phone Contacts Tapped")
                .build());
    }

    /** Open MXT Contact Event **/
    public static void logOpenMXTContactEvent(Tracker tracker){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("MXT Contacts Tapped")
                .build());
    }

    /** Open Report Event **/
    public static void logOpenReportEvent(Tracker tracker){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Reports Opened")
                .build());
    }

    /** Open DashBoard Event **/
    public static void logOpenDashBoardEvent(Tracker tracker){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("DashBoard Opened")
                .build());
    }

    /** DashBoard Select Today Event **/
    public static void logSelectTodayEvent(Tracker tracker){
        // The period methods instead send the underscored Firebase event name as their action,
        // such as View_Dashboard_Today. These six actions therefore follow a different naming
        // style from the rest.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("View_Dashboard_Today")
                .build());
    }

    /** DashBoard Select Yesterday Event **/
    public static void logSelectYesterdayEvent(Tracker tracker){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("View_Dashboard_Yesterday")
                .build());
    }

    /** DashBoard Select ThisWeek Event **/
    public static void logSelectThisWeekEvent(Tracker tracker){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("View_Dashboard_This_Week")
                .build());
    }

    /** DashBoard Select LastWeek Event **/
    public static void logSelectLastWeekEvent(Tracker tracker){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("View_Dashboard_Last_Week")
                .build());
    }

    /** DashBoard Select ThisMonth Event **/
    public static void logSelectThisMonthEvent(Tracker tracker){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("View_Dashboard_This_Month")
                .build());
    }

    /** DashBoard Select LastMonth Event **/
    public static void logSelectLastMonthEvent(Tracker tracker){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("View_Dashboard_Last_Month")
                .build());
    }

    /** open Support Event **/
    public static void logOpenSupportEvent(Tracker tracker){
        // Support Opened matches the Firebase item name again, as the methods before the dashboard
        // periods do.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction("Support Opened")
                .build());
    }
}
