// Stand-in for the Tapsell ad SDK's banner view: a plain box that shows a fixed "ad" label in
// place of a served ad, so that layouts and loadAd calls work without the SDK.
package ir.tapsell.sdk.bannerads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class TapsellBannerView extends TextView {

    public TapsellBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void loadAd(Context context, String zoneId, TapsellBannerType type) {
        setText("تبلیغ");
    }
}
