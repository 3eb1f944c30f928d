/*
 * Robolectric tests for the info, menu and prices tabs of activity_main and the screens they open:
 * the info grid and its detail page, the news list and a news item by id, analyses and signals
 * gated on login and account state, and the currency, gold and metals price lists. setUp runs the
 * splash first so AppSession is filled from the server, drops the main-screen intent it queues,
 * then launches activity_main. openTab switches the bottom bar and returns the current fragment's
 * view, row scrolls a list until a row is laid out, follow launches whatever activity a screen
 * last queued, and popup and popupTitle read the latest PopupWindow. Tests that stop StubServer
 * start it again before they check a reload.
 */
package com.telralio.app;

import static com.telralio.app.TestSupport.idle;
import static com.telralio.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PersianNumbers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Jobs 18 to 22: the info tab, news, analyses, signals and prices. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    activity_main main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        AppSession.userName = "";
        AppSession.token = "";
        // Login and account state are blanked so only the splash sets them; loginState turning "F"
        // means the splash finished its check with no saved user.
        AppSession.loginState = "";
        AppSession.accountState = "";
        TestSupport.launch(activity_splash.class, null);
        waitFor(() -> "F".equals(AppSession.loginState));
        // The splash opens the main screen after its delay; its intent is not left queued.
        idle(1600);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        main = TestSupport.launch(activity_main.class, null);
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    View openTab(int id) {
        // bottomNav and currentFragment are static fields of activity_main; the idle lets the
        // fragment transaction commit before its view is read.
        activity_main.bottomNav.setSelectedItemId(id);
        idle(100);
        return activity_main.currentFragment.getView();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * After scrolling, the 50 ms idle gives the RecyclerView time to lay out the row; the result
     * can still be null, which the waitFor conditions allow for.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(50);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * The latest popup of the whole application is returned, so callers read it right after the
     * click that shows one.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String popupTitle() {
        return ((TextView) popup().getContentView().findViewById(R.id.PopupShowMsg_TxtTitle)).getText().toString();
    }

    /**
     * peekNextStartedActivity reads the class without taking the intent off the queue, then
     * getNextStartedActivity removes that same intent and passes it to launch, so the peek must
     * come first.
     */
    Activity follow(Activity from) {
        return TestSupport.launch(activityOf(shadowOf(from).peekNextStartedActivity()), shadowOf(from).getNextStartedActivity());
    }

    /**
     * The activity class is resolved from the intent's component name; a missing class becomes an
     * AssertionError so callers need not declare a checked exception.
     */
    static Class<? extends Activity> activityOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a server page directly, as a browser would open it, decoding the bytes as UTF-8.
     */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void infoGridOpensAnItemAndRefreshes() throws Exception {
        View tab = openTab(R.id.frag2);
        RecyclerView grid = tab.findViewById(R.id.Recycler_Frg2);
        // The condition includes row(grid, 0) != null so the grid has both loaded and laid out its
        // first item before it is clicked.
        waitFor(() -> grid.getAdapter().getItemCount() >= 3 && row(grid, 0) != null);
        assertEquals("ساعات کاری پشتیبانی", text(row(grid, 0), R.id.TxtTitle_ItemEtelaeye));
        row(grid, 0).findViewById(R.id.RelMain_ItemEtelaeye).performClick();
        Activity detail = follow(main);
        assertEquals("ساعات کاری پشتیبانی", text(detail.getWindow().getDecorView(), R.id.TxtTitle_ActShowNews));
        // The detail page fills its WebView through loadDataWithBaseURL, so the body is checked in
        // the data of that last call.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.Wv_ActShowNews)).getLastLoadDataWithBaseURL().data.contains("پشتیبانی هر روز"));
        detail.findViewById(R.id.Img_ActShowNews).performClick();
        // Clicking the picture queues an activity whose "picurl" extra is the image's full URL on
        // the server.
        assertEquals(TestSupport.base() + "/files/picture.jpg", shadowOf(detail).getNextStartedActivity().getStringExtra("picurl"));

        idle(2500);
        TestSupport.pullToRefresh(tab.findViewById(R.id.Swipe_Frg2));
        waitFor(() -> !((SwipeRefreshLayout) tab.findViewById(R.id.Swipe_Frg2)).isRefreshing());
        // After the refresh the grid holds exactly three items again.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void newsListExpandsAndOpensItems() throws Exception {
        openTab(R.id.frag3).findViewById(R.id.RelBtnNews_Fr2).performClick();
        Activity news = follow(main);
        // bannerView is a TextView on the news screen, and its text comes from the server.
        assertEquals("تبلیغ", ((TextView) news.findViewById(R.id.bannerView)).getText().toString());
        RecyclerView list = news.findViewById(R.id.Recycler_news);
        waitFor(() -> list.getAdapter().getItemCount() >= 3 && row(list, 0) != null);
        View first = row(list, 0);
        assertEquals("بیت کوین به محدوده ۱۰۰ هزار دلار رسید", text(first, R.id.TxtMailItemNews));
        // Clicking a row expands it: the label of TxtMore_ItemNews changes and the description
        // becomes visible.
        first.findViewById(R.id.MainRel_ItemNews).performClick();
        assertEquals("پنهان", text(first, R.id.TxtMore_ItemNews));
        assertEquals(View.VISIBLE, first.findViewById(R.id.TxtDesItemNews).getVisibility());
        // The expanded row's holder, given another item as on scrolling, starts collapsed.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(first), 1);
        assertEquals("مشاهده", text(first, R.id.TxtMore_ItemNews));
        assertEquals(View.GONE, first.findViewById(R.id.TxtDesItemNews).getVisibility());
        // Binding position 0 back restores the first item in the holder before its show button is
        // clicked.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(first), 0);

        first.findViewById(R.id.LinBtnShowNews_ItemNews).performClick();
        // The show button queues a view intent whose data is the item's URL on the server, here
        // /news/1.
        waitFor(() -> shadowOf(news).peekNextStartedActivity() != null);
        assertEquals(TestSupport.base() + "/news/1", shadowOf(news).getNextStartedActivity().getDataString());
        // The third row is expanded before its show button is clicked, and it opens /news/3; fetch
        // confirms that page exists on the server.
        row(list, 2).findViewById(R.id.MainRel_ItemNews).performClick();
        row(list, 2).findViewById(R.id.LinBtnShowNews_ItemNews).performClick();
        assertEquals(TestSupport.base() + "/news/3", shadowOf(news).getNextStartedActivity().getDataString());
        assertTrue(fetch(TestSupport.base() + "/news/3").contains("حجم معاملات"));
    }

    @Test
    public void newsItemById() throws Exception {
        // The item screen is opened directly with the "Refrens" and "id" extras it reads, instead
        // of from a list.
        Activity item = TestSupport.launch(activity_show_news.class,
                new Intent(main, activity_show_news.class).putExtra("Refrens", "news").putExtra("id", "2"));
        waitFor(() -> text(item.getWindow().getDecorView(), R.id.TxtTitle_ActShowNews).length() > 0);
        assertEquals("به روز رسانی شبکه اتریوم", text(item.getWindow().getDecorView(), R.id.TxtTitle_ActShowNews));
        idle(1000);
        // After a second of idling the disconnect view is still hidden, so the load of item 2
        // succeeded.
        assertEquals(View.GONE, item.findViewById(R.id.LinDisconnect).getVisibility());

        // The server has no news item 999, so once the spinner stops the screen shows the ErrorMsg
        // toast.
        Activity missing = TestSupport.launch(activity_show_news.class,
                new Intent(main, activity_show_news.class).putExtra("Refrens", "news").putExtra("id", "999"));
        waitFor(() -> !((SwipeRefreshLayout) missing.findViewById(R.id.Swipe)).isRefreshing());
        assertEquals(main.getString(R.string.ErrorMsg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void analysesNeedLoginAndAPaidAccount() throws Exception {
        View menu = openTab(R.id.frag3);
        menu.findViewById(R.id.RelTahlil_Fr2).performClick();
        // Logged out, the analyses entry shows the Title04 popup instead of opening a screen.
        assertEquals(main.getString(R.string.Title04), popupTitle());

        String phone = TestSupport.logIn();
        AppSession.accountState = "F";
        menu.findViewById(R.id.RelTahlil_Fr2).performClick();
        // Logged in but with accountState "F", the same click gives the Title05 popup.
        assertEquals(main.getString(R.string.Title05), popupTitle());

        // The phone is marked paid on the server and accountState set to "T" in the session, and
        // only then does the click open the analyses screen.
        StubServer.markPaid(phone);
        AppSession.accountState = "T";
        menu.findViewById(R.id.RelTahlil_Fr2).performClick();
        Activity analyses = follow(main);
        RecyclerView list = analyses.findViewById(R.id.RecyclerTahlil_ActTahlil);
        waitFor(() -> list.getAdapter().getItemCount() >= 2 && row(list, 0) != null);
        assertEquals("تحلیل در ارز : BTC", text(row(list, 0), R.id.TxtTitle_ItemTahlil));
        row(list, 0).findViewById(R.id.ImgAnalize_ItemTahlil).performClick();
        assertEquals(TestSupport.base() + "/files/picture.jpg", shadowOf(analyses).getNextStartedActivity().getStringExtra("picurl"));
        // RelAlert_Fr5ActShowSahm stays hidden on the analyses screen of the paid account.
        assertEquals(View.GONE, analyses.findViewById(R.id.RelAlert_Fr5ActShowSahm).getVisibility());
    }

    @Test
    public void signalsPageListsPricesSignalsAndPayment() throws Exception {
        View menu = openTab(R.id.frag3);
        // The signals entry is visible while logged out, but clicking it gives the Title04 popup.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.RelSignal_Fr2).getVisibility());
        menu.findViewById(R.id.RelSignal_Fr2).performClick();
        assertEquals(main.getString(R.string.Title04), popupTitle());

        TestSupport.logIn();
        menu.findViewById(R.id.RelSignal_Fr2).performClick();
        Activity signals = follow(main);
        waitFor(() -> text(signals.getWindow().getDecorView(), R.id.TxtSignal_ActBuySignal).length() > 0);
        // The price is shown with Persian digits and a thousands separator followed by the
        // currency word.
        assertEquals("۲۵۰,۰۰۰ تومان", text(signals.getWindow().getDecorView(), R.id.TxtSignal_ActBuySignal));
        RecyclerView list = signals.findViewById(R.id.RecyclerSignals_ActBuySignal);
        waitFor(() -> list.getAdapter().getItemCount() >= 2 && row(list, 1) != null);
        row(list, 1).findViewById(R.id.LinShow_ItemSignal).performClick();
        // The second signal row's show button gives the NoSignal popup instead of opening a
        // screen.
        assertEquals(main.getString(R.string.NoSignal), popupTitle());
        // The analysed row's holder, given the waiting signal, loses its green.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, 0));
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals(null, holder.itemView.findViewById(R.id.TxtState_ItemSignal).getBackground());
        // Binding position 0 back restores the first signal, whose show button opens a screen with
        // "Refrens" set to "signal".
        list.getAdapter().bindViewHolder(holder, 0);
        row(list, 0).findViewById(R.id.LinShow_ItemSignal).performClick();
        assertEquals("signal", shadowOf(signals).getNextStartedActivity().getStringExtra("Refrens"));

        signals.findViewById(R.id.RelSignalOffer_ActBuySignal).performClick();
        popup().getContentView().findViewById(R.id.PopupBuyAcc_BtnOk).performClick();
        String pay = shadowOf(signals).getNextStartedActivity().getDataString();
        // Confirming the offer popup opens the payment page, whose URL carries the user name,
        // post=2 and s=0.
        assertEquals(TestSupport.base() + "/pay?id=" + AppSession.userName + "&post=2&s=0", pay);
        assertTrue(fetch(pay).contains("پرداخت"));

        signals.findViewById(R.id.RelBuySignalSham_ActBuySignal).performClick();
        // RelBuySignalSham_ActBuySignal opens a coin list, and selecting its first coin shows a
        // buy popup whose message names BTC.
        Activity coins = follow(signals);
        RecyclerView coinList = coins.findViewById(R.id.RecyclerList_Frg5);
        waitFor(() -> coinList.getAdapter().getItemCount() >= 10 && row(coinList, 0) != null);
        row(coinList, 0).findViewById(R.id.RelBtnSelect_ItemArzSignal).performClick();
        assertTrue(((TextView) popup().getContentView().findViewById(R.id.PopupBuyAcc_TxtMsg)).getText().toString().contains("BTC"));

        // A search that fails three times hides its list; the next search shows it again.
        popup().dismiss();
        coins.findViewById(R.id.Tab2_Frg5).performClick();
        ((EditText) coins.findViewById(R.id.ETxtSeach_Frg5)).setText("ethereum");
        // With the server stopped the search fails; the server is started again before the second
        // click so that search succeeds.
        StubServer.stop();
        coins.findViewById(R.id.RelSearch_Frg5).performClick();
        waitFor(() -> coins.findViewById(R.id.SwipeSearch_Frg5).getVisibility() == View.GONE);
        TestSupport.startServer();
        coins.findViewById(R.id.RelSearch_Frg5).performClick();
        RecyclerView found = coins.findViewById(R.id.RecyclerSearch_Frg5);
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, coins.findViewById(R.id.SwipeSearch_Frg5).getVisibility());
    }

    @Test
    public void signalsPageShowsDisconnectAndReloads() throws Exception {
        TestSupport.logIn();
        StubServer.stop();
        // The server is down before activity_buy_tahlil starts, so its first load fails and
        // LinDisconnect becomes visible.
        Activity signals = TestSupport.launch(activity_buy_tahlil.class, null);
        waitFor(() -> signals.findViewById(R.id.LinDisconnect).getVisibility() == View.VISIBLE);
        TestSupport.startServer();
        signals.findViewById(R.id.LinRload).performClick();
        // The reload click shows the scroll view at once, and the price text appears once the
        // reply arrives.
        assertEquals(View.VISIBLE, signals.findViewById(R.id.Scroll_ActBuySignal).getVisibility());
        waitFor(() -> text(signals.getWindow().getDecorView(), R.id.TxtSignal_ActBuySignal).length() > 0);
    }

    @Test
    public void pricesTabsShowCurrencyGoldAndMetals() throws Exception {
        View tab = openTab(R.id.frag4);
        RecyclerView currency = tab.findViewById(R.id.Recycler_ActArz);
        // The currency list holds exactly three rows; the first row's direction icon was created
        // from R.drawable.up50.
        waitFor(() -> currency.getAdapter().getItemCount() == 3 && row(currency, 0) != null);
        assertEquals("دلار آمریکا", text(row(currency, 0), R.id.TxtName_ItemArz));
        assertEquals(R.drawable.up50, shadowOf(((android.widget.ImageView) row(currency, 0).findViewById(R.id.ImgUpDown_ItemArz)).getDrawable()).getCreatedFromResId());

        tab.findViewById(R.id.TabTala_ActArz).performClick();
        // Each tab shows its own SwipeRefreshLayout and hides the others, and the gold and metal
        // lists hold two rows each.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.SwipeRecyclerGold_ActArz).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.SwipeRecycler_ActArz).getVisibility());
        RecyclerView gold = tab.findViewById(R.id.RecyclerGold_ActArz);
        assertEquals(2, gold.getAdapter().getItemCount());
        tab.findViewById(R.id.TabFelezat_ActArz).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.SwipeRecyclerFelezat_ActArz).getVisibility());
        assertEquals(2, ((RecyclerView) tab.findViewById(R.id.RecyclerFelezat_ActArz)).getAdapter().getItemCount());

        TestSupport.pullToRefresh(tab.findViewById(R.id.SwipeRecyclerFelezat_ActArz));
        // A refresh from the metals tab empties the gold list at once and then refills both the
        // gold and currency lists.
        assertEquals(0, gold.getAdapter().getItemCount());
        waitFor(() -> gold.getAdapter().getItemCount() == 2 && currency.getAdapter().getItemCount() == 3);
        // formatNumber drops the trailing dot of "1234." and inserts a thousands separator, giving
        // "1,234".
        assertEquals("1,234", PersianNumbers.formatNumber("1234."));

        // A reply without the price fields stops the spinner and says so.
        activity_main.arzUrl = TestSupport.base() + "/app/users?action=appupdate&x=";
        TestSupport.pullToRefresh(tab.findViewById(R.id.SwipeRecyclerFelezat_ActArz));
        waitFor(() -> !((SwipeRefreshLayout) tab.findViewById(R.id.SwipeRecyclerFelezat_ActArz)).isRefreshing());
        // arzUrl is static and stays at this value for the rest of the test.
        assertEquals(main.getString(R.string.ErrorMsg), ShadowToast.getTextOfLatestToast());
    }
}
