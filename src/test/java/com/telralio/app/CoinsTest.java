/*
 * Robolectric tests that drive the coins tab of activity_main against the server that TestSupport
 * starts: paging and pull-to-refresh of the coin list, search by button and by keyboard action,
 * and the star that adds and removes favourites. setUp clears the static AppSession fields so
 * every test starts logged out unless it calls TestSupport.logIn. openCoins launches activity_main
 * and keeps the tab's view from activity_main.frag5; list and rowName then look up lists and row
 * texts inside that view. Replies arrive on background threads, so tests poll with waitFor on
 * adapter counts, toasts or refresh spinners before asserting.
 */
package com.telralio.app;

import static com.telralio.app.TestSupport.idle;
import static com.telralio.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telralio.app.Utils.AppSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 to 14: the coin list, coin search and favourites on the coins tab. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

    /**
     * Both are set by openCoins; list and rowName read tab, so a test must call openCoins first or
     * they fail on a null view.
     */
    activity_main main;
    View tab;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // AppSession is static and outlives a test, so the blank user, the blank token and
        // loginState "F" are written every time to start from a logged-out session.
        AppSession.userName = "";
        AppSession.token = "";
        AppSession.loginState = "F";
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    void openCoins() {
        main = TestSupport.launch(activity_main.class, null);
        // The short idle lets the activity attach its fragments, because frag5.getView() is still
        // null before that.
        idle(100);
        tab = activity_main.frag5.getView();
    }

    RecyclerView list(int id) {
        return tab.findViewById(id);
    }

    /**
     * findViewByPosition only returns rows the layout manager has laid out, so callers idle or
     * scroll first; a row that is not laid out gives null and a NullPointerException here.
     */
    static String rowName(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.TxtName_ItemArz)).getText().toString();
    }

    @Test
    public void listPagesOnScrollAndRefreshesFromPageOne() throws Exception {
        openCoins();
        RecyclerView coins = list(R.id.RecyclerList_Frg5);
        // Waiting for at least ten and then asserting exactly ten checks that the first page holds
        // ten coins, with Bitcoin first.
        waitFor(() -> coins.getAdapter().getItemCount() >= 10);
        assertEquals(10, coins.getAdapter().getItemCount());
        assertEquals("Bitcoin", rowName(coins, 0));

        // Scrolling to the last of the ten rows triggers the next page: the count is expected to
        // read 11 straight after the scroll and 12 once the reply has landed, with Chainlink at
        // position 11.
        coins.scrollToPosition(9);
        idle(100);
        assertEquals(11, coins.getAdapter().getItemCount());
        idle(2000);
        waitFor(() -> coins.getAdapter().getItemCount() == 12);
        coins.scrollToPosition(11);
        idle(100);
        assertEquals("Chainlink", rowName(coins, 11));

        // A refresh starts again from page one, so the two extra rows are gone and the count is
        // back to 10.
        TestSupport.pullToRefresh(tab.findViewById(R.id.Swipe_Frg5));
        waitFor(() -> !((SwipeRefreshLayout) tab.findViewById(R.id.Swipe_Frg5)).isRefreshing());
        assertEquals(10, coins.getAdapter().getItemCount());
    }

    @Test
    public void searchByButtonAndKeyboardThenClear() throws Exception {
        openCoins();
        // Tab2 opens the search pane, and a search click with an empty field only shows the
        // MsgSearchKey toast.
        tab.findViewById(R.id.Tab2_Frg5).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.LinTab2_Frg5).getVisibility());
        tab.findViewById(R.id.RelSearch_Frg5).performClick();
        assertEquals(main.getString(R.string.MsgSearchKey), ShadowToast.getTextOfLatestToast());

        EditText query = tab.findViewById(R.id.ETxtSeach_Frg5);
        RecyclerView results = list(R.id.RecyclerSearch_Frg5);
        query.setText("بیت");
        // A search that fails three times hides the list; the next search shows it again.
        String market = activity_main.marketUrl;
        // The server does not serve this path, so each attempt of the search fails, and after
        // three failures the search list's container is set to GONE.
        activity_main.marketUrl = TestSupport.base() + "/app/missing?";
        tab.findViewById(R.id.RelSearch_Frg5).performClick();
        waitFor(() -> tab.findViewById(R.id.SwipeSearch_Frg5).getVisibility() == View.GONE);
        activity_main.marketUrl = market;
        tab.findViewById(R.id.RelSearch_Frg5).performClick();
        // With the real URL restored, the query returns a single match, and its container is
        // visible again.
        waitFor(() -> results.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.SwipeSearch_Frg5).getVisibility());
        idle(100);
        assertEquals("Bitcoin", rowName(results, 0));

        query.setText("ethereum");
        // onEditorAction with IME_ACTION_SEARCH runs the same search from the keyboard without any
        // click.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.getAdapter().getItemCount() == 1 && "Ethereum".equals(rowName(results, 0)));

        // The close button is visible once a search has run; clicking it empties both the field
        // and the result list.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.RelSearchClose_Frg5).getVisibility());
        tab.findViewById(R.id.RelSearchClose_Frg5).performClick();
        assertEquals("", query.getText().toString());
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void starAddsAndRemovesFavourites() throws Exception {
        // logIn comes before openCoins so the star requests are made with a logged-in session.
        TestSupport.logIn();
        openCoins();
        RecyclerView coins = list(R.id.RecyclerList_Frg5);
        waitFor(() -> coins.getAdapter().getItemCount() >= 10);
        idle(100);
        View second = coins.getLayoutManager().findViewByPosition(1);
        second.findViewById(R.id.RelImgStar_ItemArz).performClick();
        RecyclerView favourites = list(R.id.RecyclerList3_Frg5);
        waitFor(() -> favourites.getAdapter().getItemCount() == 1);
        assertEquals("به علاقه‌مندی‌ها اضافه شد", ShadowToast.getTextOfLatestToast());
        // The star image is checked through the drawable resource it was created from, which must
        // be ic_star_full after the add.
        assertEquals(R.drawable.ic_star_full, shadowOf(((ImageView) second.findViewById(R.id.ImgStar_ItemArz)).getDrawable()).getCreatedFromResId());
        // The star then removes it and adds it again, through the app's one request queue.
        long threads = volleyThreads();
        second.findViewById(R.id.RelImgStar_ItemArz).performClick();
        waitFor(() -> "از علاقه‌مندی‌ها حذف شد".equals(ShadowToast.getTextOfLatestToast()));
        // Each toggle waits for the favourites spinner to stop before the next click, so the next
        // toast check reads the reply to that click.
        waitFor(() -> !((SwipeRefreshLayout) tab.findViewById(R.id.Swipe3_Frg5)).isRefreshing());
        second.findViewById(R.id.RelImgStar_ItemArz).performClick();
        waitFor(() -> "به علاقه‌مندی‌ها اضافه شد".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !((SwipeRefreshLayout) tab.findViewById(R.id.Swipe3_Frg5)).isRefreshing());
        assertEquals(threads, volleyThreads());

        // Tab3 shows the favourites list, which holds the coin starred at position 1 of the coin
        // list.
        tab.findViewById(R.id.Tab3_Frg5).performClick();
        idle(100);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.Swipe3_Frg5).getVisibility());
        waitFor(() -> favourites.getAdapter().getItemCount() == 1 && favourites.getLayoutManager().findViewByPosition(0) != null);
        assertEquals("Ethereum", rowName(favourites, 0));

        favourites.getLayoutManager().findViewByPosition(0).findViewById(R.id.RelImgStar_ItemArz).performClick();
        waitFor(() -> "از علاقه‌مندی‌ها حذف شد".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !((SwipeRefreshLayout) tab.findViewById(R.id.Swipe3_Frg5)).isRefreshing());
        // After the row's star removes it, a pull-to-refresh reloads the favourites from the
        // server and the list must come back empty.
        TestSupport.pullToRefresh(tab.findViewById(R.id.Swipe3_Frg5));
        waitFor(() -> !((SwipeRefreshLayout) tab.findViewById(R.id.Swipe3_Frg5)).isRefreshing());
        assertEquals(0, favourites.getAdapter().getItemCount());
    }

    /**
     * Thread.getAllStackTraces covers every live thread, so this counts the Volley network
     * dispatchers alive at the moment of the call.
     */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void starWhenLoggedOutIsRefused() throws Exception {
        // No logIn here, so the session left by setUp is logged out.
        openCoins();
        RecyclerView coins = list(R.id.RecyclerList_Frg5);
        waitFor(() -> coins.getAdapter().getItemCount() >= 10);
        idle(100);
        View first = coins.getLayoutManager().findViewByPosition(0);
        first.findViewById(R.id.RelImgStar_ItemArz).performClick();
        // The toast is waited for before its text is read; the star must still show ic_star_empty
        // after the refusal.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("برای افزودن به علاقه‌مندی‌ها ابتدا وارد شوید", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_empty, shadowOf(((ImageView) first.findViewById(R.id.ImgStar_ItemArz)).getDrawable()).getCreatedFromResId());
    }
}
