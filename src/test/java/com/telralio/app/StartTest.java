/*
 * Robolectric tests of activity_splash. With a registered user saved, the splash sets loginState
 * to "T", queues activity_main and finishes, and the profile tab then shows the user's name. With
 * the server stopped it shows its disconnect view, and the reload button retries and carries on to
 * activity_main. setUp starts the server and clears loginState and MainFragment.currentFragment,
 * which are static and would otherwise carry over from earlier tests.
 */
package com.telralio.app;

import static com.telralio.app.TestSupport.idle;
import static com.telralio.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.fragments.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Job 1: the splash logs in with the saved user, or shows the disconnect view when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        AppSession.loginState = "";
        MainFragment.currentFragment = null;
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void splashWithSavedUserOpensMainLoggedIn() throws Exception {
        // A fresh phone is registered and its login saved before the splash starts, so the splash
        // finds a saved user to log in with.
        String phone = TestSupport.newPhone();
        TestSupport.saveLogin(phone, TestSupport.register(phone, "secret1"));

        activity_splash splash = TestSupport.launch(activity_splash.class, null);
        waitFor(() -> "T".equals(AppSession.loginState));
        // The 1600 ms idle runs past the splash's delay, after which activity_main has been queued
        // and the splash is finishing.
        idle(1600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(activity_main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // activity_main is launched with the splash's own intent, and the account tab then shows
        // profileFragment instead of the login form.
        activity_main main = TestSupport.launch(activity_main.class, next);
        activity_main.bottomNav.setSelectedItemId(R.id.frag1);
        idle(100);
        assertTrue(MainFragment.profileFragment.isVisible());
        TextView name = MainFragment.profileFragment.getView().findViewById(R.id.TxtName_FrgProfile);
        assertEquals("کاربر آزمون", name.getText().toString());
    }

    @Test
    public void splashWithServerDownShowsDisconnectAndReloads() throws Exception {
        // The server is stopped before the splash starts, so its first request fails and the main
        // layout is swapped for the disconnect view.
        StubServer.stop();
        activity_splash splash = TestSupport.launch(activity_splash.class, null);
        View disconnect = splash.findViewById(R.id.LinDisconnect_ActSplash);
        waitFor(() -> disconnect.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.LinMain_ActSplash).getVisibility());

        TestSupport.startServer();
        splash.findViewById(R.id.LinRload_ActSplash).performClick();
        // The reload click hides the disconnect view at once, before the new reply arrives.
        assertEquals(View.GONE, disconnect.getVisibility());
        // No user is saved in this test, so the retry ends with loginState "F" and still queues
        // activity_main.
        waitFor(() -> "F".equals(AppSession.loginState));
        idle(1600);
        assertEquals(activity_main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
