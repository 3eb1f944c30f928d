/*
 * Builds a menu of three tappable panels that open the news, tahlil or buy-tahlil screens, gated
 * by string flags held in AppSession. Each flag counts as true only when it equals "T". Any flag
 * that is still null is set to "F" first, so the equals calls in the click listeners always have a
 * non-null receiver.
 */
package com.telralio.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.telralio.app.R;
import com.telralio.app.activity_buy_tahlil;
import com.telralio.app.activity_news;
import com.telralio.app.activity_tahlil;
import com.telralio.app.Utils.AppSession;
import com.telralio.app.Utils.PopupHelper;

public class HomeMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //inflate
        View view = inflater.inflate(R.layout.fragment_3, container, false);

        //reference UI
        final RelativeLayout newsButton = view.findViewById(R.id.RelBtnNews_Fr2);
        final RelativeLayout tahlilButton = view.findViewById(R.id.RelTahlil_Fr2);
        final RelativeLayout signalButton = view.findViewById(R.id.RelSignal_Fr2);

        //check
        if (AppSession.loginState == null) {

            AppSession.loginState = "F";
        }

        if (AppSession.accountState == null) {

            AppSession.accountState = "F";
        }

        if (AppSession.enTahlilSignal == null) {

            AppSession.enTahlilSignal = "F";
        }

        // Visibility is fixed when the view is created. The login and account flags, by contrast,
        // are read at each tap, so changes to them take effect without rebuilding the view.
        signalButton.setVisibility(AppSession.enTahlilSignal.equals("T") ? View.VISIBLE : View.GONE);

        //define listener
        signalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A logged-out user gets the Title04 popup, anchored on this panel, instead of the
                // purchase screen.
                if (AppSession.loginState.equals("T")) {

                    Intent intent = new Intent(getContext(), activity_buy_tahlil.class);
                    startActivity(intent);
                }
                else {

                    //if it is not, show a message
                    PopupHelper.showMessagePopup(getContext(), signalButton, getResources().getString(R.string.Title04));
                }
            }
        });

        //define listener
        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // News needs no login or account check.
                Intent intent = new Intent(getContext(), activity_news.class);
                startActivity(intent);
            }
        });

        //define listener
        tahlilButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Two gates in order: not logged in gives Title04, logged in without accountState
                // "T" gives Title05, and only when both flags are "T" does the tahlil screen open.
                if (AppSession.loginState.equals("T")) {

                    if (AppSession.accountState.equals("T")) {

                        Intent intent = new Intent(getContext(), activity_tahlil.class);
                        startActivity(intent);
                    }
                    else {

                        //if it is not, show a message
                        PopupHelper.showMessagePopup(getContext(), tahlilButton, getResources().getString(R.string.Title05));
                    }
                }
                else {

                    //if it is not, show a message
                    PopupHelper.showMessagePopup(getContext(), tahlilButton, getResources().getString(R.string.Title04));
                }
            }
        });

        return view;
    }
}
