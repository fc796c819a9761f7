/*
 * Checks the outgoing and incoming report lists of the main activity against an account seeded
 * with 41 outgoing and 4 incoming messages. openReports builds that account, logs in and opens the
 * reports screen. The tests then read ListView rows by id and search through the edit field and
 * button beside each list. Paging is driven by stopping a scroll at a row through the list's own
 * OnScrollListener. restAt lets the work a stop starts finish, stopAt leaves it running. The row
 * helpers read either visible children or adapter items, allowing for header rows.
 */
package com.fenlerix.dikdik;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlerix.dikdik.activity.MainRootActivity;
import com.fenlerix.dikdik.entity.SMSMessageTrafficSingleInfo;
import com.fenlerix.dikdik.tool.Constants;
import com.fenlerix.dikdik.tool.Utils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The outgoing and incoming reports (job 4). */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Assigned in openReports and closed in tearDown.
     */
    private AppRun app;

    @After
    public void tearDown() {
        app.close();
    }

    /** An account with 40 outgoing messages, the newest first, and 3 incoming ones. */
    private MainRootActivity openReports() throws Exception {
        JsonObject account = AppRun.account();
        // Message i is i minutes old, so Message 0 is the newest. Even i is delivered and odd i
        // undelivered, which gives alternating status colours. The numbers run from 61400000010
        // for i 0 to 61400000049 for i 39.
        for (int i = 0; i < 40; i++) {
            AppRun.message(account, "outgoing", AppRun.minutesAgo(i), "614000000" + (10 + i), "Message " + i, i % 2 == 0 ? "delivered" : "undelivered");
        }
        // Older than all 40 others, so it is the 41st outgoing item, and only the third page
        // reaches it.
        AppRun.message(account, "outgoing", AppRun.minutesAgo(50), "61433333333", "Your order is ready for pickup", "sent");
        AppRun.message(account, "incoming", AppRun.minutesAgo(1), "61422222222", "Thanks, on my way", null);
        AppRun.message(account, "incoming", AppRun.minutesAgo(2), "61411111111", "See you there", null);
        AppRun.message(account, "incoming", AppRun.minutesAgo(3), "61411111111", "Is the order ready?", null);
        AppRun.message(account, "incoming", AppRun.minutesAgo(4), "61444444444", "R&D meeting moved", null);
        app = new AppRun(account);
        MainRootActivity activity = app.startAndLogin(AppRun.PASSWORD);
        app.openDrawerItem(activity, R.id.nav_report);
        return activity;
    }

    @Test
    public void outgoingListsAPageWithColouredStatusExpandsOnTapAndSearches() throws Exception {
        MainRootActivity activity = openReports();
        ListView list = (ListView) activity.findViewById(R.id.lvOutgoing);

        // Only the first page, 20 rows, is loaded at the start.
        assertEquals(20, list.getCount());
        // A two-digit day, a three-letter month and a four-digit year, then two spaces, a bar, two
        // spaces and hours:minutes.
        assertTrue(text(list, 0, R.id.dateTime).matches("\\d\\d [A-Z][a-z]{2} \\d{4}  \\|  \\d\\d:\\d\\d"));
        // The stored number 61400000010 is shown after "To: " with a leading plus.
        assertEquals("To: +61400000010", text(list, 0, R.id.destination));
        assertEquals("Message 0", text(list, 0, R.id.message));
        assertEquals("Delivered", text(list, 0, R.id.status));
        assertEquals(ContextCompat.getColor(activity, R.color.colorDelivered), status(list, 0).getCurrentTextColor());
        assertEquals("Undelivered", text(list, 1, R.id.status));
        assertEquals(ContextCompat.getColor(activity, R.color.colorFail), status(list, 1).getCurrentTextColor());

        TextView message = (TextView) list.getChildAt(0).findViewById(R.id.message);
        // The first tap expands the message to unlimited lines; the second collapses it back to
        // one.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Integer.MAX_VALUE, message.getMaxLines());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(1, message.getMaxLines());

        // While a refresh shows the loading row on top, a tap still expands the tapped message,
        // and a tap on the loading row does nothing.
        stopAt(list, 0);
        // Only the queued main-looper work runs, not settle, so the refresh is still going and its
        // loading row sits as a header at position 0.
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getHeaderViewsCount());
        // With the header at position 0, position 1 is the first message, and only that message is
        // marked clicked.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(((SMSMessageTrafficSingleInfo) list.getItemAtPosition(1)).getClicked());
        assertFalse(((SMSMessageTrafficSingleInfo) list.getItemAtPosition(2)).getClicked());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Lets the refresh finish before the search.
        app.settle();

        // The query "pick up" still finds "pickup", so the search does not need an exact substring
        // match.
        search(list, "pick up");
        assertEquals(1, list.getCount());
        assertEquals("Your order is ready for pickup", text(list, 0, R.id.message));
        assertEquals("Sent", text(list, 0, R.id.status));
    }

    @Test
    public void aReportThatFailsAfterLogoutIsStillToasted() throws Exception {
        MainRootActivity activity = openReports();
        ListView list = (ListView) activity.findViewById(R.id.lvOutgoing);
        // Replaces the stored log secret so that the search request which follows is expected to
        // fail.
        Utils.saveToSharedPreferences(Constants.REST_LOG_SECRET, "not-the-secret");
        ((EditText) ((View) list.getParent()).findViewById(R.id.search_form)).setText("order");
        ((View) list.getParent()).findViewById(R.id.btnSearch).performClick();

        // Logout runs before the failed search is handled, and the failure toast is still expected
        // afterwards.
        app.openDrawerItem(activity, R.id.nav_logout);

        assertEquals("Unable to retrieve reports. Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void incomingListsAPageSearchesAndRefreshes() throws Exception {
        MainRootActivity activity = openReports();
        ListView list = (ListView) activity.findViewById(R.id.lvIncoming);

        // The four incoming messages fit on one page.
        assertEquals(4, list.getCount());
        assertEquals("Thanks, on my way", text(list, 0, R.id.message));
        assertEquals("To: +61422222222", text(list, 0, R.id.destination));
        // A row that showed an outgoing status shows none for a message without one.
        ListView outgoing = (ListView) activity.findViewById(R.id.lvOutgoing);
        // Binds incoming row 0 into a view recycled from the outgoing list, whose status text was
        // set, to check that the adapter clears it.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, outgoing.getChildAt(0), list);
        assertEquals("", ((TextView) row.findViewById(R.id.status)).getText().toString());

        // A number search matches the two messages from 61411111111, newest first.
        search(list, "61411111111");
        assertEquals(2, list.getCount());
        assertEquals("See you there", text(list, 0, R.id.message));
        // A query containing & still matches its one message.
        search(list, "R&D");
        assertEquals(1, list.getCount());
        assertEquals("R&D meeting moved", text(list, 0, R.id.message));

        // The whole list fits, so one stop at its top finds no more data below and refreshes it,
        // without the search. Its one loading row shows in one place only.
        stopAt(list, 0);
        // Exactly one loading row is added, as a header or as a footer but not both.
        assertEquals(1, list.getHeaderViewsCount() + list.getFooterViewsCount());
        app.settle();
        assertEquals("", ((EditText) ((View) list.getParent()).findViewById(R.id.search_form)).getText().toString());
        assertEquals(4, list.getCount());

        // A refresh that cannot reach the server takes its loading row away again.
        app.stopServer();
        restAt(list, 0);
        // Neither a header nor a footer is left once the failed refresh is handled.
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void theBottomAddsTheNextPageUntilNoneIsLeftAndTheTopRefreshesFromTheFirst() throws Exception {
        MainRootActivity activity = openReports();
        ListView list = (ListView) activity.findViewById(R.id.lvOutgoing);

        // Resting on row 19, the last row of page one, loads page two, giving 40 rows.
        restAt(list, 19);
        assertEquals(40, list.getCount());
        assertEquals("Message 0", item(list, 0));
        assertEquals("Message 20", item(list, 20));
        // Row 39 loads the third page, which holds only the 41st message, at index 40.
        restAt(list, 39);
        assertEquals("Your order is ready for pickup", item(list, 40));

        // The refresh shows the first page again, and paging goes on from there.
        restAt(list, 0);
        // The refresh replaces the list with page one alone, so the count drops from 41 to 20.
        assertEquals(20, list.getCount());
        restAt(list, 19);
        assertEquals("Message 20", item(list, 20));
        restAt(list, 39);
        // Resting past the last item finds no further page, and the loading row then reads "no
        // more data".
        restAt(list, 40);
        assertEquals("no more data", ((TextView) list.findViewById(R.id.loading)).getText().toString());
    }

    /** Leaves the list at rest with the given row visible, as a scroll that stops there. */
    private void restAt(ListView list, int position) {
        stopAt(list, position);
        app.settle();
    }

    /** Stops a scroll at the given row; what the stop starts is left running. */
    private void stopAt(ListView list, int position) {
        // setSelection moves the list; settle lets the layout and any scroll callbacks run before
        // the stop is delivered.
        list.setSelection(position);
        app.settle();
        // The listener is read from the AbsListView field so that SCROLL_STATE_IDLE can be
        // delivered directly; no real fling takes place.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Types into the field and presses the button found in the list's parent, then settles so the
     * list shows the results.
     */
    private void search(ListView list, String text) {
        ((EditText) ((View) list.getParent()).findViewById(R.id.search_form)).setText(text);
        ((View) list.getParent()).findViewById(R.id.btnSearch).performClick();
        app.settle();
    }

    private static String item(ListView list, int index) {
        // Adds the header count, so index 0 is the first message whether or not a loading row is
        // shown.
        return ((SMSMessageTrafficSingleInfo) list.getItemAtPosition(list.getHeaderViewsCount() + index)).getMessage();
    }

    /**
     * row is a child index, not an adapter position, so it matches the position only while the
     * list is at its top.
     */
    private static TextView status(ListView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.status);
    }

    private static String text(ListView list, int row, int id) {
        // Turns an adapter position into a child index by subtracting the first visible position,
        // so the row must be on screen.
        return ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
    }
}
