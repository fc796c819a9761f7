/*
 * Exercises the send screen, SendToNumberActivity, opened from the main activity's floating button
 * after login. setUp fills a test contacts provider with two device contacts, one of them with two
 * numbers. account(balance) adds a verified sender number, a dedicated sender number and a group
 * of two members. Recipients are typed into the completion view, tapped from the device-contact or
 * group rows, or both. sendAndReadOutgoing presses send, starts the activity the send screen
 * launched and collects every destination in its outgoing list. sendAndToast returns the toast
 * that a refused send shows. app.settle follows each action so background work finishes before the
 * assertions.
 */
package com.fenlerix.dikdik;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlerix.dikdik.activity.MainRootActivity;
import com.fenlerix.dikdik.activity.SendToNumberActivity;
import com.fenlerix.dikdik.entity.SMSMessageTrafficSingleInfo;
import com.fenlerix.dikdik.tool.Constants;
import com.fenlerix.dikdik.tool.Utils;
import com.fenlerix.dikdik.view.ContactCompletionView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import standin.ContactsProvider;

/** Sending a message (job 5). */
@RunWith(RobolectricTestRunner.class)
public class SendTest {
    /**
     * Created by each test after setUp has filled the contacts; closed in tearDown.
     */
    private AppRun app;

    @Before
    public void setUp() {
        // Registers the provider under the contacts authority so the send screen's contact queries
        // reach it. The first item of each pair is a ContactsContract phone type, with 2 being
        // mobile, as the "Mobile:" label shows later. Émile has two numbers, so the device list
        // shows three rows.
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.addContact("Bob Jones", new String[]{"2", "0412 345 678"});
        contacts.addContact("Émile Durand", new String[]{"1", "03 9876 5432"}, new String[]{"2", "0423 456 789"});
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** The account with a verified and a dedicated number and the group Staff of two. */
    private static JsonObject account(double balance) {
        JsonObject account = AppRun.account();
        // The tests vary the balance: 10 lets a send through, while 1 leads to the server's
        // refusal for funds.
        account.addProperty("balance", balance);
        JsonArray verified = new JsonArray();
        verified.add("+61412000111");
        account.add("verifiedNumbers", verified);
        JsonArray dedicated = new JsonArray();
        // Stored without a plus, and listed that way among the sender choices.
        dedicated.add("61400000222");
        account.add("dedicatedNumbers", dedicated);
        JsonObject group = new JsonObject();
        group.addProperty("id", 7);
        group.addProperty("name", "Staff");
        JsonArray members = new JsonArray();
        members.add("+61411111111");
        members.add("+61422222222");
        // These two numbers are what the group adds to the destinations.
        group.add("contacts", members);
        JsonArray groups = new JsonArray();
        groups.add(group);
        account.add("groups", groups);
        return account;
    }

    /** Logs in and opens the send screen from the floating button. */
    private SendToNumberActivity openSend(double balance, boolean contactsGranted) throws Exception {
        if (contactsGranted) {
            // Granted before the app starts, so the contacts button opens the list instead of
            // asking for the permission.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        app = new AppRun(account(balance));
        return app.openSend(app.startAndLogin(AppRun.PASSWORD));
    }

    @Test
    public void aTypedNumberADeviceContactAndAGroupsMembersAllReceiveTheMessage() throws Exception {
        SendToNumberActivity send = openSend(10, true);
        Spinner from = (Spinner) send.findViewById(R.id.fromNoSpinner);
        // Two fixed choices come first, then the verified number and then the dedicated number.
        assertEquals(4, from.getAdapter().getCount());
        assertEquals("Use shared numbers", from.getAdapter().getItem(0));
        assertEquals("A custom word", from.getAdapter().getItem(1));
        assertEquals("+61412000111", from.getAdapter().getItem(2));
        assertEquals("61400000222", from.getAdapter().getItem(3));

        type(send, "0498 765 432");
        openContacts(send);
        assertEquals(View.VISIBLE, send.findViewById(R.id.contactsLayout).getVisibility());
        // Adds Bob Jones, the first device-contact row.
        tapRow((ListView) send.findViewById(android.R.id.list), 0);
        ((TabLayout) send.findViewById(R.id.tab_layout)).getTabAt(1).select();
        app.settle();
        tapRow((ListView) send.findViewById(R.id.listmxt), 0);
        // The typed number, Bob and the group give three objects; the group is one object here but
        // adds two destinations.
        assertEquals(3, ((ContactCompletionView) send.findViewById(R.id.searchView)).getObjects().size());
        send.findViewById(R.id.AddContacBtn).performClick();

        // Destinations come back without a plus. The typed 0498 765 432 becomes 61498765432 for
        // the account's country.
        assertEquals(Set.of("61498765432", "61412345678", "61411111111", "61422222222"), sendAndReadOutgoing(send, "Hello team"));
    }

    @Test
    public void aGroupTakenOffAfterATryNoLongerReceivesTheMessage() throws Exception {
        SendToNumberActivity send = openSend(10, true);
        openContacts(send);
        ((TabLayout) send.findViewById(R.id.tab_layout)).getTabAt(1).select();
        app.settle();
        ListView groups = (ListView) send.findViewById(R.id.listmxt);
        // Selects the group; a second tap on the same row below removes it again.
        tapRow(groups, 0);
        // The try fetches the group's members before it finds no message.
        assertEquals("Please enter a message", sendAndToast(send));
        tapRow(groups, 0);
        type(send, "0498 765 432");

        // Only the typed number receives the message, so the members fetched during the failed try
        // were not kept.
        assertEquals(Set.of("61498765432"), sendAndReadOutgoing(send, "Hello"));
    }

    @Test
    public void groupsThatFailToLoadAfterTheScreenClosedAreStillToasted() throws Exception {
        app = new AppRun(account(10));
        MainRootActivity main = app.startAndLogin(AppRun.PASSWORD);
        // Replaces the stored log secret so that the group request is expected to fail.
        Utils.saveToSharedPreferences(Constants.REST_LOG_SECRET, "not-the-secret");
        main.findViewById(R.id.fab).performClick();

        // Starts the send activity from the intent the floating button fired.
        ActivityController<SendToNumberActivity> send = Robolectric.buildActivity(SendToNumberActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        send.get().findViewById(R.id.AddContacBtn).performClick();
        // Runs only the click's immediate work, so the group load is still pending when the
        // activity is destroyed.
        shadowOf(getMainLooper()).idle();
        send.pause().stop().destroy();
        // The failed load completes after destroy, and its toast must still appear.
        app.settle();

        assertTrue(ShadowToast.showedToast("Unable to retrieve mxt contacts. Please try again"));
    }

    @Test
    public void theFormChecksEachRuleBeforeSending() throws Exception {
        SendToNumberActivity send = openSend(10, true);
        EditText message = (EditText) send.findViewById(R.id.sendToNumbersMessage);

        // Two digits fail the number check as soon as the comma ends the token.
        type(send, "12");
        assertEquals("Please enter valid International Number. Invalid number:12", ShadowToast.getTextOfLatestToast());
        ((ContactCompletionView) send.findViewById(R.id.searchView)).clear();
        // Lets the clearing finish before the message is set.
        app.settle();
        message.setText("Hello");
        // A message with no recipient is refused first.
        assertEquals("Please enter a number or choose contacts", sendAndToast(send));

        type(send, "0498765432");
        message.setText("");
        assertEquals("Please enter a message", sendAndToast(send));

        // A URL in the text blocks the send.
        message.setText("See www.example.com/offer");
        assertEquals("You are sending a message that contains a URL, reach out via the Support page to enable this feature.", sendAndToast(send));

        ((Spinner) send.findViewById(R.id.fromNoSpinner)).setSelection(1);
        // Choice 1 is the custom-word sender, and picking it shows the field for the word.
        app.settle();
        assertEquals(View.VISIBLE, send.findViewById(R.id.customwordLayout).getVisibility());
        // This text contains a dot but passes the URL check, so the refusal that follows concerns
        // only the missing word.
        message.setText("Doors open 9.am");
        assertEquals("Please enter custom word to send message  ", sendAndToast(send));

        ((EditText) send.findViewById(R.id.customword)).setText("ACME");
        // With every rule met, the send goes through and the screen finishes.
        sendAndToast(send);
        assertTrue(send.isFinishing());
    }

    @Test
    public void theServersRefusalsAreShown() throws Exception {
        SendToNumberActivity send = openSend(1, true);
        EditText message = (EditText) send.findViewById(R.id.sendToNumbersMessage);
        type(send, "0498765432");

        // Text made only of spaces gets past the local empty check and is refused with the
        // server's wording.
        message.setText("   ");
        assertEquals("A message needs some text.", sendAndToast(send));

        // A fresh number and real text; with a balance of 1 the refusal is for funds.
        type(send, "0498765433");
        message.setText("Hello");
        assertEquals(" Insufficient balance to send credits. Please topup via MXT.", sendAndToast(send));
    }

    @Test
    public void deviceContactsShowLetterHeadersToggleOnTapJumpByLetterAndEachTabLogsItsEvent() throws Exception {
        SendToNumberActivity send = openSend(10, true);
        openContacts(send);
        ListView list = (ListView) send.findViewById(android.R.id.list);

        assertEquals(3, list.getCount());
        // The photo placeholder is painted transparent.
        assertEquals(Color.TRANSPARENT, ((ShapeDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.photo)).getDrawable()).getPaint().getColor());
        // Headers mark each new initial. Émile files under E, and his second number shares that
        // header, so the third row hides its own.
        assertEquals("B", header(list, 0).getText().toString());
        assertEquals("E", header(list, 1).getText().toString());
        assertEquals(View.GONE, header(list, 2).getVisibility());
        assertEquals("Mobile: 0423 456 789", ((TextView) list.getChildAt(2).findViewById(R.id.number)).getText().toString());
        ContactCompletionView recipients = (ContactCompletionView) send.findViewById(R.id.searchView);
        // A tap adds the contact as a recipient token; tapping the same row again removes it.
        tapRow(list, 2);
        assertEquals("Émile Durand", recipients.getObjects().get(0).getName());
        tapRow(list, 2);
        assertEquals(0, recipients.getObjects().size());

        View index = send.findViewById(R.id.right_letter);
        // The index strip is split into 26 equal letter slots; 4.5 slots down is the middle of the
        // fifth slot, E.
        float letterE = index.getHeight() * 4.5f / 26;
        index.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, letterE, 0));
        TextView shown = (TextView) send.findViewById(R.id.tv_mid_letter);
        assertEquals("E", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
        // The list jumps to the first E row, position 1.
        assertEquals(1, list.getSelectedItemPosition());
        index.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, letterE, 0));
        // Lifting the finger hides the large letter again.
        assertEquals(View.INVISIBLE, shown.getVisibility());

