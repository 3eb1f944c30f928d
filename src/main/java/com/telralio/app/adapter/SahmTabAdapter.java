/*
 * Draws a list of tabs and, when one is tapped, swaps the fragment shown in activity_show_sahm's
 * container. Each Item's count, from 1 to 6, picks one of six fragments held in static fields of
 * activity_show_sahm. A per-tab flag there decides whether that fragment still has to be added;
 * after that, taps only hide the current fragment and show the chosen one. The tapped position
 * goes into the static selectedPosition, and the whole list is rebound so the highlight follows
 * it. Taps also set the static switches MarketInfoFragment.autoRefresh and
 * MessageFragment.polling: autoRefresh is on only after a count-1 tab and polling only after a
 * count-6 tab.
 */
package com.telralio.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telralio.app.R;
import com.telralio.app.activity_show_sahm;
import com.telralio.app.fragment.MarketInfoFragment;
import com.telralio.app.fragment.MessageFragment;
import com.telralio.app.model.Item;

import java.util.List;

public class SahmTabAdapter extends RecyclerView.Adapter<SahmTabAdapter.SahmTabViewHolder> {

    /**
     * The caller's list itself is kept, so changes to it show up only after the owner notifies the
     * adapter.
     */
    List<Item> items;
    Context context;

    int boundCount = 0;
    /**
     * Static, so every instance shares it and it outlives a rebuilt adapter. The default 0
     * highlights the first row before any tap.
     */
    public static int selectedPosition = 0;

    public SahmTabAdapter (List<Item> items, Context context){
        super();
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SahmTabViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sahm_tabs, parent, false);

