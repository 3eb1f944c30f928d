package com.telralio.app;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashInflates() {
        activity_splash splash = Robolectric.buildActivity(activity_splash.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.LinMain_ActSplash).getVisibility());
    }
}
