/*
 * Drives the main activity under Robolectric through login, its refusals, logout, drawer
 * navigation and Back, each time against a run built from a JSON account. Each test builds its own
 * AppRun from AppRun.account(), edited where needed, then starts the activity and usually logs in
 * with AppRun.PASSWORD. The field app holds that run so tearDown can close it. Assertions read the
 * fragment shown, the header views, toasts, Robolectric's log for the FirebaseAnalytics tag and
 * the login state kept by Utils.
 */
package com.fenlerix.dikdik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;

import com.fenlerix.dikdik.activity.MainRootActivity;
import com.fenlerix.dikdik.activity.SendToNumberActivity;
import com.fenlerix.dikdik.fragment.DashboardFragment;
import com.fenlerix.dikdik.fragment.LoginFragment;
import com.fenlerix.dikdik.fragment.ReportsMainFragment;
import com.fenlerix.dikdik.fragment.SupportFragment;
import com.fenlerix.dikdik.tool.Utils;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Log in, log out, the drawer and Back (jobs 2, 8 and 9). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Assigned at the start of each test and closed in tearDown, so every run is closed even when
     * an assertion fails.
     */
    private AppRun app;

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void loginStoresThePrepaidAccountFillsTheHeaderAndOpensTheDashboard() throws Exception {
        app = new AppRun(AppRun.account());
        MainRootActivity activity = app.startAndLogin(AppRun.PASSWORD);

        assertTrue(AppRun.screen(activity) instanceof DashboardFragment);
        // The email and rest key must match the default account, so Utils has to have saved what
        // the login returned.
        assertEquals(AppRun.EMAIL, Utils.getUserEmail());
        assertEquals("key-ann", Utils.getUserRestKey());
        assertEquals("Ann Example", AppRun.text(activity, R.id.navUserName));
        assertEquals(AppRun.EMAIL, AppRun.text(activity, R.id.navUserEmail));
        // A prepaid account shows its currency and balance in both the drawer header and the
        // toolbar; the next test covers every other payment type.
        assertEquals("AU$", AppRun.text(activity, R.id.navCurrency));
        assertEquals("10.00", AppRun.text(activity, R.id.navBalance));
        assertEquals("10.00", AppRun.text(activity, R.id.toolbarBalance));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void otherPaymentTypesHideCurrencyBalanceAndCard() throws Exception {
        JsonObject account = AppRun.account();
        // Any payment type other than the default one takes the branch that hides the money
        // figures; POST is enough for that.
        account.addProperty("paymentType", "POST");
        app = new AppRun(account);
        MainRootActivity activity = app.startAndLogin(AppRun.PASSWORD);

        assertTrue(AppRun.screen(activity) instanceof DashboardFragment);
        assertEquals("Ann Example", AppRun.text(activity, R.id.navUserName));
        // INVISIBLE rather than GONE is expected, so these views keep their space in the layout.
        for (int id : new int[]{R.id.card, R.id.navCurrency, R.id.navBalance, R.id.navBalanceLabel, R.id.toolbarBalance, R.id.toolbarCurrency}) {
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void badInputShowsFieldErrorsAndSendsNothingAndAWrongPasswordIsRefused() throws Exception {
        app = new AppRun(AppRun.account());
        MainRootActivity activity = app.start();
        EditText email = (EditText) activity.findViewById(R.id.input_email);
        EditText password = (EditText) activity.findViewById(R.id.input_password);

        // An address with nothing after the @ and an empty password make both field checks fail
        // with one click.
        email.setText("ann@");
        activity.findViewById(R.id.btn_login).performClick();
        // Refused before any request: the button is enabled again at once.
        assertEquals("Please enter a valid email address", String.valueOf(email.getError()));
        assertEquals("please enter your Password", String.valueOf(password.getError()));
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());

        // Cleared so that the latest toast read below can only come from the wrong-password try.
        ShadowToast.reset();
        app.login(activity, AppRun.EMAIL, "wrong");
        // The email error is gone because a well-formed address passed the check; the refusal
        // arrives afterwards, as a toast.
        assertNull(email.getError());
        assertEquals("Login failed,Please try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
        assertTrue(AppRun.screen(activity) instanceof LoginFragment);
        assertFalse(Utils.isLoggedIn());
    }

    @Test
    public void aLoginStillRunningWhenTheScreenIsRecreatedEndsWithItsView() throws Exception {
        app = new AppRun(AppRun.account());
        MainRootActivity activity = app.start();
        ((EditText) activity.findViewById(R.id.input_email)).setText(AppRun.EMAIL);
        ((EditText) activity.findViewById(R.id.input_password)).setText(AppRun.PASSWORD);
        // The login request is left running: nothing settles before recreate, so its result
        // arrives after the first view is gone.
        activity.findViewById(R.id.btn_login).performClick();

        activity.recreate();
        // Lets the pending login finish. It must end with the old view, so nobody is logged in and
        // its progress dialog is no longer showing.
        app.settle();

        assertFalse(Utils.isLoggedIn());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutClearsTheAccountAndBackCannotReturn() throws Exception {
        app = new AppRun(AppRun.account());
        MainRootActivity activity = app.startAndLogin(AppRun.PASSWORD);
        // Moves off the dashboard first, so the back stack would have a screen to return to after
        // logout if it were kept.
        app.openDrawerItem(activity, R.id.nav_report);

        app.openDrawerItem(activity, R.id.nav_logout);

        assertFalse(Utils.isLoggedIn());
        assertTrue(AppRun.screen(activity) instanceof LoginFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        // With only the login screen left, Back finishes the activity instead of returning to the
        // reports.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensLogTheirEventsAndBackClosesTheDrawerFirst() throws Exception {
        app = new AppRun(AppRun.account());
        MainRootActivity activity = app.startAndLogin(AppRun.PASSWORD);

        app.openDrawerItem(activity, R.id.nav_report);
        assertTrue(AppRun.screen(activity) instanceof ReportsMainFragment);
        app.openDrawerItem(activity, R.id.nav_support);
        assertTrue(AppRun.screen(activity) instanceof SupportFragment);
        app.openDrawerItem(activity, R.id.nav_dashboard);
        assertTrue(AppRun.screen(activity) instanceof DashboardFragment);
        // Send message opens a separate activity rather than a fragment, so the check reads the
        // intent that was started.
        app.openDrawerItem(activity, R.id.nav_send_message);
        assertEquals(SendToNumberActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each event name is searched for in the whole log text for that tag, so neither order nor
        // count is checked. User_Login comes from the login in startAndLogin.
        String events = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        for (String event : new String[]{"User_Login", "Reports_Opened", "Support_Opened", "DashBoard_Opened"}) {
            assertTrue(event, events.contains(event));
        }

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Opened without animation, then the looper runs for a second so the drawer is settled
        // open before Back.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the closing slide
        shadowOf(getMainLooper()).idle();
        // The first Back only closed the drawer: the dashboard is still shown.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(AppRun.screen(activity) instanceof DashboardFragment);
        // The second Back pops the fragment back stack to the screen opened before the dashboard,
        // which is support.
        activity.onBackPressed();
        app.settle();
        assertTrue(AppRun.screen(activity) instanceof SupportFragment);
    }
}
