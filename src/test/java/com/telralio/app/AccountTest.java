/*
 * Exercises the account tab of the main activity: sign-up with SMS activation, password login, the
 * forgot-password flow, profile refresh, logout and the update check. Everything runs against a
 * stub server, and StubServer.codeFor gives the tests direct access to the activation codes that
 * server issued. Before each test the static AppSession fields and MainFragment.currentFragment
 * are cleared, and a fresh main activity is launched with the account tab selected. The tab's
 * static MainFragment fields hold the fragments the tests type into and inspect. Popups are found
 * as the application's latest PopupWindow, so a test dismisses each popup before waiting for the
 * next.
 */
package com.telralio.app;

import static com.telralio.app.TestSupport.idle;
import static com.telralio.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.fragments.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 3 to 8: sign up, activate, log in, forgot password, profile and update check, on the account tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The activity of the current test, used to read its MyPrefers shared preferences.
     */
    activity_main main;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        AppSession.loginState = "";
        AppSession.userName = "";
        AppSession.token = "";
        // Cleared before the launch on the next line so that the previous test's fragment does not
        // carry over.
        MainFragment.currentFragment = null;
        main = TestSupport.launch(activity_main.class, null);
        // bottomNav is static on activity_main; this selects the account tab that every test here
        // works in.
        activity_main.bottomNav.setSelectedItemId(R.id.frag1);
        // The start's own popup (rules or home message) comes first; close it as the user would.
        idle(1000);
        // Guarded because no popup may have been shown yet.
        if (popup() != null) popup().dismiss();
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /**
     * The fragment needs a view, so it must already be added, though it need not be visible.
     */
    static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    static void click(Fragment fragment, int id) {
        // performClick runs the click listener synchronously, so any check done on the device,
        // such as a toast, is visible on the next line.
        fragment.getView().findViewById(id).performClick();
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest popup the shadow recorded, which may already be dismissed; callers that
     * need a live popup also check isShowing.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String popupText(int id) {
        // Throws NullPointerException when no popup exists or the id is missing from it.
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void signUpThenActivateShowsProfile() throws Exception {
        String phone = TestSupport.newPhone();
        Fragment signup = MainFragment.signupFragment;
        type(signup, R.id.EditTxtName_FrSignup, "سارا");
        type(signup, R.id.EditTxtUser_FrSignup, phone);
        type(signup, R.id.EditTxtPass_FrSignup, "pass1");
        // A valid sign-up swaps the sign-up form for the encode fragment, whose message names the
        // number and whose countdown becomes visible.
        click(signup, R.id.BtnLogin_FrSignup);
        Fragment encode = MainFragment.encodeFragment;
        waitFor(encode::isVisible);
        assertFalse(signup.isVisible());
        assertTrue(text(encode, R.id.TxtMsg_FrEncode).contains(phone));
        assertEquals(View.VISIBLE, encode.getView().findViewById(R.id.TxtTimer_FrEncode).getVisibility());

        // A wrong code is answered with a popup carrying the error text.
        type(encode, R.id.EditTxtUser_FrEncode, "00000");
        click(encode, R.id.BtnLogin_FrEncode);
        waitFor(() -> popup() != null && popup().isShowing());
        assertEquals("کد وارد شده صحیح نیست", popupText(R.id.PopupShowMsg_TxtTitle));
        // Closed as a user would before the retry.
        popup().dismiss();

        // codeFor reads the code the stub server issued for this number, which a user would
        // receive by SMS.
        type(encode, R.id.EditTxtUser_FrEncode, StubServer.codeFor(phone));
        click(encode, R.id.BtnLogin_FrEncode);
        waitFor(() -> MainFragment.profileFragment.isVisible());
        // Activation logs the user in: loginState becomes T and the number is saved under username
        // in MyPrefers.
        assertEquals("T", AppSession.loginState);
        assertEquals("سارا", text(MainFragment.profileFragment, R.id.TxtName_FrgProfile));
        assertEquals(phone, main.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).getString("username", null));
    }

    @Test
    public void signUpChecksFieldsOnThePhone() {
        // These checks run on the device before any request, so each toast is asserted right after
        // its click without waiting.
        Fragment signup = MainFragment.signupFragment;
        type(signup, R.id.EditTxtName_FrSignup, "سارا");
        // A four-digit number fails the phone check even though the other fields are filled.
        type(signup, R.id.EditTxtUser_FrSignup, "0912");
        type(signup, R.id.EditTxtPass_FrSignup, "pass1");
        click(signup, R.id.BtnLogin_FrSignup);
        assertEquals("شماره موبایل خود را صحیح وارد نمایید", ShadowToast.getTextOfLatestToast());
        type(signup, R.id.EditTxtUser_FrSignup, TestSupport.newPhone());
        // With a valid number but an empty name, the missing-field message replaces the phone
        // message.
        type(signup, R.id.EditTxtName_FrSignup, "");
        click(signup, R.id.BtnLogin_FrSignup);
        assertEquals("لطفا تمام بخش را وارد نمایید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resendAndWrongNumberOnTheActivationScreen() throws Exception {
        String phone = TestSupport.newPhone();
        // The user is registered directly on the server, bypassing the form; the first code is
        // kept so that a resend can be detected when the code changes.
        TestSupport.post("users", "new", "name", "نیما", "user_name", phone, "pass", "p", "ag", "");
        String firstCode = StubServer.codeFor(phone);
        // Set by hand because the sign-up form that would set it is skipped here.
        AppSession.userName = phone;
        Fragment encode = MainFragment.encodeFragment;
        // TxtTimer2 is tapped directly; after the resend it is hidden and TxtTimer is shown again.
        encode.getView().findViewById(R.id.TxtTimer2_FrEncode).performClick();
        waitFor(() -> !firstCode.equals(StubServer.codeFor(phone)));
        waitFor(() -> text(encode, R.id.TxtMsg_FrEncode).startsWith("کد جدید"));
        assertEquals(View.VISIBLE, encode.getView().findViewById(R.id.TxtTimer_FrEncode).getVisibility());
        assertEquals(View.GONE, encode.getView().findViewById(R.id.TxtTimer2_FrEncode).getVisibility());

        // The wrong-number link returns to the sign-up form and clears AppSession.userName.
        click(encode, R.id.TxtNumIsMisted_FrEncode);
        idle(100);
        assertTrue(MainFragment.signupFragment.isVisible());
        assertFalse(encode.isVisible());
        assertEquals("", AppSession.userName);
    }

    @Test
    public void logInWithPasswordShowsProfile() throws Exception {
        String phone = TestSupport.newPhone();
        // Creates an activated user with this password and returns its token, which this test
        // ignores.
        TestSupport.register(phone, "pw12");
        Fragment login = MainFragment.loginFragment;
        assertFalse(MainFragment.signupFragment.isVisible());
        type(login, R.id.EditTxtUser_FrLoginFrg1, phone);
        type(login, R.id.EditTxtPass_FrLoginFrg1, "wrong");
        click(login, R.id.BtnLogin_FrLoginFrg1);
        waitFor(() -> popup() != null && popup().isShowing());
        assertEquals("نام کاربری یا رمز ورود صحیح نیست", popupText(R.id.PopupShowMsg_TxtTitle));
        // A failed login must leave loginState unequal to T.
        assertNotEquals("T", AppSession.loginState);
        popup().dismiss();

        type(login, R.id.EditTxtPass_FrLoginFrg1, "pw12");
        click(login, R.id.BtnLogin_FrLoginFrg1);
        waitFor(() -> MainFragment.profileFragment.isVisible());
        assertEquals("T", AppSession.loginState);
        assertFalse(login.isVisible());
        assertEquals(phone, main.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).getString("username", null));
        // Once logged in, no log line may contain the session token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg.contains(AppSession.token));
    }

    @Test
    public void openFragmentShowsTheAskedScreenAlone() {
        // Each switch is checked only after 1600 ms of idle looper time, so openFragment may post
        // the change instead of making it at once.
        activity_main.openFragment("Signup");
        idle(1600);
        assertTrue(MainFragment.signupFragment.isVisible());
        assertFalse(MainFragment.loginFragment.isVisible());
        activity_main.openFragment("Login");
        idle(1600);
        assertTrue(MainFragment.loginFragment.isVisible());
        assertFalse(MainFragment.signupFragment.isVisible());
        // With two calls back to back, the later one decides the result; the empty name gives the
        // login form.
        activity_main.openFragment("Signup");
        activity_main.openFragment("");
        idle(1600);
        assertTrue(MainFragment.loginFragment.isVisible());
        assertFalse(MainFragment.signupFragment.isVisible());
    }

    @Test
    public void logInBeforeActivationOffersActivation() throws Exception {
        String phone = TestSupport.newPhone();
        // Registration without activation; the first code is kept to detect the resend that the
        // popup below triggers.
        TestSupport.post("users", "new", "name", "نیما", "user_name", phone, "pass", "p", "ag", "");
        String firstCode = StubServer.codeFor(phone);
        Fragment login = MainFragment.loginFragment;
        type(login, R.id.EditTxtUser_FrLoginFrg1, phone);
        type(login, R.id.EditTxtPass_FrLoginFrg1, "p");
        click(login, R.id.BtnLogin_FrLoginFrg1);
        // Waits specifically for a popup with the PopupBuyAcc OK button, the one that offers
        // activation for an unactivated account.
        waitFor(() -> popup() != null && popup().getContentView().findViewById(R.id.PopupBuyAcc_BtnOk) != null);
        popup().getContentView().findViewById(R.id.PopupBuyAcc_BtnOk).performClick();
        // A changed code shows that accepting sent a new one; the tab then moves to the encode
        // fragment.
        waitFor(() -> !firstCode.equals(StubServer.codeFor(phone)));
        idle(100);
        assertTrue(MainFragment.encodeFragment.isVisible());
        assertFalse(login.isVisible());
    }

    @Test
    public void contactShowsTheContactText() {
        click(MainFragment.loginFragment, R.id.TxtTele_FrLoginFrg1);
        // The popup shows the ContactTel string resource unchanged.
        assertEquals(main.getString(R.string.ContactTel), popupText(R.id.PopupShowMsg_TxtTitle));
    }

    @Test
    public void forgotPasswordInThreeStepsWithNoSmsResendThenLogIn() throws Exception {
        String phone = TestSupport.newPhone();
        TestSupport.register(phone, "old");
        click(MainFragment.loginFragment, R.id.TxtForgetPass_FrLoginFrg1);
        idle(100);
        Fragment forgot = MainFragment.forgotPasswordFragment;
        assertTrue(forgot.isVisible());

        // Each of the three steps validates on the device first, and an empty field gives a toast
        // before any request.
        click(forgot, R.id.BtnLogin_ActForgetPassword);
        assertEquals("نام کاربری را وارد نمایید", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.EditTxtUser_ActForgetPassword, phone);
        click(forgot, R.id.BtnLogin_ActForgetPassword);
        // Step one: a known user name reveals the code box once the reply arrives.
        waitFor(() -> forgot.getView().findViewById(R.id.LinCode_ActForgetPassword).getVisibility() == View.VISIBLE);
        String firstCode = StubServer.codeFor(phone);
        // 121 seconds of idle time lets the countdown started with the code step run out, so the
        // no-SMS button accepts the tap.
        idle(121000);
        click(forgot, R.id.BtnNoGetSms_ActForgetPassword);
        // A resend both issues a new code on the server and restarts a countdown whose label
        // begins with the prefix checked here.
        waitFor(() -> !firstCode.equals(StubServer.codeFor(phone)) && text(forgot, R.id.TxtNoGetSms__ActForgetPassword).startsWith("تا "));

        click(forgot, R.id.BtnLogin_ActForgetPassword);
        assertEquals("کد تایید را وارد نمایید", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.EditTxtCode_ActForgetPassword, StubServer.codeFor(phone));
        // A second tap before the reply still leaves the page at the new-password step.
        click(forgot, R.id.BtnLogin_ActForgetPassword);
        click(forgot, R.id.BtnLogin_ActForgetPassword);
        waitFor(() -> forgot.getView().findViewById(R.id.LinPass_ActForgetPassword).getVisibility() == View.VISIBLE);
        // A wall-clock pause gives a reply to the duplicate tap time to arrive; after the idle,
        // the page must still be at the new-password step with the no-SMS button gone.
        Thread.sleep(500);
        idle(121000);
        assertTrue(forgot.isVisible());
        assertEquals(View.GONE, forgot.getView().findViewById(R.id.BtnNoGetSms_ActForgetPassword).getVisibility());

        // Step three: an empty password is refused on the device, and a filled one returns to the
        // login form.
        click(forgot, R.id.BtnLogin_ActForgetPassword);
        assertEquals("رمز ورود جدید را وارد نمایید", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.EditTxtPass_ActForgetPassword, "new");
        click(forgot, R.id.BtnLogin_ActForgetPassword);
        waitFor(() -> MainFragment.loginFragment.isVisible());
        assertFalse(forgot.isVisible());

        // Confirmed on the server: the new password now logs in, shown by login T in the JSON
        // reply.
        assertTrue(TestSupport.post("users", "login", "user_name", phone, "pass", "new", "ag", "").contains("\"login\":\"T\""));
    }

    @Test
    public void profileRefreshAndLogOut() throws Exception {
        String phone = TestSupport.newPhone();
        // The returned token and the number go into AppSession so the profile refresh runs as this
        // user.
        String token = TestSupport.register(phone, "pw");
        AppSession.userName = phone;
        AppSession.token = token;
        Fragment profile = MainFragment.profileFragment;
        click(profile, R.id.RelUpdateAcc_FrgProfile);
        // The pending text is set synchronously on the click; the reply replaces it later.
        assertEquals("در حال دریافت", text(profile, R.id.TxtStateAcc));
        waitFor(() -> "منقضی شده".equals(text(profile, R.id.TxtStateAcc)));
        // An unpaid account reads as expired with zero days left and stays logged in.
        assertEquals("۰ روز", text(profile, R.id.TxtSalAcc));
        assertEquals("T", AppSession.loginState);

        // After markPaid the same refresh reports an active state and 30 days.
        StubServer.markPaid(phone);
        click(profile, R.id.RelUpdateAcc_FrgProfile);
        waitFor(() -> "فعال".equals(text(profile, R.id.TxtStateAcc)));
        assertEquals("۳۰ روز", text(profile, R.id.TxtSalAcc));

        // Marks the profile as the shown fragment before exit is tapped.
        MainFragment.currentFragment = profile;
        click(profile, R.id.TxtExit_FrProfile);
        idle(100);
        // Logout sets loginState to F, empties the user name and the stored t preference, and
        // shows the login form.
        assertEquals("F", AppSession.loginState);
        assertEquals("", AppSession.userName);
        assertEquals("", main.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).getString("t", null));
        assertTrue(MainFragment.loginFragment.isVisible());
        // frag5 stays attached to the main activity after logout.
        assertTrue(activity_main.frag5.isAdded());
    }

    @Test
    public void updateCheckOffersTheNewVersion() throws Exception {
        click(MainFragment.profileFragment, R.id.RelUpdateApp_FrProfile);
        // Waits for the popup that carries a PopupBuyAcc message, which holds the release text
        // from the server.
        waitFor(() -> popup() != null && popup().getContentView().findViewById(R.id.PopupBuyAcc_TxtMsg) != null);
        assertEquals("نسخه ۲ با امکانات تازه منتشر شد.", popupText(R.id.PopupBuyAcc_TxtMsg));
        popup().getContentView().findViewById(R.id.PopupBuyAcc_BtnOk).performClick();
        // The application's shadow records activities started from any context, including the
        // popup's OK button.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
    }
}
