package com.telralio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stand-in server, waits on the main looper, and talks to the server as a test's own calls. */
public class TestSupport {

    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /** Starts an activity as the system would; closeAll destroys it after the test. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Destroys the activities a test started, so that the app's static fragments are free again. */
    public static void closeAll() {
        for (ActivityController<?> controller : launched) controller.pause().stop().destroy();
        launched.clear();
        // Started activities are queued for the whole application; what a test left unread goes too.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null) popup.dismiss();
        idle(10);
    }

    public static String base() {
        return RuntimeEnvironment.getApplication().getString(R.string.wsb);
    }

    public static void startServer() throws Exception {
        StubServer.start(Integer.parseInt(base().substring(base().lastIndexOf(':') + 1)));
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for the given time of its clock. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static String newPhone() {
        return String.format("0912%07d", phones.incrementAndGet() % 10000000);
    }

    /** Pulls to refresh, as the user's gesture would. */
    public static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe) throws Exception {
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Logs a new, activated user into the session, as the login screen would. */
    public static String logIn() throws Exception {
        String phone = newPhone();
        com.telralio.app.Utils.AppSession.token = register(phone, "pw");
        com.telralio.app.Utils.AppSession.userName = phone;
        com.telralio.app.Utils.AppSession.loginState = "T";
        return phone;
    }

    /** POSTs form fields to an endpoint of the server and returns the reply text. */
    public static String post(String endpoint, String action, String... fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + "/app/" + endpoint + "?action=" + action).openConnection();
        c.setDoOutput(true);
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /** Signs up and activates a user through the server; returns its token. */
    public static String register(String phone, String pass) throws Exception {
        post("users", "new", "name", "کاربر آزمون", "user_name", phone, "pass", pass, "ag", "");
        JSONObject reply = new JSONArray(post("users", "enable", "user_name", phone, "encode", StubServer.codeFor(phone), "ag", ""))
                .getJSONObject(0);
        return reply.getString("token");
    }

    /** Saves a user as the app does after logging in, so the splash logs in with it. */
    public static void saveLogin(String phone, String token) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).edit()
                .putString("username", phone).putString("t", token).commit();
    }
}
