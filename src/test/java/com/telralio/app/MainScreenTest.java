/*
 * Robolectric tests of activity_main itself: bottom-bar switching between its static fragments,
 * fragment counts after the activity is recreated, and the first-run rules popup followed by the
 * home message popup. setUp starts the server, clears loginState and MainFragment.currentFragment,
 * and runs the splash until it sets loginState to "F", so AppSession holds the server's texts,
 * such as rulesText and msgId, before activity_main starts. The popup test depends on the
 * SharedPreferences file "MyMsg" keeping its values from one launch to the next within the test.
 */
package com.telralio.app;

import static com.telralio.app.TestSupport.idle;
import static com.telralio.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telralio.app.Utils.ApiUrls;
import com.telralio.app.Utils.AppSession;
import com.telralio.app.fragments.CoinListFragment;
import com.telralio.app.fragments.LoginFragment;
import com.telralio.app.fragments.MainFragment;
import com.telralio.app.fragments.PricesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the main screen's tabs, the first-run rules popup and the home message popup. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        AppSession.loginState = "";
        // currentFragment is static, so it is cleared to keep a fragment from an earlier test out
        // of this one.
        MainFragment.currentFragment = null;
        // The splash fills the server's texts, as at every start.
        TestSupport.launch(activity_splash.class, null);
        waitFor(() -> "F".equals(AppSession.loginState));
        // The splash opens the main screen after its delay; its intent is not left queued.
        idle(1600);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void tabsSwitchFragments() {
        activity_main main = TestSupport.launch(activity_main.class, null);
        idle(100);
        // The coins fragment is the tab shown when activity_main opens.
        assertTrue(activity_main.frag5 instanceof CoinListFragment);
        assertTrue(activity_main.frag5.isVisible());
        assertFalse(AppSession.body.contains(ApiUrls.secretKey));

        activity_main.bottomNav.setSelectedItemId(R.id.frag4);
        idle(100);
        assertTrue(activity_main.frag4 instanceof PricesFragment);
        assertTrue(activity_main.frag4.isVisible());
        assertFalse(activity_main.frag5.isVisible());

        activity_main.bottomNav.setSelectedItemId(R.id.frag1);
        idle(100);
        assertTrue(activity_main.frag1.isVisible());
        assertFalse(activity_main.frag4.isVisible());
        // While logged out, the account tab shows MainFragment.loginFragment.
        assertTrue(MainFragment.loginFragment.isVisible());
    }

    @Test
    public void recreatingKeepsOneOfEachScreen() {
        // buildActivity(...).setup() is used instead of TestSupport.launch because recreate needs
        // the controller.
        ActivityController<activity_main> controller = Robolectric.buildActivity(activity_main.class).setup();
        activity_main.bottomNav.setSelectedItemId(R.id.frag1);
        idle(100);
        controller.recreate();
        // The bar comes back with the account tab selected; going there again adds it anew.
        activity_main.bottomNav.setSelectedItemId(R.id.frag4);
        activity_main.bottomNav.setSelectedItemId(R.id.frag1);
        idle(100);
        // Fragments of each class are counted in the support fragment manager after recreation,
        // and each must appear only once.
        assertEquals(1, count(controller.get(), CoinListFragment.class));
        assertEquals(1, count(controller.get(), LoginFragment.class));
        controller.pause().stop().destroy();
    }

    /**
     * isInstance also counts subclasses of the given type.
     */
    static long count(activity_main main, Class<?> type) {
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).count();
    }

    @Test
    public void rulesAcceptedOnceThenHomeMessageShowsOnce() {
        TestSupport.launch(activity_main.class, null);
        // One second of idling lets the rules popup open after launch.
        idle(1000);
        PopupWindow rules = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView rulesText = rules.getContentView().findViewById(R.id.PopupShowRols_Txt2);
        assertEquals(AppSession.rulesText, rulesText.getText().toString());
        rules.getContentView().findViewById(R.id.PopupShowRols_BtnOk).performClick();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyMsg", Context.MODE_PRIVATE);
        // Accepting the rules stores "avalinejra" as the string "true" and closes the popup.
        assertEquals("true", prefs.getString("avalinejra", null));
        assertFalse(rules.isShowing());

        TestSupport.launch(activity_main.class, null);
        idle(1000);
        PopupWindow message = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // On the second launch the rules are not shown again; the popup is the home message with
        // its WebView, and its id is stored under "msgid".
        assertNotNull(message.getContentView().findViewById(R.id.PopupShowMsgVW_WV));
        assertEquals(AppSession.msgId, prefs.getString("msgid", null));

        message.dismiss();
        TestSupport.launch(activity_main.class, null);
        idle(1000);
        // With msgid already stored, the third launch shows no popup, so the latest one is the
        // dismissed message.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
