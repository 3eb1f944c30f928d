/*
 * Drives the intro page, the subscription list and the support-ticket screens under Robolectric,
 * against a stub server that setUp starts before each test. Each test launches an activity through
 * TestSupport and waits on a polled condition for views that fill in later. It then asserts on
 * views, toasts, popups or the next started intent. The ticket test chains screens: it sends a
 * ticket, finds it in the list, and reuses the intent from the list's click to open the answer and
 * thread screens, so its steps must run in that order. The static AppSession fields are read by
 * the app and set by the tests, so setUp clears them.
 */
package com.telralio.app;

import static com.telralio.app.TestSupport.idle;
import static com.telralio.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telralio.app.Utils.AppSession;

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

/** Jobs 9 to 11: intro and share pages, buying a subscription, support tickets. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    @Before
    public void setUp() throws Exception {
        // Started first so that requests from any activity launched below reach the stub server.
        TestSupport.startServer();
        // Each test begins with the main activity running and opens its own pages on top of it.
        TestSupport.launch(activity_main.class, null);
        // These AppSession fields are static and outlive a single test, so they are cleared here;
        // a test that needs a user calls TestSupport.logIn itself.
        AppSession.userName = "";
        AppSession.token = "";
    }

    @After
    public void tearDown() {
        // Shared cleanup, paired with startServer and launch in setUp.
        TestSupport.closeAll();
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the id is
     * not in the activity's layout.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void introPageShowsTitleAndText() throws Exception {
        // The Refrens extra picks the content; moarefi selects the intro page.
        activity_show_news page = TestSupport.launch(activity_show_news.class,
                new Intent(RuntimeEnvironment.getApplication(), activity_show_news.class).putExtra("Refrens", "moarefi"));
        // The title fills in after launch, so the test polls until it is non-empty before
        // comparing it.
        waitFor(() -> text(page, R.id.TxtTitle_ActShowNews).length() > 0);
        assertEquals("معرفی برنامه", text(page, R.id.TxtTitle_ActShowNews));
        WebView web = page.findViewById(R.id.Wv_ActShowNews);
        // Robolectric does not render a WebView; its shadow records the last loadDataWithBaseURL
        // call, so the check runs on the HTML string handed to the WebView.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("قیمت ارزهای دیجیتال"));
        // The disconnect banner stays hidden when the stub server answers.
        assertEquals(View.GONE, page.findViewById(R.id.LinDisconnect).getVisibility());
    }

    @Test
    public void buySubscriptionShowsPricesAndOpensThePurchasePage() throws Exception {
        activity_account_list list = TestSupport.launch(activity_account_list.class, null);
        waitFor(() -> text(list, R.id.Txt1_ActAccountList).length() > 0);
        assertEquals("خرید اشتراک یک ماه (۱۵۰,۰۰۰) تومان", text(list, R.id.Txt1_ActAccountList));
        // Before any login, tapping a plan only shows a toast.
        list.findViewById(R.id.Rel1_ActAccountList).performClick();
        assertEquals("جهت خرید اشتراک ابتدا باید وارد شوید", ShadowToast.getTextOfLatestToast());

        TestSupport.logIn();
        // After login, the fourth plan row hands the purchase to a VIEW intent; with base url U
        // and user name u, the expected link is U + "request.php?id=u&post=4".
        list.findViewById(R.id.Rel4_ActAccountList).performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppSession.url + "request.php?id=" + AppSession.userName + "&post=4", view.getDataString());
        // The link is fetched from the stub server to show that it leads to a payment page, not
        // only that it is well formed.
        try (InputStream in = new URL(view.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("پرداخت"));
        }
    }

    @Test
    public void ticketIsSentListedShownAndAnswered() throws Exception {
        TestSupport.logIn();
        // The New action opens an empty form for a fresh ticket.
        activity_send_tiket send = TestSupport.launch(activity_send_tiket.class,
                new Intent(RuntimeEnvironment.getApplication(), activity_send_tiket.class).putExtra("action", "New"));
        // The required-field marker starts hidden and appears only after a submit with empty
        // fields; that submit shows a toast and no popup.
        assertEquals(View.GONE, send.findViewById(R.id.ImgTxt1_ActSendTiket).getVisibility());
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        assertEquals("لطفا فیلد های اجباری را تکمیل نمایید", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, send.findViewById(R.id.ImgTxt1_ActSendTiket).getVisibility());

        ((EditText) send.findViewById(R.id.EditTxtTitle_ActSendTiket)).setText("مشکل ورود");
        ((EditText) send.findViewById(R.id.EditTxtDes_ActSendTiket)).setText("رمز را فراموش کردم");
        send.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        // A successful send is reported in a popup, not a toast, so the test waits for a popup to
        // exist.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow done = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("تیکت شما ثبت شد", ((TextView) done.getContentView().findViewById(R.id.PopupShowMsg_TxtTitle)).getText().toString());

        activity_tikets tickets = TestSupport.launch(activity_tikets.class, null);
        RecyclerView list = tickets.findViewById(R.id.Recycler_ActTiketss);
        // A width above zero shows that the new-ticket button is laid out, not merely present in
        // the layout.
        assertTrue(tickets.findViewById(R.id.LinBtnNewTiket_ActTikets).getWidth() > 0);
        // Exactly one row is expected because only this ticket was sent.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // getChildAt(0) is null until the RecyclerView's first layout pass, which this idle lets
        // run.
        idle(100);
        assertEquals("مشکل ورود", ((TextView) list.getChildAt(0).findViewById(R.id.ItemListTikets_TxtTiketTitle)).getText().toString());
        list.getChildAt(0).performClick();
        // The row click's intent is captured rather than followed, and reused below; stateopen T
        // marks an open ticket.
        Intent open = shadowOf(tickets).getNextStartedActivity();
        assertEquals("T", open.getStringExtra("stateopen"));

        // The answer form is launched by hand with the ticket id from the captured intent.
        activity_send_tiket answer = TestSupport.launch(activity_send_tiket.class,
                new Intent(RuntimeEnvironment.getApplication(), activity_send_tiket.class)
                        .putExtra("action", "Answer").putExtra("id", open.getStringExtra("id")).putExtra("stateopen", "T"));
        ((EditText) answer.findViewById(R.id.EditTxtDes_ActSendTiket)).setText("پیدا شد");
        answer.findViewById(R.id.LinBtnSubmit_ActSendTiket).performClick();
        // A popup other than the earlier success popup signals that the answer was accepted.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != done);

        // Reusing the captured intent opens the thread for the same ticket id.
        activity_show_tiket thread = TestSupport.launch(activity_show_tiket.class, open);
        RecyclerView messages = thread.findViewById(R.id.Recycler_ActShowTikets);
        // Two messages are expected, the original description and then the answer, so the answer
        // is child 1.
        waitFor(() -> messages.getAdapter().getItemCount() == 2);
        idle(100);
        assertEquals("پیدا شد", ((TextView) messages.getChildAt(1).findViewById(R.id.TxtDes_ItemTiket)).getText().toString());
        // An open ticket keeps its answer button visible.
        assertEquals(View.VISIBLE, thread.findViewById(R.id.LinBtnSendAnswer_ActShowTiket).getVisibility());
    }

    @Test
    public void closedTicketHidesTheAnswerButtons() throws Exception {
        TestSupport.logIn();
        // stateopen F marks a closed ticket.
        activity_show_tiket thread = TestSupport.launch(activity_show_tiket.class,
                new Intent(RuntimeEnvironment.getApplication(), activity_show_tiket.class).putExtra("id", "1").putExtra("stateopen", "F"));
        // Both checks follow the launch with no wait, so the page must set these visibilities from
        // the extras while it launches.
        assertEquals(View.GONE, thread.findViewById(R.id.LinBtnSendAnswer_ActShowTiket).getVisibility());
        assertEquals(View.VISIBLE, thread.findViewById(R.id.TxtMsgCloseTiket_ActShowTiket).getVisibility());
    }
}
