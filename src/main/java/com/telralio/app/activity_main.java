/*
 * Hosts the app's five main screens under a bottom navigation bar and prepares the shared state
 * they use. onCreate builds the endpoint strings through ApiUrls, creates all five fragments and
 * adds only the fifth. Each other fragment is added the first time its tab is chosen, and later
 * switches just hide the visible fragment and show the chosen one. Session values, endpoints,
 * fragments and the fragment manager sit in static fields, so the static openFragment and other
 * classes reach the latest instance's state. onSaveInstanceState writes session values and
 * endpoints under keys that onCreate reads back, and showPendingMessages may open a delayed
 * startup popup.
 */
package com.telralio.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telralio.app.Utils.ApiUrls;
import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.SignatureHelper;
import com.telralio.app.fragments.CoinListFragment;
import com.telralio.app.fragments.HomeMenuFragment;
import com.telralio.app.fragments.InfoListFragment;
import com.telralio.app.fragments.MainFragment;
import com.telralio.app.fragments.PricesFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class activity_main extends AppCompatActivity {


    /**
     * Static so that openFragment and other classes can reach them; each onCreate assigns them
     * again, so they refer to the most recently created activity.
     */
    public static BottomNavigationView bottomNav;
    /**
     * Five tab fragments plus the one now on screen; currentFragment is what every tab switch
     * hides before showing or adding the next, so it has to name a fragment already added to the
     * container.
     */
    public static Fragment frag1, frag2, frag3, frag4, frag5, currentFragment;
    public static FragmentManager fragmentManager;
    /**
     * Each flag tells the tab handler whether to add its fragment or just show it, so every
     * fragment is added at most once per activity; onCreate resets all of them.
     */
    public static boolean frag1Added, frag2Added, frag3Added, frag4Added, frag5Added;
    /**
     * Endpoint strings read by other screens, such as activity_news reading infoUrl; set from
     * ApiUrls in onCreate and written to the saved state.
     */
    public static String usersUrl, commentUrl, arzUrl, marketUrl, tiketUrl, msgsUrl, tahlilUrl, amarUrl, historyUrl, indicatorUrl, chartUrl, newsUrl, infoUrl, signalUrl;
    /**
     * Bundle keys for the saved state; the put in onSaveInstanceState and the get in onCreate must
     * use the same key for the same value, or a value comes back under the wrong field.
     */
    private String keyAg = "ag_Config";
    private String keyTosal = "tosal_Config";
    private String keyName = "name_Config";
    private String keyStateAccount = "stete_account_Config";
    private String keyLoginState = "LoginState";
    private String keyBody = "Au47ds54fc2z3q";
    private String keyUserName = "user_name_Config";
    private String keyToken = "token_Config";
    private String keyMsgSender = "MsgSender";

    /**
     * Keys for the endpoint strings; they do not pair with the fields in numeric order (uf3p holds
     * amarUrl, uf14p holds infoUrl), so check both methods when adding one.
     */
    private String keyUf1 = "uf1";
    private String keyUf3 = "uf3";
    private String keyUf4 = "uf4";
    private String keyUf5 = "uf5";
    private String keyUf6 = "uf6";
    private String keyUf7 = "uf7";
    private String keyUf3p = "uf3p";
    private String keyUf11 = "uf11";
    private String keyUf12 = "uf12";
    private String keyUf13 = "uf13";
    private String keyUf10p = "uf10p";
    private String keyUf14p = "uf14p";
    private String keyUf9p = "uf9p";
    private String keyUf15p = "uf15p";

    /**
     * Kept in a field so the delayed message task in showPendingMessages can write the shown
     * message id after the method has returned.
     */
    private SharedPreferences prefs;
    private String prefsName = "MyMsg";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are not restored from the saved state: the tabs below are added anew.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        // Only a recreated activity gets a bundle, so on a first launch the AppSession values stay
        // as they are; the endpoint fields read here are assigned again from ApiUrls below on
        // every create.
        if(savedInstanceState!=null){
            AppSession.ag = savedInstanceState.getString(keyAg);
            AppSession.tosal = savedInstanceState.getString(keyTosal);
            AppSession.name = savedInstanceState.getString(keyName);
            AppSession.accountState = savedInstanceState.getString(keyStateAccount);
            AppSession.loginState = savedInstanceState.getString(keyLoginState);
            AppSession.body = savedInstanceState.getString(keyBody);
            AppSession.userName = savedInstanceState.getString(keyUserName);
            AppSession.token = savedInstanceState.getString(keyToken);
            AppSession.msgSender = savedInstanceState.getString(keyMsgSender);

            usersUrl = savedInstanceState.getString(keyUf1);
            commentUrl = savedInstanceState.getString(keyUf3);
            arzUrl = savedInstanceState.getString(keyUf4);
            marketUrl = savedInstanceState.getString(keyUf5);
            tiketUrl = savedInstanceState.getString(keyUf6);
            msgsUrl = savedInstanceState.getString(keyUf7);
            amarUrl = savedInstanceState.getString(keyUf3p);
            historyUrl = savedInstanceState.getString(keyUf11);
            indicatorUrl = savedInstanceState.getString(keyUf12);
            newsUrl = savedInstanceState.getString(keyUf13);
            tahlilUrl = savedInstanceState.getString(keyUf10p);
            infoUrl = savedInstanceState.getString(keyUf14p);
            chartUrl = savedInstanceState.getString(keyUf9p);
            signalUrl = savedInstanceState.getString(keyUf15p);
        }

        // ApiUrls is built from the base string resource and supplies each endpoint assigned
        // below.
        ApiUrls apiUrls = new ApiUrls(getResources().getString(R.string.wsb));
        new SignatureHelper().signUrl(getResources().getString(R.string.appversion), AppSession.appVersion);
        usersUrl = apiUrls.getUsersUrl();
        commentUrl = apiUrls.getCommentUrl();
        arzUrl = apiUrls.getArzUrl();
        marketUrl = apiUrls.getMarketUrl();
        tiketUrl = apiUrls.getTiketUrl();
        msgsUrl = apiUrls.getMsgsUrl();
        amarUrl = apiUrls.getAmarUrl();
        historyUrl = apiUrls.getHistoryUrl();
        indicatorUrl = apiUrls.getIndicatorUrl();
        newsUrl = apiUrls.getNewsUrl();
        tahlilUrl = apiUrls.getTahlilUrl();
        infoUrl = apiUrls.getInfoUrl();
        chartUrl = apiUrls.getChartUrl();
        signalUrl = apiUrls.getSignalUrl();


        // A fresh set of tab fragments on every create; frag5 is the start screen, so it becomes
        // the current fragment and is the only one marked as added, since it is added directly
        // below.
        frag1 = new MainFragment();
        frag2 = new InfoListFragment();
        frag3 = new HomeMenuFragment();
        frag4 = new PricesFragment();
        frag5 = new CoinListFragment();
        currentFragment = frag5;

        frag1Added = false;
        frag2Added = false;
        frag3Added = false;
        frag4Added = false;
        frag5Added = true;

        fragmentManager = this.getSupportFragmentManager();

        bottomNav = (BottomNavigationView)
                findViewById(R.id.bottom_navigation);
        // The menu is inflated in code, so its item ids have to be R.id.frag1 to frag5 for the
        // switch below to handle them.
        bottomNav.inflateMenu(R.menu.bottom_menu);


        // Called before the listener is attached, so only the highlight changes and the tab-switch
        // logic does not run for the start tab.
        bottomNav.setSelectedItemId(R.id.frag5);
        // commit is asynchronous: frag5 joins main_container when the main thread next runs
        // pending transactions, not on this line.
        FragmentTransaction fragmentTransaction5 = fragmentManager.beginTransaction();
        fragmentTransaction5.add(R.id.main_container, frag5, "5");
        fragmentTransaction5.commit();

        bottomNav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {

                        Fragment nextFrag;

                        switch (item.getItemId()) {

                            case R.id.frag5:
                                // First visit: the visible fragment is hidden in one transaction
                                // and this one added in a second; both are queued in order, so the
                                // hide runs before the new fragment appears. Later visits hide and
                                // show in a single transaction.
                                if (!frag5Added) {
                                    FragmentTransaction fragmentTransaction5 = fragmentManager.beginTransaction();
                                    fragmentTransaction5.hide(currentFragment);
                                    fragmentTransaction5.commit();

                                    FragmentTransaction fragmentTransaction5_2 = fragmentManager.beginTransaction();
                                    fragmentTransaction5_2.add(R.id.main_container, frag5, "5");
                                    fragmentTransaction5_2.commit();

                                    frag5Added = true;
                                } else {
                                    FragmentTransaction fragmentTransaction5 = fragmentManager.beginTransaction();
                                    fragmentTransaction5.hide(currentFragment);
                                    fragmentTransaction5.show(frag5);
                                    fragmentTransaction5.commit();
                                }
                                nextFrag = frag5;
                                break;

                            case R.id.frag1:
                                if (!frag1Added) {
                                    FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();
                                    fragmentTransaction1.hide(currentFragment);
                                    fragmentTransaction1.commit();

                                    FragmentTransaction fragmentTransaction1_2 = fragmentManager.beginTransaction();
                                    fragmentTransaction1_2.add(R.id.main_container, frag1, "1");
                                    fragmentTransaction1_2.commit();

                                    frag1Added = true;
                                } else {
                                    FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();
                                    fragmentTransaction1.hide(currentFragment);
                                    fragmentTransaction1.show(frag1);
                                    fragmentTransaction1.commit();
                                }
                                nextFrag = frag1;
                                break;

                            case R.id.frag2:
                                if (!frag2Added) {
                                    FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
                                    fragmentTransaction2.hide(currentFragment);
                                    fragmentTransaction2.commit();

                                    FragmentTransaction fragmentTransaction2_2 = fragmentManager.beginTransaction();
                                    fragmentTransaction2_2.add(R.id.main_container, frag2, "2");
                                    fragmentTransaction2_2.commit();

                                    frag2Added = true;
                                } else {
                                    FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
                                    fragmentTransaction2.hide(currentFragment);
                                    fragmentTransaction2.show(frag2);
                                    fragmentTransaction2.commit();
                                }
                                nextFrag = frag2;
                                break;

                            case R.id.frag3:
                                if (!frag3Added) {
                                    FragmentTransaction fragmentTransaction3 = fragmentManager.beginTransaction();
                                    fragmentTransaction3.hide(currentFragment);
                                    fragmentTransaction3.commit();

                                    FragmentTransaction fragmentTransaction3_2 = fragmentManager.beginTransaction();
                                    fragmentTransaction3_2.add(R.id.main_container, frag3, "3");
                                    fragmentTransaction3_2.commit();

                                    frag3Added = true;
                                } else {
                                    FragmentTransaction fragmentTransaction3 = fragmentManager.beginTransaction();
                                    fragmentTransaction3.hide(currentFragment);
                                    fragmentTransaction3.show(frag3);
                                    fragmentTransaction3.commit();
                                }
                                nextFrag = frag3;
                                break;

                            case R.id.frag4:
                                if (!frag4Added) {
                                    FragmentTransaction fragmentTransaction4 = fragmentManager.beginTransaction();
                                    fragmentTransaction4.hide(currentFragment);
                                    fragmentTransaction4.commit();

                                    FragmentTransaction fragmentTransaction4_2 = fragmentManager.beginTransaction();
                                    fragmentTransaction4_2.add(R.id.main_container, frag4, "4");
                                    fragmentTransaction4_2.commit();

                                    frag4Added = true;
                                } else {
                                    FragmentTransaction fragmentTransaction4 = fragmentManager.beginTransaction();
                                    fragmentTransaction4.hide(currentFragment);
                                    fragmentTransaction4.show(frag4);
                                    fragmentTransaction4.commit();
                                }
                                nextFrag = frag4;
                                break;

                            // An id that is not one of the five tabs; returning false leaves the
                            // highlight, currentFragment and every flag as they were.
                            default:
                                return false;
                        }

                        // Updated only after the transactions are queued, so the next switch hides
                        // the fragment that is now on screen.
                        currentFragment = nextFrag;
                        // Runs on every successful switch, so a keyboard opened by a field in the
                        // previous tab is closed.
                        hideKeyboard();

                        return true;
                    }
                });

        // With a reselect listener set, tapping the active tab calls this instead of the selection
        // listener, so nothing happens rather than rerunning the hide and show steps.
        bottomNav.setOnNavigationItemReselectedListener(
                new BottomNavigationView.OnNavigationItemReselectedListener() {
                    @Override
                    public void onNavigationItemReselected(MenuItem item) {

                    }
                });


        // Runs last because the delayed popups are handed bottomNav, which has to be set by then.
        showPendingMessages(this);



    }



    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Each value is written under the same key onCreate reads; a null field is stored as null
        // and comes back as null.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString(keyAg, AppSession.ag);
        savedInstanceState.putString(keyTosal, AppSession.tosal);
        savedInstanceState.putString(keyName, AppSession.name);
        savedInstanceState.putString(keyStateAccount, AppSession.accountState);
        savedInstanceState.putString(keyLoginState, AppSession.loginState);
        savedInstanceState.putString(keyBody, AppSession.body);
        savedInstanceState.putString(keyUserName, AppSession.userName);
        savedInstanceState.putString(keyToken, AppSession.token);
        savedInstanceState.putString(keyMsgSender, AppSession.msgSender);
        savedInstanceState.putString(keyUf1, usersUrl);
        savedInstanceState.putString(keyUf3, commentUrl);
        savedInstanceState.putString(keyUf4, arzUrl);
        savedInstanceState.putString(keyUf5, marketUrl);
        savedInstanceState.putString(keyUf6, tiketUrl);
        savedInstanceState.putString(keyUf7, msgsUrl);
        savedInstanceState.putString(keyUf3p, amarUrl);
        savedInstanceState.putString(keyUf11, historyUrl);
        savedInstanceState.putString(keyUf12, indicatorUrl);
        savedInstanceState.putString(keyUf13, newsUrl);
        savedInstanceState.putString(keyUf10p, tahlilUrl);
        savedInstanceState.putString(keyUf14p, infoUrl);
        savedInstanceState.putString(keyUf9p, chartUrl);
        savedInstanceState.putString(keyUf15p, signalUrl);
    }

    /**
     * Static entry point: after 1500 ms it switches to the frag1 tab, then shows the signup screen
     * for "Signup" or the login screen for any other action inside MainFragment. new Handler()
     * binds to the calling thread's Looper, so callers need a thread with one, normally the main
     * thread. It works on the static fields of the latest activity, so that activity must have run
     * onCreate.
     */
    public static void openFragment(final String action) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {

                    // The same add-once-then-show steps as the tab handler, keeping frag1Added in
                    // step with it so a later tap on the tab does not add frag1 a second time.
                    if (!frag1Added) {
                        FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();
                        fragmentTransaction1.hide(currentFragment);
                        fragmentTransaction1.commit();

                        FragmentTransaction fragmentTransaction1_2 = fragmentManager.beginTransaction();
                        fragmentTransaction1_2.add(R.id.main_container, frag1, "1");
                        fragmentTransaction1_2.commit();

                        frag1Added = true;
                    } else {
                        FragmentTransaction fragmentTransaction1_3 = fragmentManager.beginTransaction();
                        fragmentTransaction1_3.hide(currentFragment);
                        fragmentTransaction1_3.show(frag1);
                        fragmentTransaction1_3.commit();
                    }

                    // Set before setSelectedItemId so that, if that call fires the selection
                    // listener, the listener finds frag1 already added and current.
                    currentFragment = frag1;

                    bottomNav.setSelectedItemId(R.id.frag1);

                    Log.d("kjkjdlkfsd", "Action : " + action);
                    // A null action throws here and lands in the outer catch; the tab switch above
                    // has already happened by then.
                    if (action.equals("Signup")) {
                        try {
                            Log.d("kjkjdlkfsd", "active_Frg1 : " + MainFragment.currentFragment);
                            // Selected before the transaction: when the account tab has not been
                            // created yet, the transaction throws and MainFragment shows this screen.
                            Fragment shownFragment = MainFragment.currentFragment;
                            MainFragment.currentFragment = MainFragment.signupFragment;
                            FragmentTransaction fragmentTransaction = MainFragment.fragmentManager.beginTransaction();
                            fragmentTransaction.hide(shownFragment);
                            fragmentTransaction.show(MainFragment.signupFragment);
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (action.equals("Login")) {
                        // Unlike the signup branch, currentFragment is assigned only after commit,
                        // so if the transaction throws, MainFragment keeps its old current screen.
                        try {
                            FragmentTransaction fragmentTransaction = MainFragment.fragmentManager.beginTransaction();
                            fragmentTransaction.hide(MainFragment.currentFragment);
                            fragmentTransaction.show(MainFragment.loginFragment);
                            fragmentTransaction.commit();
                            MainFragment.currentFragment = MainFragment.loginFragment;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other action, including an empty string, falls back to the login
                        // screen.
                        try {
                            FragmentTransaction fragmentTransaction = MainFragment.fragmentManager.beginTransaction();
                            fragmentTransaction.hide(MainFragment.currentFragment);
                            fragmentTransaction.show(MainFragment.loginFragment);
                            fragmentTransaction.commit();
                            MainFragment.currentFragment = MainFragment.loginFragment;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500);

    }

    /**
     * Hides the soft keyboard for the window that holds bottomNav, so bottomNav has to be set;
     * flag 0 requests no special hide behaviour.
     */
    void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(bottomNav.getWindowToken(), 0);
    }



    /**
     * Chooses the startup popup from the MyMsg preferences: a server message when the "avalinejra"
     * key exists and the message id is new, otherwise the rules popup. Any exception, for example
     * a null AppSession.msgId in the comparison, is caught and only printed, so startup goes on
     * with no popup.
     */
    private void showPendingMessages(final Context context) {

        try {

            boolean showMsg = false;
            boolean showRules = false;
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

            // A message counts as new when no id is stored or the stored id differs; stored "12"
            // with AppSession.msgId "13" gives showMsg true, stored "13" gives false.
            if (prefs.contains("msgid")) {
                String savedMsgId = prefs.getString("msgid", null);
                if (!AppSession.msgId.equals(savedMsgId)) showMsg = true;
            } else {
                showMsg = true;
            }

            //if show msg, check avalinejra mode: if avalinejra mode : show msg
            if (prefs.contains("avalinejra")) {
                // Only this branch uses showMsg; without the "avalinejra" key the rules popup is
                // chosen instead and the message id is not checked further.
                if (showMsg) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A text of one character or less is not shown, yet its id is
                                // still stored below, so that message is not offered again.
                                if (AppSession.messageText.length() > 1)
                                    PopupHelper.showWebMessagePopup(context, bottomNav, AppSession.messageText);

                                SharedPreferences.Editor editor = prefs.edit();
                                // Storing the current id makes the comparison above fail on later
                                // starts until AppSession.msgId changes.
                                editor.putString("msgid", AppSession.msgId);
                                editor.apply();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 900);
                }
            } else {
                //show rules dialog at startup when not avalinejra mode
                showRules = true;
            }

            if (showRules) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Offered on every start while the "avalinejra" key is absent; the
                            // popup receives the same MyMsg preferences.
                            if (AppSession.rulesText.length() > 1)
                                PopupHelper.showRulesPopup(context, bottomNav, AppSession.rulesText, prefs);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 700);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
