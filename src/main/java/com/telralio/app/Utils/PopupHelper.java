/*
 * Builds full-screen popups over the current screen. Each show method inflates a layout, wraps it
 * in a focusable MATCH_PARENT PopupWindow, fills its text, wires buttons that dismiss the window,
 * and shows it centered on the given parent view. Three methods reuse the popup_yes_no layout and
 * only relabel and rewire the yes button: it swaps loginFragment for encodeFragment, opens a
 * payment URL, or opens the download page. wrapHtml styles HTML for the web-view popup. The static
 * strings are URL and signing pieces read by QueryUrlBuilder and SignatureHelper.
 */
package com.telralio.app.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.telralio.app.R;
import com.telralio.app.activity_buy_tahlil;
import com.telralio.app.fragments.EncodeFragment;
import com.telralio.app.fragments.MainFragment;

public class PopupHelper {

    /**
     * Query-string pieces; queryStart is read by QueryUrlBuilder to begin the query.
     */
    public static String actionParam = "action=";
    public static String pageNoParam = "&pageno=";
    public static String queryStart = "?";

    public static String apiPrefix = "api.";
    /**
     * Hashed by SignatureHelper.signUrl between the token and the URL, so changing it changes
     * every signature.
     */
    public static String sessionSalt = "YOUR_SESSION_SALT";
    public static String dataPath = "com/data/cryp";
    public static String domainPrefix = "arzdigital.";
    public static String httpsScheme = "https://";

    /**
     * Prepends a style block that loads vazir.ttf from the app's assets and sets right-to-left
     * justified text, then adds body tags only where they are missing. Example: "<p>Hi</p>"
     * becomes style + "<body><p>Hi</p></body>", while text that already has both tags is kept as
     * is after the style.
     */
    public static String wrapHtml(String html) {

        boolean noOpenBody = !html.toLowerCase().contains("<body>");
        // Both checks ignore case, and the closing check leaves out ">", so a tag such as "</BODY
        // >" also counts.
        boolean noCloseBody = !html.toLowerCase().contains("</body");

        return "<style type=\"text/css\">@font-face {font-family: CustomFont;src: url(\"file:///android_asset/vazir.ttf\")}body {font-family: CustomFont;font-size: medium;text-align: justify;}*{direction: rtl;text-align: justify;background-color:#fff;}</style>" + (noOpenBody ? "<body>" : "") + html + (noCloseBody ? "</body>" : "") ;

    }

    /**
     * Yes/no popup. Yes runs a transaction on MainFragment.fragmentManager with loginFragment and
     * encodeFragment, then calls EncodeFragment.resendCode.
     */
    public static void showActivationPopup(final Context context, View parent, String message) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup = layoutInflater.inflate(R.layout.popup_yes_no, null);
        // Full-screen and focusable, so the popup covers the view behind it and takes key input.
        final PopupWindow popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.update();

        // These ids belong to popup_yes_no and are reused by showPaymentPopup and showUpdate; each
        // of the three sets its own yes-button label.
        final Button btnYes = (Button) popup.findViewById(R.id.PopupBuyAcc_BtnOk);
        final Button btnNo = (Button) popup.findViewById(R.id.PopupBuyAcc_BtnNo);
        final TextView txtMsg = (TextView) popup.findViewById(R.id.PopupBuyAcc_TxtMsg);
        txtMsg.setText(message);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        btnYes.setText("فعال سازی");
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction;
                // Relies on MainFragment's static fragmentManager, loginFragment and
                // encodeFragment being set before the user taps yes.
                transaction = MainFragment.fragmentManager.beginTransaction();
                transaction.hide(MainFragment.loginFragment);
                transaction.show(MainFragment.encodeFragment);
                transaction.commit();
                // commit only schedules the fragment switch, so the resend starts before the new
                // fragment is actually shown.
                EncodeFragment.resendCode(context);

