/*
 * Robolectric tests that drive the app through its screens against the local API server, seeded
 * with the standard account. The first test sends one message and opens the screen that the send
 * starts. It then checks that the balance changes only after a tap on the card, and that a refresh
 * with a wrong stored secret shows an error toast and keeps the old figure. The second test checks
 * the e-mail intent behind the support link and the toast shown when no app can handle that
 * intent.
 */
package com.fenlerix.dikdik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenlerix.dikdik.activity.MainRootActivity;
import com.fenlerix.dikdik.activity.SendToNumberActivity;
import com.fenlerix.dikdik.tool.Constants;
import com.fenlerix.dikdik.tool.Utils;
import com.fenlerix.dikdik.view.ContactCompletionView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The balance refresh and the support page (jobs 6 and 7). */
@RunWith(RobolectricTestRunner.class)
public class BalanceSupportTest {
    /**
     * Each test sets this field; tearDown stops its server and its executor after every test.
     */
    private AppRun app;

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void aTapOnTheBalanceShowsWhatASendLeftAndAFailedRequestIsToasted() throws Exception {
        app = new AppRun(AppRun.account());
        MainRootActivity main = app.startAndLogin(AppRun.PASSWORD);
        // The seeded AUD currency shows as AU$, and the balance of 10.0 is formatted with two
        // decimals as 10.00.
        assertEquals("AU$", AppRun.text(main, R.id.toolbarCurrency));
        assertEquals("10.00", AppRun.text(main, R.id.toolbarBalance));

        SendToNumberActivity send = app.openSend(main);
        ContactCompletionView recipients = (ContactCompletionView) send.findViewById(R.id.searchView);
        // Typing the number and then a comma ends the token, which defaultObject turns into a chip
        // whose name and number are both the typed text.
        recipients.append("0498765432");
        recipients.append(",");
        ((EditText) send.findViewById(R.id.sendToNumbersMessage)).setText("Hello");
        send.findViewById(R.id.sendImgBtn).performClick();
        app.settle();
        // The send hands off to a new MainRootActivity; starting it from that intent shows a
        // balance still at the pre-send 10.00 until something refreshes it.
        MainRootActivity reports = app.start(shadowOf(send).getNextStartedActivity());
        assertEquals("10.00", AppRun.text(reports, R.id.toolbarBalance));

        // Tapping the card requests the balance again; after the single message it reads 9.00 in
        // both the toolbar and navBalance.
        reports.findViewById(R.id.card).performClick();
        app.settle();
        assertEquals("9.00", AppRun.text(reports, R.id.toolbarBalance));
        assertEquals("9.00", AppRun.text(reports, R.id.navBalance));

        // Overwrites the stored REST secret so that the next balance request is refused; the
        // failure must leave the last shown value untouched.
        Utils.saveToSharedPreferences(Constants.REST_LOG_SECRET, "not-the-secret");
        reports.findViewById(R.id.toolbarBalance).performClick();
        app.settle();
        assertEquals("Unable to update. Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("9.00", AppRun.text(reports, R.id.toolbarBalance));
    }

    @Test
    public void theSupportLinkWritesAnEmailWithTheDeviceReportOrSaysNoAppTakesIt() throws Exception {
        app = new AppRun(AppRun.account());
        MainRootActivity main = app.startAndLogin(AppRun.PASSWORD);
        app.openDrawerItem(main, R.id.nav_support);

        main.findViewById(R.id.emailLink).performClick();
        // Robolectric records the intent that the click starts instead of launching anything.
        Intent email = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{main.getString(R.string.support_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.support_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Device information report:"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Email: " + AppRun.EMAIL));

        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // and the screen answers that with the error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.emailLink).performClick();
        assertEquals(main.getString(R.string.send_email_error_msg), ShadowToast.getTextOfLatestToast());
    }
}
