/*
 * Reports fixed user actions to Firebase Analytics, with one static method per action. Each method
 * builds a new Bundle holding an item category and an item name, then logs it under its own event
 * name. The class keeps no state, and the caller owns and passes in the FirebaseAnalytics
 * instance, so the methods can be called in any order. Each method has a twin of the same name in
 * GoogleAnalyticsEvent that reports the same action to the other tracker.
 */
package com.fenlerix.dikdik.log;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FireBaseEvent {

    /**
     * The event name uses underscores while the item name uses spaces. Changing the event name
     * string makes it a different event from the one already logged. A null argument throws a
     * NullPointerException at logEvent, as in every method here.
     */
    public static void loginEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Login");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "User Login");
        mFirebaseAnalytics.logEvent("User_Login", bundle);
    }

    public static void logoutEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Logout");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "User Logout");
        mFirebaseAnalytics.logEvent("User_Logout", bundle);
    }

    /**
     * Sending is the category shared by this method and the two contact-list methods below, so the
     * item name is what tells the three apart within that category. For example, tapping phone
     * contacts logs Phone_Contacts_Tapped with the item name Phone Contacts Tapped.
     */
    public static void logSendEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Sending");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Send Message");
        mFirebaseAnalytics.logEvent("Send_Message", bundle);
    }

    public static void logOpenPhoneContactEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Sending");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Phone Contacts Tapped");
        mFirebaseAnalytics.logEvent("Phone_Contacts_Tapped", bundle);
    }

    public static void logOpenMXTContactEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Sending");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "MXT Contacts Tapped");
        mFirebaseAnalytics.logEvent("MXT_Contacts_Tapped", bundle);
    }

    public static void logOpenReportEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Reporting");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Reports Opened");
        mFirebaseAnalytics.logEvent("Reports_Opened", bundle);
    }

    /**
     * Dashboard is the category for this method and the six period methods that follow, seven
     * events in all.
     */
    public static void logOpenDashBoardEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dashboard");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "DashBoard Opened");
        mFirebaseAnalytics.logEvent("DashBoard_Opened", bundle);
    }

    /**
     * For the period methods the item name is only the period label, such as Today here, while the
     * event name carries the View_Dashboard prefix. The GoogleAnalyticsEvent twins send that event
     * name string as their action.
     */
    public static void logSelectTodayEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dashboard");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Today");
        mFirebaseAnalytics.logEvent("View_Dashboard_Today", bundle);
    }

    public static void logSelectYesterdayEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dashboard");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Yesterday");
        mFirebaseAnalytics.logEvent("View_Dashboard_Yesterday", bundle);
    }

    public static void logSelectThisWeekEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dashboard");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "This Week");
        mFirebaseAnalytics.logEvent("View_Dashboard_This_Week", bundle);
    }

    public static void logSelectLastWeekEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dashboard");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Last Week");
        mFirebaseAnalytics.logEvent("View_Dashboard_Last_Week", bundle);
    }

    public static void logSelectThisMonthEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dashboard");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "This Month");
        mFirebaseAnalytics.logEvent("View_Dashboard_This_Month", bundle);
    }

    public static void logSelectLastMonthEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dashboard");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Last Month");
        mFirebaseAnalytics.logEvent("View_Dashboard_Last_Month", bundle);
    }

    /**
     * Like Login, Logout and Reporting, the Support category holds this event alone.
     */
    public static void logOpenSupportEvent(FirebaseAnalytics mFirebaseAnalytics){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Support");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Support Opened");
        mFirebaseAnalytics.logEvent("Support_Opened", bundle);
    }
}