        return new SahmTabViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SahmTabViewHolder holder, final int position) {

        final Item item = items.get(position);

        // Only the label is bound here; the tab's behaviour comes from item.getCount() in the
        // click handler.
        holder.titleView.setText(item.getLabel());

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection is set and repainted before the switch, so even an item whose
                // count matches no case gets highlighted, although the default branch then returns
                // without changing fragments.
                selectedPosition = position;
                // Rebinds every row, so the colour check at the end of onBindViewHolder clears the
                // old highlight and draws the new one.
                notifyDataSetChanged();

                // the first visit of a tab adds its fragment, later visits only show it again
                switch (item.getCount()) {

                    case 1:

                        // When isTabsLoaded is true the fragment is added, and the flag is then
                        // cleared so later taps take the hide-and-show path.
                        if (activity_show_sahm.isTabsLoaded) {

                            // Hiding the current fragment and adding the new one are two
                            // transactions committed in this order, so the old fragment is hidden
                            // before the new one is added.
                            androidx.fragment.app.FragmentTransaction hideTransaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                            hideTransaction1.hide(activity_show_sahm.currentFragment);
                            hideTransaction1.commit();

                            androidx.fragment.app.FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                            // The tag matches the tab's count, and the other cases tag their
                            // fragments "2" to "6" the same way.
                            transaction.add(R.id.main_containerActShowSahm, activity_show_sahm.fragmentFirst, "1");
                            transaction.commit();

                            activity_show_sahm.isTabsLoaded = false;
                        } else {
                            androidx.fragment.app.FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                            transaction.hide(activity_show_sahm.currentFragment);
                            transaction.show(activity_show_sahm.fragmentFirst);
                            transaction.commit();
                        }

                        // currentFragment is updated after both branches, since the next tap hides
                        // whatever it points to.
                        activity_show_sahm.currentFragment = activity_show_sahm.fragmentFirst;
                        // Only this case turns autoRefresh on; cases 2 to 6 all turn it off.
                        MarketInfoFragment.autoRefresh = true;
                        MessageFragment.polling = false;

                        // Starts a market fetch on every visit, whether the fragment was just
                        // added or shown again.
                        new MarketInfoFragment.ResponseFetcher(context).execute();

                        break;

                    case 2:

                        // From here each case reads the flag named one step lower: count 2 uses
                        // isFirstFlag, count 3 isSecondFlag, and so on up to count 6 with
                        // isFifthFlag. Example: the first tap on a count-3 tab hides the current
                        // fragment, adds fragmentThird tagged "3" and clears isSecondFlag; a later
                        // tap finds the flag false and runs a single hide-and-show transaction.
                        if (activity_show_sahm.isFirstFlag) {

                            androidx.fragment.app.FragmentTransaction hideTransaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                            hideTransaction1.hide(activity_show_sahm.currentFragment);
                            hideTransaction1.commit();

                            androidx.fragment.app.FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                            transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.fragmentSecond, "2");
                            transaction1.commit();
                            activity_show_sahm.isFirstFlag = false;
                        } else {
                            androidx.fragment.app.FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                            transaction.hide(activity_show_sahm.currentFragment);
                            transaction.show(activity_show_sahm.fragmentSecond);
                            transaction.commit();
                        }
                        activity_show_sahm.currentFragment = activity_show_sahm.fragmentSecond;
                        MarketInfoFragment.autoRefresh = false;
                        // Every other tab stops MessageFragment's polling; the chat tab starts it.
                        MessageFragment.polling = false;
                        break;

                    case 3:

                        if (activity_show_sahm.isSecondFlag) {

                            androidx.fragment.app.FragmentTransaction hideTransaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                            hideTransaction1.hide(activity_show_sahm.currentFragment);
                            hideTransaction1.commit();

                            androidx.fragment.app.FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                            transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.fragmentThird, "3");
                            transaction1.commit();
                            activity_show_sahm.isSecondFlag = false;
                        } else {
                            androidx.fragment.app.FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                            transaction.hide(activity_show_sahm.currentFragment);
                            transaction.show(activity_show_sahm.fragmentThird);
                            transaction.commit();
                        }

                        activity_show_sahm.currentFragment = activity_show_sahm.fragmentThird;
                        MarketInfoFragment.autoRefresh = false;
                        MessageFragment.polling = false;
                        break;

                    case 4:

                        if (activity_show_sahm.isThirdFlag) {

                            androidx.fragment.app.FragmentTransaction hideTransaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                            hideTransaction1.hide(activity_show_sahm.currentFragment);
                            hideTransaction1.commit();

                            androidx.fragment.app.FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                            transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.fragmentFourth, "4");
                            transaction1.commit();
                            activity_show_sahm.isThirdFlag = false;
                        } else {
                            androidx.fragment.app.FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                            transaction.hide(activity_show_sahm.currentFragment);
                            transaction.show(activity_show_sahm.fragmentFourth);
                            transaction.commit();
                        }

                        activity_show_sahm.currentFragment = activity_show_sahm.fragmentFourth;
                        MarketInfoFragment.autoRefresh = false;
                        MessageFragment.polling = false;
                        break;

                    case 5:

                        if (activity_show_sahm.isFourthFlag) {

                            androidx.fragment.app.FragmentTransaction hideTransaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                            hideTransaction1.hide(activity_show_sahm.currentFragment);
                            hideTransaction1.commit();

                            androidx.fragment.app.FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                            transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.fragmentFifth, "5");
                            transaction1.commit();
                            activity_show_sahm.isFourthFlag = false;
                        } else {
                            androidx.fragment.app.FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                            transaction.hide(activity_show_sahm.currentFragment);
                            transaction.show(activity_show_sahm.fragmentFifth);
                            transaction.commit();
                        }

                        activity_show_sahm.currentFragment = activity_show_sahm.fragmentFifth;
                        MarketInfoFragment.autoRefresh = false;
                        MessageFragment.polling = false;
                        break;

                    case 6:

                        if (activity_show_sahm.isFifthFlag) {

                            androidx.fragment.app.FragmentTransaction hideTransaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                            hideTransaction1.hide(activity_show_sahm.currentFragment);
                            hideTransaction1.commit();

                            androidx.fragment.app.FragmentTransaction transaction1 = activity_show_sahm.fragmentManager.beginTransaction();
                            transaction1.add(R.id.main_containerActShowSahm, activity_show_sahm.fragmentSixth, "6");
                            transaction1.commit();
                            activity_show_sahm.isFifthFlag = false;
                        } else {
                            androidx.fragment.app.FragmentTransaction transaction = activity_show_sahm.fragmentManager.beginTransaction();
                            transaction.hide(activity_show_sahm.currentFragment);
                            transaction.show(activity_show_sahm.fragmentSixth);
                            transaction.commit();
                            // Messages are reloaded here only when this fragment is shown again;
                            // the first visit, which adds the fragment, skips this call.
                            MessageFragment.loadMessages(context);
                        }

                        activity_show_sahm.currentFragment = activity_show_sahm.fragmentSixth;
                        MarketInfoFragment.autoRefresh = false;
                        // Only this case turns polling on.
                        MessageFragment.polling = true;
                        break;

                    default:
                        // An unknown count returns before hideKeyboard, leaving the fragments,
                        // currentFragment and both switches as they were.
                        return;
                }

                // Runs after every handled tap, using the tapped row's view to reach the window.
                hideKeyboard(context,holder.rowLayout);
            }
        });


        // Compared against the static selection on every bind, so recycled rows also get their
        // background reset.
        if (position == selectedPosition) {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            holder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        boundCount++;

    }

    /**
     * Only the view's window token is used, so any view attached to the window works.
     */
    void hideKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public class SahmTabViewHolder extends RecyclerView.ViewHolder{

        public SahmTabViewHolder(View v) {
            super(v);

            titleView = (TextView) itemView.findViewById(R.id.TxtName_ItemSahmTabs);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemSahmTabs);
        }

        public RelativeLayout rowLayout;
        public TextView titleView;

    }

}
