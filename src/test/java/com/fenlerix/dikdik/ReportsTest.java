package com.fenlerix.dikdik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.dikdik.activity.MainRootActivity;
import com.fenlerix.dikdik.entity.SMSMessageTrafficSingleInfo;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The outgoing and incoming reports (job 4). */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private AppRun app;

    @After
    public void tearDown() {
        app.close();
    }

    /** An account with 40 outgoing messages, the newest first, and 3 incoming ones. */
    private MainRootActivity openReports() throws Exception {
        JsonObject account = AppRun.account();
        for (int i = 0; i < 40; i++) {
            AppRun.message(account, "outgoing", AppRun.minutesAgo(i), "614000000" + (10 + i), "Message " + i, i % 2 == 0 ? "delivered" : "undelivered");
        }
        AppRun.message(account, "outgoing", AppRun.minutesAgo(50), "61433333333", "Your order is ready for pickup", "sent");
        AppRun.message(account, "incoming", AppRun.minutesAgo(1), "61422222222", "Thanks, on my way", null);
        AppRun.message(account, "incoming", AppRun.minutesAgo(2), "61411111111", "See you there", null);
        AppRun.message(account, "incoming", AppRun.minutesAgo(3), "61411111111", "Is the order ready?", null);
        app = new AppRun(account);
        MainRootActivity activity = app.startAndLogin(AppRun.PASSWORD);
        app.openDrawerItem(activity, R.id.nav_report);
        return activity;
    }

    @Test
    public void outgoingListsAPageWithColouredStatusExpandsOnTapAndSearches() throws Exception {
        MainRootActivity activity = openReports();
        ListView list = (ListView) activity.findViewById(R.id.lvOutgoing);

        assertEquals(20, list.getCount());
        assertTrue(text(list, 0, R.id.dateTime).matches("\\d\\d [A-Z][a-z]{2} \\d{4}  \\|  \\d\\d:\\d\\d"));
        assertEquals("To: +61400000010", text(list, 0, R.id.destination));
        assertEquals("Message 0", text(list, 0, R.id.message));
        assertEquals("Delivered", text(list, 0, R.id.status));
        assertEquals(ContextCompat.getColor(activity, R.color.colorDelivered), status(list, 0).getCurrentTextColor());
        assertEquals("Undelivered", text(list, 1, R.id.status));
        assertEquals(ContextCompat.getColor(activity, R.color.colorFail), status(list, 1).getCurrentTextColor());

        TextView message = (TextView) list.getChildAt(0).findViewById(R.id.message);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Integer.MAX_VALUE, message.getMaxLines());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(1, message.getMaxLines());

        search(list, "pick up");
        assertEquals(1, list.getCount());
        assertEquals("Your order is ready for pickup", text(list, 0, R.id.message));
        assertEquals("Sent", text(list, 0, R.id.status));
    }

    @Test
    public void incomingListsAPageAndSearches() throws Exception {
        MainRootActivity activity = openReports();
        ListView list = (ListView) activity.findViewById(R.id.lvIncoming);

        assertEquals(3, list.getCount());
        assertEquals("Thanks, on my way", text(list, 0, R.id.message));
        assertEquals("To: +61422222222", text(list, 0, R.id.destination));

        search(list, "61411111111");
        assertEquals(2, list.getCount());
        assertEquals("See you there", text(list, 0, R.id.message));
    }

    @Test
    public void theBottomLoadsTheNextPageUntilNoneIsLeftAndTheTopRefreshes() throws Exception {
        MainRootActivity activity = openReports();
        ListView list = (ListView) activity.findViewById(R.id.lvOutgoing);

        restAt(list, 19);
        assertEquals(20, list.getCount());
        assertEquals("Message 20", first(list));

        restAt(list, 0);
        assertEquals("Message 0", first(list));

        // The refresh leaves paging at offset 21, so the next page starts at 41, the last message.
        restAt(list, 19);
        assertEquals("Your order is ready for pickup", first(list));
        restAt(list, 0);
        restAt(list, 19);
        assertEquals("no more data", ((TextView) list.findViewById(R.id.loading)).getText().toString());
    }

    /** Leaves the list at rest with the given row visible, as a scroll that stops there. */
    private void restAt(ListView list, int position) {
        list.setSelection(position);
        app.settle();
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        app.settle();
    }

    private void search(ListView list, String text) {
        ((EditText) ((android.view.View) list.getParent()).findViewById(R.id.search_form)).setText(text);
        ((android.view.View) list.getParent()).findViewById(R.id.btnSearch).performClick();
        app.settle();
    }

    private static String first(ListView list) {
        return ((SMSMessageTrafficSingleInfo) list.getItemAtPosition(list.getHeaderViewsCount())).getMessage();
    }

    private static TextView status(ListView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.status);
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }
}
