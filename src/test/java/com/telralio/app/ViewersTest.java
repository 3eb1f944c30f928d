package com.telralio.app;

import static com.telralio.app.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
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
        String url = shadowOf((WebView) chart.findViewById(R.id.Wb_ActShowChart)).getLastLoadedUrl();
        assertEquals(activity_main.chartUrl + "&s=ETH", url);
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains("<h3>ETH</h3>") && page.contains("<polyline"));
        }
    }

    static MotionEvent pinch(int action, float spread) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 200 - spread;
        coords[0].y = 200;
        coords[1].x = 200 + spread;
        coords[1].y = 200;
        long now = SystemClock.uptimeMillis();
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        return MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void imageViewerZoomsUpToFourTimesAndCloses() {
        activity_show_img viewer = TestSupport.launch(activity_show_img.class,
                new Intent(RuntimeEnvironment.getApplication(), activity_show_img.class).putExtra("picurl", TestSupport.base() + "/files/none.jpg"));
        TouchImageView image = viewer.findViewById(R.id.touchImageView);
        image.setImageResource(R.drawable.ic_placeholder);
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 50));
        image.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        for (float spread = 60; spread <= 600; spread += 10) {
            image.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, spread));
            idle(20);
        }
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(4f, values[Matrix.MSCALE_X], 0.01f);

        viewer.findViewById(R.id.BtnBack_ShowPic).performClick();
        assertTrue(viewer.isFinishing());
    }
}