                popupWindow.dismiss();

            }
        });

        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

    }

    public static void showRulesPopup(final Context context, View parent, String message, final SharedPreferences prefs) {

        // Any exception while building or showing the popup is printed and swallowed, so the
        // caller gets neither a popup nor an error.
        try {

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popup = layoutInflater.inflate(R.layout.popup_show_rols, null);
            final PopupWindow popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.update();

            final Button btnYes = (Button) popup.findViewById(R.id.PopupShowRols_BtnOk);
            final Button btnNo = (Button) popup.findViewById(R.id.PopupShowRols_BtnNo);
            final TextView txtMsg = (TextView) popup.findViewById(R.id.PopupShowRols_Txt2);
            txtMsg.setText(message);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // Stored as the string "true", not a boolean; apply writes it in the
                    // background.
                    editor.putString("avalinejra", "true");
                    editor.apply();
                    popupWindow.dismiss();
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining the rules ends the whole process with status 0.
                    System.exit(0);
                    popupWindow.dismiss();
                }
            });

            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void showPaymentPopup(final Context context, View parent, String message, final String url) {


        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup = layoutInflater.inflate(R.layout.popup_yes_no, null);
        final PopupWindow popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.update();

        final Button btnYes = (Button) popup.findViewById(R.id.PopupBuyAcc_BtnOk);
        final Button btnNo = (Button) popup.findViewById(R.id.PopupBuyAcc_BtnNo);
        final TextView txtMsg = (TextView) popup.findViewById(R.id.PopupBuyAcc_TxtMsg);

        // Digits in the message are shown in Persian form, so a price "50000" displays as "۵۰۰۰۰".
        txtMsg.setText(PersianNumbers.toPersianDigits(message));

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        btnYes.setText("پرداخت");
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only loginState "T" lets payment go ahead; any other value shows a toast
                // instead, and a null loginState throws here.
                if (AppSession.loginState.equals("T")) {
                    // The URL opens through an ACTION_VIEW intent only when
                    // activity_buy_tahlil.signalPrice is non-empty; otherwise the tap just closes
                    // the popup.
                    if (!activity_buy_tahlil.signalPrice.equals("")) {
                        Intent viewIntent =
                                new Intent("android.intent.action.VIEW",
                                        Uri.parse(url));
                        context.startActivity(viewIntent);
                    }
                } else {
                    Toast.makeText(context, "جهت پرداخت ابتدا باید وارد شوید", Toast.LENGTH_LONG).show();
                }
                // Runs on every path, so the popup closes whether or not anything was opened.
                popupWindow.dismiss();

            }
        });

        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);


    }

    public static void showMessagePopup(Context context, View parent, String body) {

        // Failures are printed and swallowed, as in showRulesPopup.
        try {

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popup = layoutInflater.inflate(R.layout.popup_show_msg, null);
            final PopupWindow popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.update();

            final Button btnOk = (Button) popup.findViewById(R.id.PopupShowMsg_BtnOk);
            final TextView txtTitle = (TextView) popup.findViewById(R.id.PopupShowMsg_TxtTitle);
            final TextView txtBody = (TextView) popup.findViewById(R.id.PopupShowMsg_Txt2);

            // The whole text goes into the title view and the second text view is hidden, so the
            // popup shows only that text and an OK button.
            txtTitle.setText(body);
            txtBody.setVisibility(View.GONE);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void showWebMessagePopup(Context context, View parent, String html) {

        // Unlike the rules and message popups, this method has no try/catch, so an inflate or
        // lookup failure reaches the caller.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup = layoutInflater.inflate(R.layout.popup_show_msgweb, null);
        final PopupWindow popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.update();

        final Button btnOk = (Button) popup.findViewById(R.id.PopupShowMsgVW_BtnOk);
        final WebView webView = (WebView) popup.findViewById(R.id.PopupShowMsgVW_WV);

        // The asset base URL lets the font url in wrapHtml resolve. The charset travels in the
        // MIME type, and "about:blank" is the history URL.
        webView.loadDataWithBaseURL("file:///android_asset/", wrapHtml(html), "text/html; charset=UTF-8", null, "about:blank");

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

    }

    /**
     * Update offer: the server's message, and a yes button that opens the download page.
     */
    public static void showUpdate(final Context context, View parent, String message) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popup = layoutInflater.inflate(R.layout.popup_yes_no, null);
        final PopupWindow popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.update();

        final Button btnYes = (Button) popup.findViewById(R.id.PopupBuyAcc_BtnOk);
        final Button btnNo = (Button) popup.findViewById(R.id.PopupBuyAcc_BtnNo);
        final TextView txtMsg = (TextView) popup.findViewById(R.id.PopupBuyAcc_TxtMsg);
        txtMsg.setText(message);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        btnYes.setText("دریافت نسخه جدید");
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download page is AppSession.url with "download" appended directly, with no
                // separator added.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppSession.url + "download")));
                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

}