        TabLayout tabs = (TabLayout) send.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        // Each tab logs its own event when selected.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("MXT_Contacts_Tapped"));
        tabs.getTabAt(0).select();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("Phone_Contacts_Tapped"));
    }

    @Test
    public void withoutThePermissionContactsAreAskedForAndARefusalIsToasted() throws Exception {
        SendToNumberActivity send = openSend(10, false);
        openContacts(send);
        ShadowActivity.PermissionsRequest request = shadowOf(send).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);

        // Answers the permission request with a denial.
        send.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Until you grant the permission, we can not display the names", ShadowToast.getTextOfLatestToast());
    }

    /** Types a number into the recipients field and ends it with the split character. */
    private void type(SendToNumberActivity send, String number) {
        ContactCompletionView recipients = (ContactCompletionView) send.findViewById(R.id.searchView);
        // The comma is the split character that turns the typed text into a token.
        recipients.append(number);
        recipients.append(",");
        app.settle();
    }

    /** Taps the contacts button, whatever has the focus. */
    private void openContacts(SendToNumberActivity send) {
        send.findViewById(R.id.AddContacBtn).performClick();
        app.settle();
    }

    private void tapRow(ListView list, int row) {
        // Passes the row index as both the position and the id.
        list.performItemClick(list.getChildAt(row), row, row);
        app.settle();
    }

    /** Sends the message and reads, from the reports it returns to, where it went. */
    private Set<String> sendAndReadOutgoing(SendToNumberActivity send, String text) {
        ((EditText) send.findViewById(R.id.sendToNumbersMessage)).setText(text);
        send.findViewById(R.id.sendImgBtn).performClick();
        app.settle();
        assertTrue(send.isFinishing());
        // Starts the activity the send screen launched and reads the outgoing list that activity
        // loads.
        MainRootActivity reports = app.start(shadowOf(send).getNextStartedActivity());
        ListView outgoing = (ListView) reports.findViewById(R.id.lvOutgoing);
        Set<String> destinations = new HashSet<>();
        for (int row = 0; row < outgoing.getCount(); row++) {
            SMSMessageTrafficSingleInfo sent = (SMSMessageTrafficSingleInfo) outgoing.getItemAtPosition(row);
            destinations.add(sent.getDestination());
            // Every outgoing row must carry this text, so the list holds only this send's
            // messages.
            assertEquals(text, sent.getMessage());
        }
        return destinations;
    }

    private String sendAndToast(SendToNumberActivity send) {
        // Reset so that a send showing no toast returns null rather than an older toast.
        ShadowToast.reset();
        send.findViewById(R.id.sendImgBtn).performClick();
        app.settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static TextView header(ListView list, int row) {
        // The letter header of each row is its tv_name view.
        return (TextView) list.getChildAt(row).findViewById(R.id.tv_name);
    }
}
