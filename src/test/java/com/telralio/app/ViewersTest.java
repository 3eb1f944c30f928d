/*
 * Tests two viewer screens against the stub server, which setUp starts before the main activity is
 * launched. The chart test checks the URL the chart screen hands its web view, then fetches that
 * URL itself and checks the served page. The image test loads a picture through the viewer,
 * pinches with synthetic two-finger touches, drags with one finger and presses the back button. It
 * reads the drawn position back from the view's image matrix rather than from the view's own
 * state.
 */
package com.telralio.app;

import static com.telralio.app.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.telralio.app.Utils.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 16 and 17: a coin's chart page, and the zoomable image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.launch(activity_main.class, null);
    }

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    @Test
    public void chartLoadsTheCoinsChartPage() throws Exception {
        activity_show_chart chart = TestSupport.launch(activity_show_chart.class,
                new Intent(RuntimeEnvironment.getApplication(), activity_show_chart.class).putExtra("symbol", "ETH"));
        // The chart screen is expected to append the coin symbol, taken from the "symbol" extra,
        // to the shared chart URL.
        String url = shadowOf((WebView) chart.findViewById(R.id.Wb_ActShowChart)).getLastLoadedUrl();
        assertEquals(activity_main.chartUrl + "&s=ETH", url);
        // Fetches the URL over HTTP so the test checks what the web view would receive, not only
        // the address it was given.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains("<h3>ETH</h3>") && page.contains("<polyline"));
        }
    }

    /**
     * Builds a raw MotionEvent with one pointer per x value. Pointer ids are 0, 1, … in argument
     * order, and every pointer sits at y = 200.
     */
    static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta state, button state, device id, edge flags,
        // source and flags are 0, and the x and y precisions are 1.
        return MotionEvent.obtain(now, now, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Where the viewer draws its picture, in the view's coordinates. */
    static RectF shown(TouchImageView image) {
        // Maps the picture's intrinsic bounds through the current image matrix, so any scale or
        // translation the viewer applied shows up in the result.
        RectF rect = new RectF(0, 0, image.getDrawable().getIntrinsicWidth(), image.getDrawable().getIntrinsicHeight());
        image.getImageMatrix().mapRect(rect);
        return rect;
    }

    @Test
    public void imageViewerFitsZoomsUpToFourTimesMovesAndCloses() throws Exception {
        activity_show_img viewer = TestSupport.launch(activity_show_img.class,
                new Intent(RuntimeEnvironment.getApplication(), activity_show_img.class).putExtra("picurl", TestSupport.base() + "/files/picture.jpg"));
        TouchImageView image = viewer.findViewById(R.id.touchImageView);
        // Waits until the picture has loaded; the check expects the served picture to be 320
        // pixels wide.
        TestSupport.waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 320);
        // Fitted means the picture spans the full width and is centred vertically.
        RectF fitted = shown(image);
        assertEquals(0, fitted.left, 0.5f);
        assertEquals(image.getWidth(), fitted.right, 0.5f);
        assertEquals(image.getHeight() / 2f, fitted.centerY(), 0.5f);

        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150));
        // A second finger goes down at pointer index 1, which is shifted into the action's
        // pointer-index bits. It starts 20 px from the first finger.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 170));
        // Spreads the fingers from 30 px to 900 px in 10 px steps, idling 20 ms of looper time
        // after each move. 900 / 20 is 45 times the starting gap, far past the 4× limit asserted
        // below.
        for (float spread = 30; spread <= 900; spread += 10) {
            image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 150 + spread));
            idle(20);
        }
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 1050));
        // The zoom is capped at exactly four times the fitted width.
        assertEquals(4 * fitted.width(), shown(image).width(), 0.5f);

        float left = shown(image).left;
        // Only pointer 0 is still down at x = 150, so moving it to 200 should pan the picture by
        // +50.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200));
        assertEquals(left + 50, shown(image).left, 0.5f);
        // A drag far to the right is clamped, so the picture's left edge stops at the view's left
        // edge.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5000));
        assertEquals(0, shown(image).left, 0.5f);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5000));

        viewer.findViewById(R.id.BtnBack_ShowPic).performClick();
        assertTrue(viewer.isFinishing());
    }
}
