/*
 * Opens the coin page, activity_show_sahm, by tapping a row of the main activity's coin list, then
 * checks its header, its tab bar and each tab: market view, history, technical table, statistics,
 * analyses and chat. openCoin launches the main activity, taps the row, launches the intent that
 * tap recorded and waits for the page's static history data. openTab then scrolls the tab bar,
 * taps a tab and returns the page's static currentFragment, so openCoin must run first. Static
 * flags, MarketInfoFragment.autoRefresh and MessageFragment.polling, show that background work
 * starts and stops with the visible tab and the page.
 */
package com.telralio.app;

import static com.telralio.app.TestSupport.idle;
import static com.telralio.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.fragment.MarketInfoFragment;
import com.telralio.app.fragment.MessageFragment;
import com.telralio.app.fragments.MainFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import stubserver.StubServer;

/** Job 15: the coin page, opened from a coin row, and its six tabs. */
@RunWith(RobolectricTestRunner.class)
public class CoinPageTest {

    /**
     * main, page and tabs are set by openCoin and read by openTab and the tests; they are null
     * until openCoin runs.
     */
    activity_main main;
    activity_show_sahm page;
    RecyclerView tabs;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        AppSession.userName = "";
        AppSession.token = "";
        // Starts logged out, which puts the technical tab behind its login prompt.
        AppSession.loginState = "F";
        MainFragment.currentFragment = null;
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /** Opens the coin page from the coin list's row at the position, as a tap does. */
    void openCoin(int position) throws Exception {
        main = TestSupport.launch(activity_main.class, null);
        RecyclerView coins = activity_main.frag5.getView().findViewById(R.id.RecyclerList_Frg5);
        // Ten rows cover positions 0 to 2 used here; the idle lets them be laid out.
        waitFor(() -> coins.getAdapter().getItemCount() >= 10);
        idle(100);
        // findViewByPosition returns null for a row that is not laid out, so the position must be
        // on screen.
        coins.getLayoutManager().findViewByPosition(position).findViewById(R.id.RelMain_ItemArz).performClick();
        // Robolectric does not start the next activity by itself; the intent the tap recorded is
        // launched explicitly.
        page = TestSupport.launch(activity_show_sahm.class, shadowOf(main).getNextStartedActivity());
        tabs = page.findViewById(R.id.RecyclerTabs_ActShowSahm);
        // historyData is static on the page class; a non-empty value marks the end of the page's
        // first data load.
        waitFor(() -> activity_show_sahm.historyData.length() > 0);
    }

    Fragment openTab(int position) {
        // Scrolled first because findViewByPosition returns null for a tab that is off screen.
        tabs.scrollToPosition(position);
        idle(100);
        tabs.getLayoutManager().findViewByPosition(position).performClick();
        idle(100);
        // The page updates its static currentFragment on a tab click, so this returns the tab just
        // opened.
        return activity_show_sahm.currentFragment;
    }

    static RecyclerView rows(Fragment tab, int id) {
        return tab.getView().findViewById(id);
    }

