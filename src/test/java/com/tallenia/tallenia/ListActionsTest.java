/*
 * Robolectric tests for actions on the whole list: case-insensitive search that Back closes, pull
 * to refresh, settings that change scores and order and outlast a restart, and sorting by distance
 * with and without the location permission. startWithThree stores three restaurants with places
 * and ratings and starts MainActivity. With sorted set it first waits for the score order.
 */
package com.tallenia.tallenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ListActionsTest extends TalleNiaTest {

    /**
     * Ratings give Pizzeria Roma the highest score, then LA PIZZA at 2,00 and Zur Post at 1,00;
     * the places differ so distance sorting gives another order.
     */
    private ActivityController<MainActivity> startWithThree(boolean sorted) throws Exception {
        addRestaurant("Pizzeria Roma", "(48.20, 11.60)", 4, 3, 5, 2, 4);
        addRestaurant("Zur Post", "(48.14, 11.58)", 1, 1, 1, 1, 1);
        addRestaurant("LA PIZZA", "(49.00, 12.00)", 2, 2, 2, 2, 2);
        ActivityController<MainActivity> controller = startMain();
        if (sorted) {
            waitForRows(controller.get(), "Pizzeria Roma", "LA PIZZA", "Zur Post");
        }
        return controller;
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndBackClosesIt() throws Exception {
        MainActivity activity = startWithThree(true).get();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.my_awesome_toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();

        // "PIZ" matches "Pizzeria Roma" and "LA PIZZA" but not "Zur Post"; the lower-case query
        // below must match the same two.
        searchView.setQuery("PIZ", false);
        waitForRows(activity, "Pizzeria Roma", "LA PIZZA");
        // An empty query brings back every row.
        searchView.setQuery("", false);
        waitForRows(activity, "Pizzeria Roma", "LA PIZZA", "Zur Post");

        searchView.setQuery("piz", false);
        waitForRows(activity, "Pizzeria Roma", "LA PIZZA");
        // Back first collapses the open search view, which also clears the filter.
        activity.onBackPressed();
        assertFalse(search.isActionViewExpanded());
        waitForRows(activity, "Pizzeria Roma", "LA PIZZA", "Zur Post");
    }

    @Test
    public void pullToRefreshDeletesCachedImagesAndReloads() throws Exception {
        MainActivity activity = startWithThree(true).get();
        // A fake cached HQ file that the refresh must delete.
        File cached = new File(activity.getFilesDir(), "1_HQ");
        assertTrue(cached.createNewFile());
        // Added on the server after the list loaded, so Adler appears only through the refresh.
        addRestaurant("Adler", null, 5, 5, 5, 5, 5);

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in the private field mListener; reflection fetches
        // it to call onRefresh directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertFalse(cached.exists());
        // Adler's all-5 ratings put it first.
        waitForRows(activity, "Adler", "Pizzeria Roma", "LA PIZZA", "Zur Post");
    }

    @Test
    public void settingsChangeScoresAndOrderAndOutlastARestart() throws Exception {
        ActivityController<MainActivity> controller = startWithThree(true);
        MainActivity activity = controller.get();
        // Drawer position 0 is the header, so item 1 is the first entry, which opens
        // SettingsActivity.
        tapDrawerItem(activity, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // The list is paused while settings show, as with real navigation; resuming then rebuilds
        // it with the new values.
        controller.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // wc's weight 1.0 shows as progress 2; setting 0 drops wc from the scores, and sort_name
        // orders by name.
        assertEquals(2, ((SeekBar) settings.findViewById(R.id.wc)).getProgress());
        ((SeekBar) settings.findViewById(R.id.wc)).setProgress(0);
        ((RadioButton) settings.findViewById(R.id.sort_name)).setChecked(true);
        controller.resume();
        // Pizzeria Roma without wc: 20.5 / 6
        assertEquals(Arrays.asList("2,00", "3,42", "1,00"), waitForRows(activity, "LA PIZZA", "Pizzeria Roma", "Zur Post"));

        // MainActivity is destroyed; the new one below must read the settings saved when it paused
        // and give the same order and scores.
        controller.pause().stop().destroy();
        MainActivity restarted = startMain().get();
        assertEquals(Arrays.asList("2,00", "3,42", "1,00"), waitForRows(restarted, "LA PIZZA", "Pizzeria Roma", "Zur Post"));
    }

    private ActivityController<MainActivity> answerLocationPermission(boolean grant) throws Exception {
        // Sort value 1 is distance, stored before the start so the first load asks for a location.
        prefs().edit().putInt("sortierung", 1).commit();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.137);
        here.setLongitude(11.575);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The simulated position lies near Zur Post at (48.14, 11.58).
        shadowOf(manager).simulateLocation(here);
        // Not waiting for an order, since the order depends on the permission answer.
        ActivityController<MainActivity> controller = startWithThree(false);
        MainActivity activity = controller.get();
        waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // The request code passed back below must be this same 0.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The permission dialog pauses the list and answers before it resumes
        controller.pause();
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // The result is delivered directly with the answer chosen by grant.
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        controller.resume();
        return controller;
    }

    @Test
    public void withThePermissionTheNearestComesFirst() throws Exception {
        MainActivity activity = answerLocationPermission(true).get();
        // Order by distance from the simulated position: Zur Post, then Pizzeria Roma at (48.20,
        // 11.60), then LA PIZZA at (49.00, 12.00).
        waitForRows(activity, "Zur Post", "Pizzeria Roma", "LA PIZZA");

        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Krone");
        dialog.findViewById(R.id.btn_ok).performClick();
        // Without a place the distance counts as 0
        waitForRows(activity, "Krone", "Zur Post", "Pizzeria Roma", "LA PIZZA");
    }

    @Test
    public void withoutThePermissionTheListStays() throws Exception {
        MainActivity activity = answerLocationPermission(false).get();
        // A refusal shows the toast, and the rows keep the order in which they were added.
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        waitForRows(activity, "Pizzeria Roma", "Zur Post", "LA PIZZA");
    }
}
