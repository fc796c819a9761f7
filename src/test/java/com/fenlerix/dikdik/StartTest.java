/*
 * Checks under Robolectric which screen MainRootActivity opens on. With no login it shows
 * LoginFragment with the login button shown, the action bar hidden and the fab GONE. After a
 * login, a later start shows DashboardFragment with the user's name and a visible bar, and a start
 * whose intent carries a sent-message bundle shows ReportsMainFragment. Each test gets its own
 * AppRun from setUp, and tearDown closes it.
 */
package com.fenlerix.dikdik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlerix.dikdik.activity.MainRootActivity;
import com.fenlerix.dikdik.fragment.DashboardFragment;
import com.fenlerix.dikdik.fragment.LoginFragment;
import com.fenlerix.dikdik.fragment.ReportsMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppRun app;

    @Before
    public void setUp() throws Exception {
        app = new AppRun(AppRun.account());
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void loggedOutStartShowsTheLoginScreenWithoutBarOrSendButton() {
        MainRootActivity activity = app.start();

        assertTrue(AppRun.screen(activity) instanceof LoginFragment);
        assertTrue(activity.findViewById(R.id.btn_login).isShown());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void loggedInStartShowsTheDashboardOrAfterASendTheReports() {
        // This test expects the login done on this first start to carry over, so that the next
        // app.start() opens as logged in.
        app.startAndLogin(AppRun.PASSWORD);

        MainRootActivity later = app.start();
        assertTrue(AppRun.screen(later) instanceof DashboardFragment);
        assertEquals("Ann Example", ((TextView) later.findViewById(R.id.navUserName)).getText().toString());
        assertTrue(later.getSupportActionBar().isShowing());

        // The test expects a Bundle stored under the "BUNDLE" extra, whose "MESSAGE_SENT" entry is
        // "SENT", to route the start to ReportsMainFragment instead of the dashboard.
        Bundle sent = new Bundle();
        sent.putString("MESSAGE_SENT", "SENT");
        MainRootActivity afterSend = app.start(new Intent(RuntimeEnvironment.getApplication(), MainRootActivity.class).putExtra("BUNDLE", sent));
        assertTrue(AppRun.screen(afterSend) instanceof ReportsMainFragment);
    }
}
