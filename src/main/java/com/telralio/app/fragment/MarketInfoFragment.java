/*
 * Shows one coin's live market figures and opens its chart. Creating the view sets autoRefresh and
 * starts a ResponseFetcher, which fetches the coin's JSON off the main thread and writes the
 * figures into the shared static text views. It then schedules a new fetcher five seconds later,
 * and the chain ends at the first scheduled check that finds autoRefresh off. The fetchers read
 * the coin's slug and symbol from activity_show_sahm's static fields, so those must be set before
 * this tab opens.
 */
package com.telralio.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telralio.app.R;
import com.telralio.app.Utils.PersianNumbers;
import com.telralio.app.Utils.RequestManager;
import com.telralio.app.activity_show_chart;
import com.telralio.app.activity_show_sahm;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Market tab of the coin page: the coin's price, change, market cap and volume, fetched again
 * every few seconds while autoRefresh is on, and the way to its chart.
 */
public class MarketInfoFragment extends Fragment {

    /**
     * Switched on by the market tab and off by the other tabs and when the page closes.
     */
    public static boolean autoRefresh;
    /**
     * These are static so the static ResponseFetcher can reach them; each onCreateView points them
     * at its newest views, and every running fetcher writes there.
     */
    private static TextView priceView, changeView, marketCapView, volumeView, rankView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr1_act_show_sahm, container, false);
        priceView = view.findViewById(R.id.TxtPrice_Fr1ActShowSahm);
        changeView = view.findViewById(R.id.TxtChange_Fr1ActShowSahm);
        marketCapView = view.findViewById(R.id.TxtMarketCap_Fr1ActShowSahm);
        volumeView = view.findViewById(R.id.TxtVolume_Fr1ActShowSahm);
        rankView = view.findViewById(R.id.TxtRank_Fr1ActShowSahm);
        Button chartButton = view.findViewById(R.id.BtnChart_Fr1ActShowSahm);
        chartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), activity_show_chart.class);
                intent.putExtra("symbol", activity_show_sahm.sahmSymbol);
                startActivity(intent);
            }
        });
        // This must be true before the first fetch, since each fetch checks it to decide whether
        // to schedule the next one.
        autoRefresh = true;
        new ResponseFetcher(getContext()).execute();
        return view;
    }

    /**
     * Loads the coin's market data by its slug, with a cache-breaking number, shows it, and runs
     * again five seconds later while autoRefresh is on.
     */
    public static class ResponseFetcher extends AsyncTask<Void, Void, String> {

        private final Context context;
        private final String url;

        public ResponseFetcher(Context context) {
            this.context = context;
            // The URL is built once per fetcher and ends with the current time in milliseconds, so
            // each five-second fetch asks for a different address.
            url = context.getString(R.string.wsb) + "/" + RequestManager.coinsPath + activity_show_sahm.sahmSlug
                    + RequestManager.jsonSuffix + System.currentTimeMillis();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String reply) {
            try {
                JSONObject coin = new JSONObject(reply);
                priceView.setText(PersianNumbers.toPersianDigits(PersianNumbers.formatNumber(coin.getString("price")) + " $"));
                changeView.setText(PersianNumbers.toPersianDigits(coin.getString("change_24h") + "%"));
                // The text is red when the change starts with a minus sign and green otherwise:
                // "-1.2" is red, while "0" and "3.4" are green.
                changeView.setTextColor(context.getResources().getColor(coin.getString("change_24h").startsWith("-") ? R.color.red : R.color.green));
                marketCapView.setText(PersianNumbers.toPersianDigits(PersianNumbers.formatNumber(coin.getString("market_cap"))));
                volumeView.setText(PersianNumbers.toPersianDigits(PersianNumbers.formatNumber(coin.getString("volume_24h"))));
                rankView.setText(PersianNumbers.toPersianDigits(coin.getString("rank")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The delay is set whether or not the figures were shown, because the catch above
            // takes every exception, so a failed fetch costs only one cycle. The Handler is made
            // on the main thread here, so the delayed run happens there too.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the delay ends, not when it was set, so turning
                    // autoRefresh off stops the chain within five seconds.
                    if (autoRefresh) new ResponseFetcher(context).execute();
                }
            }, 5000);
        }
    }
}
