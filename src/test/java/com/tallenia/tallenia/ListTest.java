/*
 * Drives MainActivity against the test server. The first test checks that rows come out sorted by
 * weighted score with two decimals after a comma, and that the drawer shows the signed-in mail,
 * settings and sign-out. The second test breaks the server URL and checks the error toast.
 */
package com.tallenia.tallenia;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import model.MyConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ListTest extends TalleNiaTest {

    @Test
    public void listShowsWeightedScoresHighestFirstAndTheDrawer() throws Exception {
        // Ratings run ambiente, wc, karte, essen, preis_leistung, in the order addRestaurant puts
        // them.
        addRestaurant("Bella Italia", null, 2, 3, 2, 3, 2);
        addRestaurant("Zum Ochsen", "(48.1, 11.5)", 4, 3, 5, 2, 4);
        MainActivity activity = startMain().get();

        // Default weights 1.5, 1.0, 0.5, 2.0, 2.0: 23.5 / 7 and 17 / 7
        assertEquals(Arrays.asList("3,36", "2,43"), waitForRows(activity, "Zum Ochsen", "Bella Italia"));

        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        assertEquals(3, drawer.getChildCount());
        assertEquals(mail, ((TextView) drawer.getChildAt(0).findViewById(R.id.nav_mail)).getText().toString());
        assertEquals("Einstellungen", ((TextView) drawer.getChildAt(1).findViewById(R.id.nav_title)).getText().toString());
        assertEquals("Abmelden", ((TextView) drawer.getChildAt(2).findViewById(R.id.nav_title)).getText().toString());
    }

    @Test
    public void aFailedLoadHidesTheOverlayAndTellsTheUser() throws Exception {
        // Every request now goes to a path the server answers with 404; signUp sets the URL again
        // before the next test.
        MyConstants.url += "missing/";
        MainActivity activity = startMain().get();
        waitUntil(() -> activity.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        assertEquals("Da hat wohl etwas nicht geklappt", ShadowToast.getTextOfLatestToast());
    }
}
