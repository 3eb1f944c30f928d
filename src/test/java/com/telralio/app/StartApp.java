/*
 * A single Robolectric test with native graphics that resolves the manifest's launcher activity,
 * launches it, waits until it queues its next activity, and launches that activity with the same
 * intent. After three seconds of idling, printTexts walks the visible view tree and prints every
 * non-empty TextView, and the decor view is drawn into a bitmap written as a PNG.
 */
package com.telralio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its users do, in its host: the stand-in server, then the launcher activity of
 * the manifest, until activity_main shows; prints the screen's texts and saves target/screenshot.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity matching the launcher intent is used; if none matches, get(0) throws
        // and the test fails.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity splash = TestSupport.launch(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher);
        // The splash queues its next activity only after its own work and delay, so this polls
        // until an intent is waiting.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = TestSupport.launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        TestSupport.idle(3000);
        System.out.println("Screen: " + main.getClass().getSimpleName());
        printTexts(main.getWindow().getDecorView());
        View root = main.getWindow().getDecorView();
        // The bitmap has the decor view's laid-out size, and NATIVE graphics mode makes draw paint
        // real pixels into it.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE returns at once, so none of its children are printed either.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
