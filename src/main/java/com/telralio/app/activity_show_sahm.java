/*
 * Shows one market item's detail screen. It copies the item's fields from the launching intent
 * into static fields, fills the header and builds a horizontal tab strip. Six fragments are
 * created fresh, and only the first is added to the container. One POST request, built from
 * AppSession values and the item fields, fills three static text fields from its reply. Session
 * values and the service URLs kept on activity_main are written to the saved-instance bundle and
 * read back in onCreate before that request is queued. Leaving through back or onStop clears two
 * static flags on fragment classes.
 */
package com.telralio.app;

import androidx.appcompat.app.AppCompatActivity;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PopupHelper;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.adapter.SahmTabAdapter;
import com.telralio.app.fragment.HistoryFragment;
import com.telralio.app.fragment.MarketInfoFragment;
import com.telralio.app.fragment.MessageFragment;
import com.telralio.app.fragment.SahmFragment;
import com.telralio.app.fragment.SahmSearchFragment;
import com.telralio.app.fragment.SahmTotalsFragment;
import com.telralio.app.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_show_sahm extends AppCompatActivity {

    /**
     * The five tab fragments after the first. onCreate replaces all of them with new instances
     * each time it runs, and because they are static they stay reachable after this instance is
     * gone.
     */
    public static Fragment fragmentSecond;
    public static Fragment fragmentThird;
    public static Fragment fragmentFourth;
    public static Fragment fragmentFifth;
    public static Fragment fragmentSixth;

    /**
     * onCreate sets the first of these to false and the rest to true each time the screen is
     * created. Nothing else in this class changes them.
     */
    public static boolean isTabsLoaded;
    public static boolean isFirstFlag;
    public static boolean isSecondFlag;
    public static boolean isThirdFlag;
    public static boolean isFourthFlag;
    public static boolean isFifthFlag;

    /**
     * Item fields copied from the intent extras. onCreate first resets each to an empty string, so
     * a launch without extras leaves empty values rather than those of an earlier item.
     * fetchHistoryIndicators sends id, symbol, slug and companyId.
     */
    public static String sahmId;
    public static String sahmName;
    public static String sahmSymbol;
    public static String sahmSlug;
    public static String sahmFullName;
    public static String sahmIconUrl;
    /**
     * Only the exact value T adds the third tab. Any other value, including the empty default,
     * leaves it out.
     */
    public static String hasTechnicalTab;
    public static String companyId;

    public static FragmentManager fragmentManager;
    public static Fragment fragmentFirst;

    /**
     * Starts as fragmentFirst, the only fragment onCreate adds to the container.
     */
    public static Fragment currentFragment;

    //عنوان تبهای صفحه را به صورت دسته ای جلو آنها قرار می دهد
    RecyclerView tabsRecycler;
    SahmTabAdapter tabsAdapter;
    List<Item> tabItems;

    /**
     * Filled from the indi, his and amar fields of the first element of the fetch reply. onCreate
     * resets them to empty strings before the request is queued, so they stay empty until a reply
     * with at least one element arrives.
     */
    public static String indicatorData;
    public static String historyData;
    public static String statisticsData;


    /**
     * Bundle keys for the saved session and URL values. Each key is used once in
     * onSaveInstanceState and once in onCreate and pairs with exactly one value, so changing a key
     * on one side only makes that value come back null.
     */
    private String agConfigKey = "ag_Config";
    private String tosalConfigKey = "tosal_Config";
    private String nameConfigKey = "name_Config";
    private String accountStateConfigKey = "stete_account_Config";
    private String loginStateKey = "LoginState";
    private String authKey = "Au47ds54fc2z3q";
    private String userNameConfigKey = "user_name_Config";
    private String tokenConfigKey = "token_Config";
    private String msgSenderKey = "MsgSender";
    private String uf1Key = "uf1";
    private String uf3Key = "uf3";
    private String uf4Key = "uf4";

    private String uf5Key = "uf5";

    private String uf6Key = "uf6";
    private String uf7Key = "uf7";

    private String uf3pKey = "uf3p";

    private String uf11Key = "uf11";
    private String uf12Key = "uf12";
    private String uf13Key = "uf13";
    private String uf10pKey = "uf10p";
    private String uf14pKey = "uf14p";
    private String uf9pKey = "uf9p";

    /**
     * Points at the newest instance, set in every onCreate.
     */
    public static Activity hostActivity;


    /**
     * Queues a POST to the market URL with the action named in the URL and eight form fields, then
     * stores three strings from the reply. getParams runs when Volley builds the request body, so
     * it reads the session and item fields at that moment rather than at this call; onCreate sets
     * the item fields before calling this. A missing key stops the copy at that field, leaving
     * earlier fields already set. A network error only shows the generic error toast.
     */
    public static void fetchHistoryIndicators(final Context context) {
        try {
            String requestUrl = activity_main.marketUrl + PopupHelper.actionParam + "hisindi";
            RequestManager.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Volley decodes the body with the charset from the response
                                // headers, falling back to ISO-8859-1. Turning those characters
                                // back into bytes and decoding them as UTF-8 recovers text the
                                // server sent as UTF-8.
                                response = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                                JSONArray jsonArray = new JSONArray(response);
                                // Only the first element is read. An empty array leaves the three
                                // fields as they were, and further elements are ignored.
                                if (jsonArray.length() > 0) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                                    try {
                                        indicatorData = jsonObject.getString("indi");
                                        historyData = jsonObject.getString("his");
                                        statisticsData = jsonObject.getString("amar");
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, context.getString(R.string.ErrorMsg), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_name", AppSession.userName); // 1
                    params.put("token", AppSession.token);// 2
                    params.put("body", AppSession.body);// 3
                    params.put("ag", AppSession.ag); // 4
                    params.put("id", sahmId);   //5
                    params.put("symbol", sahmSymbol);   //6
                    params.put("slug", sahmSlug);   //7
                    params.put("id_com", companyId);   //8
                    return params;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Clears static flags on two fragment classes. Both back navigation and onStop call it, so the
     * flags are false once this screen stops.
     */
    private void resetGlobalFlags() {
        MessageFragment.atTop = false;
        MarketInfoFragment.autoRefresh = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        resetGlobalFlags();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are not restored from the saved state: the first tab is added anew below.
        super.onCreate(null);
        setContentView(R.layout.activity_show_sahm);

        // Restores the values onSaveInstanceState wrote, under the same keys. On a first launch
        // the bundle is null and the current static values are kept.
        if (savedInstanceState != null) {
            AppSession.ag = savedInstanceState.getString(agConfigKey);
            AppSession.tosal = savedInstanceState.getString(tosalConfigKey);
            AppSession.name = savedInstanceState.getString(nameConfigKey);
            AppSession.accountState = savedInstanceState.getString(accountStateConfigKey);
            AppSession.loginState = savedInstanceState.getString(loginStateKey);
            AppSession.body = savedInstanceState.getString(authKey);
            AppSession.userName = savedInstanceState.getString(userNameConfigKey);
            AppSession.token = savedInstanceState.getString(tokenConfigKey);
            AppSession.msgSender = savedInstanceState.getString(msgSenderKey);
            //
            activity_main.usersUrl = savedInstanceState.getString(uf1Key);
            activity_main.commentUrl = savedInstanceState.getString(uf3Key);
            activity_main.arzUrl = savedInstanceState.getString(uf4Key);
            activity_main.marketUrl = savedInstanceState.getString(uf5Key);
            activity_main.tiketUrl = savedInstanceState.getString(uf6Key);
            activity_main.msgsUrl = savedInstanceState.getString(uf7Key);
            //
            activity_main.amarUrl = savedInstanceState.getString(uf3pKey);
            //
            activity_main.historyUrl = savedInstanceState.getString(uf11Key);
            activity_main.indicatorUrl = savedInstanceState.getString(uf12Key);
            activity_main.newsUrl = savedInstanceState.getString(uf13Key);
            //
            activity_main.tahlilUrl = savedInstanceState.getString(uf10pKey);
            activity_main.infoUrl = savedInstanceState.getString(uf14pKey);
            activity_main.chartUrl = savedInstanceState.getString(uf9pKey);
        }

        // Cleared before the request below is queued, so values left from an earlier item are gone
        // until this item's reply arrives.
        indicatorData = "";
        historyData = "";
        statisticsData = "";

        final RelativeLayout relImgBack = findViewById(R.id.RelImgBack_ActShowSahm);

        // All six fragments are created on every onCreate, but only fragmentFirst is added to the
        // container below.
        fragmentFirst = new MarketInfoFragment();
        fragmentSecond = new HistoryFragment();
        fragmentThird = new SahmFragment();
        fragmentFourth = new SahmTotalsFragment();
        fragmentFifth = new SahmSearchFragment();
        fragmentSixth = new MessageFragment();

        // جهت تعیین اینکه کدام فرگمنت نمایش داده می شود از این متغییر استفاده میشود.
        currentFragment = fragmentFirst;

        sahmId = "";
        sahmName = "";
        sahmSymbol = "";
        sahmSlug = "";
        sahmFullName = "";
        sahmIconUrl = "";
        hasTechnicalTab = "";
        companyId = "";

        isTabsLoaded = false;
        isFirstFlag = true;
        isSecondFlag = true;
        isThirdFlag = true;
        isFourthFlag = true;
        isFifthFlag = true;

        final String strCheckInternet = getResources().getString(R.string.hfdicls);

        // لیست دریافت در اداپتر
        tabItems = new ArrayList<>();

        hostActivity = this;

        // معرفی آیتم های صفحه
        final TextView TxtSahmName = findViewById(R.id.TxtSahmName_ActShowSahm);
        final TextView TxtSymbleName = findViewById(R.id.TxtSymble_ActShowSahm);
        ImageView ImgLeftArrow = findViewById(R.id.ImgLeftArrow_ActShowSahm);
        ImageView ImgRightArrow = findViewById(R.id.ImgRightArrow_ActShowSahm);
        final ImageView ImgSymble = findViewById(R.id.ImgSymble_ActShowSahm);

        // گرفتن اطلاعات سهم و نمایش آنها
        Bundle bundle = getIntent().getExtras();
        // Without extras the item fields stay empty, no request is sent and the header keeps its
        // layout defaults. The tab list is still built, without the technical tab.
        if (bundle != null) {
            sahmName = bundle.getString("Name");
            sahmId = bundle.getString("id");
            sahmSymbol = bundle.getString("Symbol");
            sahmSlug = bundle.getString("Slug");
            sahmFullName = bundle.getString("Fname");
            sahmIconUrl = bundle.getString("Icon_url");
            hasTechnicalTab = bundle.getString("have_tec");
            companyId = bundle.getString("id_com");
            fetchHistoryIndicators(this);

            TxtSymbleName.setText(sahmSymbol);
            // Example: name A with full name B gives the header A - B. An empty full name shows
            // just A.
            if (sahmFullName.length() > 0) {
                TxtSahmName.setText(sahmName + " - " + sahmFullName);
            } else {
                TxtSahmName.setText(sahmName);
            }
            // Picasso loads the icon only when the URL string is longer than five characters.
            // Shorter or empty values leave the image view as the layout set it.
            if (sahmIconUrl.length() > 5) {
                Picasso.with(this).load(sahmIconUrl).into(ImgSymble);
            }
        }

        fragmentManager = getSupportFragmentManager();// در اینجا ما به مدیریت فرگمنت ها در این اکتیویتی نیاز داریم

        //عنوان تبهای صفحه را به صورت دسته ای جلو آنها قرار می دهد
        tabsRecycler = findViewById(R.id.RecyclerTabs_ActShowSahm);
        // محل نمایش آنها مشخص می شود
        tabsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, true));
        // اتصال اداپتر برای تبها
        tabsAdapter = new SahmTabAdapter(tabItems, getApplicationContext());

        // هنگام نمایش تبها در بار اول تب در موقعیت 0 بصورت خودکار انتخاب میشود
        SahmTabAdapter.selectedPosition = 0;

        // The layout manager has reverseLayout set, so position 0 is drawn at the end side of the
        // row. The selection index 0 set above marks the first tab in the list.
        tabsRecycler.setAdapter(tabsAdapter);

        // تابع زیر اداپتر را بروزرسانی میکند
        tabsAdapter.notifyDataSetChanged();

        //بوجود آوردن لیست تبهای اولیه
        tabItems.add(new Item(1, "نمای ارز", ""));
        // Tabs carry ids 1 to 6, and id 3 appears only for technical items, so positions and ids
        // can differ. Without it, positions 0 to 4 hold ids 1, 2, 4, 5 and 6; with it, position n
        // holds id n+1.
        tabItems.add(new Item(2, "تاریخچه", ""));
        if (hasTechnicalTab.equals("T")) {
            tabItems.add(new Item(3, "تکنیکال", ""));
        }
        tabItems.add(new Item(4, "آمار", ""));
        tabItems.add(new Item(5, "تحلیل کاربران", ""));
        tabItems.add(new Item(6, "گفتگو", ""));
        // بروز رسانی لیست تبها
        tabsAdapter.notifyDataSetChanged();
        // رنگ پس زمینه تب های عمومی
        tabsRecycler.setBackgroundColor(getResources().getColor(R.color.white));
        // نمایش فرگمنت اول در ابتدا
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only the first fragment is added, tagged 1. commit schedules the transaction, so the
        // fragment attaches after onCreate returns.
        fragmentTransaction.add(R.id.main_containerActShowSahm, fragmentFirst, "1");
        fragmentTransaction.commit();

        // اسکرول تبها به یک موقعیت بعد از آخرین تب قابل مشاهده
        ImgLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) tabsRecycler.getLayoutManager();
                linearLayoutManager.getItemCount();
                // findLastVisibleItemPosition also counts partly shown items. Example: with
                // positions 0 to 2 in view, the strip scrolls to 3.
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // موقعیت آخرین نمای قابل مشاهده را می گیریم و یکی بیشتر می کنیم و شاخص را در موقعیت جدید قرار می دهیم
                tabsRecycler.smoothScrollToPosition(lastVisibleItem + 1);
            }
        });

        // اسکرول تبها به یک موقعیت قبل از اولین تب قابل مشاهده
        ImgRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) tabsRecycler.getLayoutManager();
                linearLayoutManager.getItemCount();
                // موقعیت آخرین نمای قابل مشاهده مورد نظرمان
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // موقعیت اولین نمای قابل مشاهده مورد نظرمان
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                // موقعیت اولین نمای قابل مشاهده را می گیریم و یکی کمتر می کنیم و شاخص را در موقعیت جدید قرار می دهیم
                tabsRecycler.smoothScrollToPosition(Math.max(firstVisibleItem - 1, 0));
            }
        });



        relImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the static flags are cleared just as with the
                // system back key.
                onBackPressed();
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes nine session values and thirteen URLs that onCreate reads back key for key. A
        // value added here needs a matching read there.
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString(agConfigKey, AppSession.ag);
        savedInstanceState.putString(tosalConfigKey, AppSession.tosal);
        savedInstanceState.putString(nameConfigKey, AppSession.name);
        savedInstanceState.putString(accountStateConfigKey, AppSession.accountState);
        savedInstanceState.putString(loginStateKey, AppSession.loginState);
        savedInstanceState.putString(authKey, AppSession.body);
        savedInstanceState.putString(userNameConfigKey, AppSession.userName);
        savedInstanceState.putString(tokenConfigKey, AppSession.token);
        savedInstanceState.putString(msgSenderKey, AppSession.msgSender);
        //
        savedInstanceState.putString(uf1Key, activity_main.usersUrl);
        savedInstanceState.putString(uf3Key, activity_main.commentUrl);
        savedInstanceState.putString(uf4Key, activity_main.arzUrl);
        savedInstanceState.putString(uf5Key, activity_main.marketUrl);
        savedInstanceState.putString(uf6Key, activity_main.tiketUrl);
        savedInstanceState.putString(uf7Key, activity_main.msgsUrl);
        //
        savedInstanceState.putString(uf3pKey, activity_main.amarUrl);
        //
        savedInstanceState.putString(uf11Key, activity_main.historyUrl);
        savedInstanceState.putString(uf12Key, activity_main.indicatorUrl);
        savedInstanceState.putString(uf13Key, activity_main.newsUrl);
        //
        savedInstanceState.putString(uf10pKey, activity_main.tahlilUrl);
        savedInstanceState.putString(uf14pKey, activity_main.infoUrl);
        savedInstanceState.putString(uf9pKey, activity_main.chartUrl);
    }

    @Override
    protected void onStop() {
        // Clears the fragment flags whenever the screen stops, for example when another activity
        // covers it, not only on back.
        super.onStop();
        resetGlobalFlags();
    }

}