    /**
     * Scrolls the row into view and idles 50 ms so that it is laid out before it is read.
     */
    static String cell(RecyclerView rows, int position, int id) {
        rows.scrollToPosition(position);
        idle(50);
        return ((TextView) rows.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void headerTabsMarketViewAndChart() throws Exception {
        openCoin(0);
        assertEquals("Bitcoin - بیت کوین", ((TextView) page.findViewById(R.id.TxtSahmName_ActShowSahm)).getText().toString());
        assertEquals("BTC", ((TextView) page.findViewById(R.id.TxtSymble_ActShowSahm)).getText().toString());
        // The header's name and the tab content share the screen with the back button and the tab bar.
        assertTrue(page.findViewById(R.id.TxtSahmName_ActShowSahm).getWidth() > page.findViewById(R.id.RelImgBack_ActShowSahm).getWidth());
        // The tab content must be more than four times the tab bar's height, so the bar does not
        // crowd it out.
        assertTrue(page.findViewById(R.id.main_containerActShowSahm).getHeight() > 4 * tabs.getHeight());
        assertEquals(6, tabs.getAdapter().getItemCount());
        // indicatorData is built from the server base and the coin's name.
        assertEquals(TestSupport.base() + "/pages/indicator/bitcoin", activity_show_sahm.indicatorData);
        // A tap on the right arrow's word, with the first tab in view, reaches the arrow and keeps the page open.
        View right = page.findViewById(R.id.ImgRightArrow_ActShowSahm);
        int[] at = new int[2];
        right.getLocationInWindow(at);
        // The arrow's centre in window coordinates, where the synthetic touch lands.
        float x = at[0] + right.getWidth() / 2f, y = at[1] + right.getHeight() / 2f;
        // Sent through the decor view so the view hierarchy decides which view takes the touch,
        // unlike performClick on the arrow.
        page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The arrow being pressed shows that it, not a view on top of it, received the down event.
        assertTrue(right.isPressed());
        page.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
        assertFalse(page.isFinishing());

        TextView price = activity_show_sahm.fragmentFirst.getView().findViewById(R.id.TxtPrice_Fr1ActShowSahm);
        waitFor(() -> price.getText().length() > 0);
        assertEquals("۹۸,۷۰۰ $", price.getText().toString());
        assertTrue(MarketInfoFragment.autoRefresh);
        // Clearing the price and then idling five seconds checks that the auto refresh writes the
        // price again.
        price.setText("");
        idle(5000);
        waitFor(() -> price.getText().length() > 0);

        activity_show_sahm.fragmentFirst.getView().findViewById(R.id.BtnChart_Fr1ActShowSahm).performClick();
        Intent chart = shadowOf(page).getNextStartedActivity();
        assertEquals(activity_show_chart.class.getName(), chart.getComponent().getClassName());
        assertEquals("BTC", chart.getStringExtra("symbol"));

        // Leaving the market tab turns autoRefresh off, returning turns it on, and the back press
        // turns it off.
        openTab(1);
        assertFalse(MarketInfoFragment.autoRefresh);
        openTab(0);
        assertTrue(MarketInfoFragment.autoRefresh);
        page.onBackPressed();
        assertFalse(MarketInfoFragment.autoRefresh);
    }

    @Test
    public void coinWithoutTechnicalHasFiveTabs() throws Exception {
        openCoin(2);
        // The coin at position 2 has no technical tab, so the bar holds five tabs instead of six.
        assertEquals(5, tabs.getAdapter().getItemCount());
    }

    @Test
    public void historyStatisticsAndUsersAnalysesTabs() throws Exception {
        openCoin(0);
        Fragment history = openTab(1);
        RecyclerView days = rows(history, R.id.Recycler_Fr2);
        // Six days of history; the first row shows the Gregorian and Jalali dates of the same day
        // and the change in parentheses.
        waitFor(() -> days.getAdapter().getItemCount() == 6);
        assertEquals("2026-12-15", cell(days, 0, R.id.TxtDate_ItemHistory));
        assertEquals("1405/09/24", cell(days, 0, R.id.TxtDateJalali_ItemHistory));
        assertEquals("(-0.80%)", cell(days, 0, R.id.TxtLastParset_ItemHistory));

        Fragment statistics = openTab(3);
        RecyclerView figures = rows(statistics, R.id.Recycler_Fr4);
        // Five statistics rows; the first is the highest price with its raw number.
        waitFor(() -> figures.getAdapter().getItemCount() == 5);
        assertEquals("بیشترین قیمت", cell(figures, 0, R.id.TxtTitle_AmarPlus));
        assertEquals("100200", cell(figures, 0, R.id.TxtNumber_AmarPlus));

        Fragment analyses = openTab(4);
        RecyclerView posts = rows(analyses, R.id.Recycler_Fr5);
        waitFor(() -> posts.getAdapter().getItemCount() == 2);
        assertEquals("تا وقتی بالای ۹۵ هزار است روند صعودی است.", cell(posts, 0, R.id.TxtDes_ItemTahlil));
    }

    @Test
    public void technicalTabIsBehindLoginAndSubscription() throws Exception {
        openCoin(0);
        Fragment technical = openTab(2);
        // Logged out, the technical tab shows the shared login-or-pay include instead of its
        // table.
        assertEquals(View.VISIBLE, technical.getView().findViewById(R.id.LinInc_Fr3).getVisibility());
        technical.getView().findViewById(R.id.BtnLogin_IncMsgLoginPay).performClick();
        // The login button finishes the coin page, and after 1.6 s the main activity shows the
        // login form.
        assertTrue(page.isFinishing());
        idle(1600);
        assertTrue(MainFragment.loginFragment.isVisible());
    }

    @Test
    public void technicalTabSignUpOpensTheSignUpFormBeforeTheAccountTabWasOpened() throws Exception {
        openCoin(0);
        Fragment technical = openTab(2);
        // The sign-up button opens the account tab on the sign-up form, even though this test
        // never opened the account tab.
        technical.getView().findViewById(R.id.BtnSubmit_IncMsgLoginPay).performClick();
        assertTrue(page.isFinishing());
        idle(1600);
        assertTrue(activity_main.frag1.isVisible());
        assertTrue(MainFragment.signupFragment.isVisible());
        assertFalse(MainFragment.loginFragment.isVisible());
    }

    @Test
    public void technicalTabForUnpaidThenPaidUser() throws Exception {
        // logIn returns the user's number, which markPaid needs below.
        String phone = TestSupport.logIn();
        // With accountState F the tab shows the pay message, and its button opens the subscription
        // list.
        AppSession.accountState = "F";
        openCoin(0);
        Fragment technical = openTab(2);
        assertEquals(page.getString(R.string.MsgPayToApp),
                ((TextView) technical.getView().findViewById(R.id.TxtTitle_IncMsgLoginPay)).getText().toString());
        technical.getView().findViewById(R.id.BtnLogin_IncMsgLoginPay).performClick();
        assertEquals(activity_account_list.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Closed so that the second openCoin starts from a fresh main activity and page.
        TestSupport.closeAll();

        StubServer.markPaid(phone);
        AppSession.accountState = "T";
        openCoin(0);
        technical = openTab(2);
        assertEquals(View.VISIBLE, technical.getView().findViewById(R.id.LinMain_Fr3).getVisibility());
        RecyclerView table = rows(technical, R.id.Recycler_Fr3);
        // More than eight rows only shows that the load began; the idle below gives any second
        // load time to add rows before the exact count.
        waitFor(() -> table.getAdapter().getItemCount() > 8);
        // Each table once: 15 rows, not 30.
        idle(3000);
        assertEquals(15, table.getAdapter().getItemCount());
        assertEquals("مجموع", cell(table, 0, R.id.TxtTotal_Indicator));
        assertEquals("در مجموع", cell(table, 0, R.id.Txt1_Indicator));
    }

    @Test
    public void chatSendsRepliesAndAttachesAnImage() throws Exception {
        openCoin(1);
        Fragment chat = openTab(5);
        EditText input = chat.getView().findViewById(R.id.ETxtMsg_Fr6ActShowSahm);
        input.setText("سلام");
        chat.getView().findViewById(R.id.RelSend_Fr6ActShowSahm).performClick();
        // Sending while logged out shows a toast only.
        assertEquals(page.getString(R.string.MsgSendMsgNotLogin), ShadowToast.getTextOfLatestToast());

        TestSupport.logIn();
        input.setText("");
        chat.getView().findViewById(R.id.RelSend_Fr6ActShowSahm).performClick();
        // With a user, an empty message is refused with a toast before any request.
        assertEquals(page.getString(R.string.ErrorMsgNoContent), ShadowToast.getTextOfLatestToast());
        input.setText("سلام به همه");
        chat.getView().findViewById(R.id.RelSend_Fr6ActShowSahm).performClick();
        RecyclerView messages = rows(chat, R.id.RecyclerMsg_Fr6ActShowSahm);
        // Advancing the clock eight seconds lets the chat's scheduled work run before the count is
        // awaited.
        idle(8000);
        waitFor(() -> messages.getAdapter().getItemCount() == 1);
        assertEquals("سلام به همه", cell(messages, 0, R.id.TxtDes_ItemGap));

        // Tapping a message opens a popup menu; its first item starts a reply and shows the reply
        // bar.
        messages.getLayoutManager().findViewByPosition(0).findViewById(R.id.MainRel_ItemGap).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.RelReply_Fr6ActShowSahm).getVisibility());

        chat.getView().findViewById(R.id.RelAttach_Fr6ActShowSahm).performClick();
        // Attach asks for content through an activity started for a result.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://media/picked/1");
        byte[] png = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/res/drawable-nodpi/ic_placeholder.png"));
        // The result is supplied by hand: the content resolver's shadow serves the PNG bytes for
        // the chosen URI, and receiveResult delivers that URI to the page.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        input.setText("جواب با عکس");
        chat.getView().findViewById(R.id.RelSend_Fr6ActShowSahm).performClick();
        idle(8000);
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
        // The server's list for this coin must hold at index 0 the reply, quoting the first
        // message in father_tit and with a picture URL under /files/.
        JSONArray stored = new JSONArray(TestSupport.post("msgs", "search", "isin", activity_show_sahm.sahmId));
        assertEquals("سلام به همه", stored.getJSONObject(0).getString("father_tit"));
        assertTrue(stored.getJSONObject(0).getString("pic_url").startsWith(TestSupport.base() + "/files/"));
        // Sending the reply hides the reply bar.
        assertEquals(View.GONE, chat.getView().findViewById(R.id.RelReply_Fr6ActShowSahm).getVisibility());
        assertTrue(MessageFragment.polling);

        // Without the server a send gives its button back, and a failed poll is tried again.
        StubServer.stop();
        input.setText("بدون شبکه");
        chat.getView().findViewById(R.id.RelSend_Fr6ActShowSahm).performClick();
        // The send icon becoming VISIBLE again shows that the failed request released the button.
        waitFor(() -> chat.getView().findViewById(R.id.ImgRelSend_Fr6ShowSahm).getVisibility() == View.VISIBLE);
        // The toast count before the idle; a further toast marks a failed poll.
        int toasts = ShadowToast.shownToastCount();
        idle(8000);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        TestSupport.startServer();
        // A message posted straight to the restarted server must reach the list through polling,
        // making three rows.
        TestSupport.post("msgs", "new", "user_name", AppSession.userName, "token", AppSession.token,
                "isin", activity_show_sahm.sahmId, "des", "دوباره وصل شد");
        idle(8000);
        waitFor(() -> messages.getAdapter().getItemCount() == 3);

        // Leaving the page ends the polling.
        TestSupport.closeAll();
        assertFalse(MessageFragment.polling);
    }

    @Test
    public void recreatedPageKeepsOneMarketView() throws Exception {
        openCoin(0);
        // A second page is built with the same intent, and recreate rebuilds it as a configuration
        // change does; restored fragments must not leave two MarketInfoFragment instances.
        ActivityController<activity_show_sahm> controller =
                Robolectric.buildActivity(activity_show_sahm.class, page.getIntent()).setup();
        controller.recreate();
        idle(100);
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MarketInfoFragment).count());
        // Torn down here because this instance was built outside TestSupport.launch.
        controller.pause().stop().destroy();
    }
}
