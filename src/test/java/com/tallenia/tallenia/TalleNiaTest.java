/*
 * Gives every Robolectric test a newly registered user on one shared in-process HTTP server and
 * writes that user's sign-in to the preferences before the test body runs. The helpers post and
 * read restaurants through the app's own AndrestClient, start MainActivity with the user's mail,
 * tap drawer rows and run the main looper until the shown rows match.
 */
package com.tallenia.tallenia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import model.AndrestClient;
import model.MyConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.TalleNiaServer;

/**
 * Runs each test against the server stand-in, for a user of its own with the sign-in stored as
 * LoginActivity stores it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TalleNiaTest {

    /**
     * Shared by all tests in the JVM: the first signUp creates it on a free port and it is never
     * stopped, so its data outlives each test.
     */
    private static HttpServer server;
    /**
     * Counts sign-ups so that each test gets a new mail, and with it its own user ID and
     * restaurant list on the shared server.
     */
    private static int users;

    protected String mail;
    protected long userID;

    @Before
    public void signUp() throws Exception {
        if (server == null) {
            server = TalleNiaServer.start(0);
        }
        // Set again before each test, which undoes changes a test makes, such as ListTest
        // appending a path.
        MyConstants.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        mail = "user" + (++users) + "@tallenia.test";
        // The server registers a mail it has not seen with this password and answers the new ID as
        // plain text.
        userID = Long.parseLong(request("login", "POST", "{mail: '" + mail + "', pw: 'geheim'}"));
        prefs().edit().putLong("userID", userID).putString("mail", mail).putString("pw", "geheim")
                .putBoolean("valid", true).putInt("sortierung", 0).commit();
    }

    protected static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MyConstants.PREFS_DATA, Context.MODE_PRIVATE);
    }

    protected static String request(String path, String method, String json) throws Exception {
        return new AndrestClient().request(MyConstants.url + path, method,
                json == null ? null : new JSONObject(json));
    }

    /** Stores a restaurant of this user at the server and answers its ID. */
    protected long addRestaurant(String name, String location, int... ratings) throws Exception {
        // Ratings fill ambiente, wc, karte, essen, preis_leistung in that order, so fewer than
        // five throw; a null location leaves the key out, because org.json's put removes a key
        // whose value is null.
        JSONObject r = new JSONObject().put("name", name).put("userID", userID).put("location", location)
                .put("ambiente", ratings[0]).put("wc", ratings[1]).put("karte", ratings[2])
                .put("essen", ratings[3]).put("preis_leistung", ratings[4]);
        return Long.parseLong(request("restaurants", "POST", r.toString()));
    }

    /** This user's first restaurant as the server stores it. */
    protected JSONObject firstStored() throws Exception {
        // The server lists by ascending restaurant ID, so this is the earliest one stored; an
        // empty list throws.
        return new JSONArray(request("restaurants?userID=" + userID, "GET", null)).getJSONObject(0);
    }

    protected ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mail", mail));
        controller.setup();
        return controller;
    }

    /** Taps the drawer's row at the position, as a finger would. */
    protected static void tapDrawerItem(MainActivity activity, int position) {
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        View item = drawer.getChildAt(position);
        // Down and up land 5 pixels inside the row's top-left corner, 50 ms apart, so the drawer's
        // own touch handling sees an ordinary tap.
        long now = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, item.getLeft() + 5, item.getTop() + 5, 0));
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, item.getLeft() + 5, item.getTop() + 5, 0));
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            // Advances the looper's clock 20 ms to run due tasks, then sleeps so HTTP calls on
            // other threads can finish; 500 rounds give ten seconds of sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The texts of one view id in the shown rows, top to bottom. */
    protected static List<String> rows(MainActivity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyle_view);
        List<String> texts = new ArrayList<>();
        // Reads only the rows the list has laid out as children, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    protected static List<String> waitForRows(final MainActivity activity, final String... names) throws Exception {
        final List<String> expected = java.util.Arrays.asList(names);
        // Matches only when the names appear in exactly this order and number. The scores of the
        // same rows are then returned; for example, Zum Ochsen and Bella Italia give 3,36 and
        // 2,43.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(activity, R.id.row_name).equals(expected);
            }
        });
        return rows(activity, R.id.row_score);
    }
}
