package com.fenlerix.dikdik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.fenlerix.dikdik.activity.MainRootActivity;
import com.fenlerix.dikdik.fragment.DashboardFragment;
import com.fenlerix.dikdik.fragment.LoginFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_root) instanceof LoginFragment);
        assertTrue(activity.findViewById(R.id.btn_login).isShown());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
    }
}
