/*
 * Robolectric tests for MainActivity's add and edit dialog, driven through its views. They check
 * results through TalleNiaTest helpers: waitForRows, whose result is compared with the expected
 * score texts, and firstStored for the stored entry. The cases are adding with ratings and a
 * picked place, editing name and rating, and deleting from a dialog opened before a reload. The
 * last case removes a saved place.
 */
package com.tallenia.tallenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EditTest extends TalleNiaTest {

    private static final int[] BARS = {R.id.ambiente, R.id.wc, R.id.karte, R.id.essen, R.id.preis_leistung};

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Clicking a row opens its edit dialog; the newest dialog is taken as the one just opened.
     */
    private Dialog openRow(MainActivity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.recyle_view)).getChildAt(position).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void addWithRatingsAndAPickedPlace() throws Exception {
        MainActivity activity = startMain().get();
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Zur Post");
        // In BARS order: ambiente 4, wc 0, karte 0, essen 5, preis_leistung 3.
        int[] ratings = {4, 0, 0, 5, 3};
        for (int i = 0; i < BARS.length; i++) {
            ((SeekBar) dialog.findViewById(BARS[i])).setProgress(ratings[i]);
        }
        ((SeekBar) dialog.findViewById(R.id.wc)).setProgress(5);
        ((SeekBar) dialog.findViewById(R.id.wc)).setProgress(0);
        assertEquals("4", text(dialog, R.id.ambienteNumber));
        // wc passes through 5 before 0, so the last change really moves the bar to 0; a rating of
        // 0 is shown as "X" rather than a number.
        assertEquals("X", text(dialog, R.id.wcNumber));

        dialog.findViewById(R.id.btn_gps).performClick();
        // The place picker is answered with latitude and longitude extras, which the dialog turns
        // into the text "(48.1, 11.5)", the same form that is stored as location.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 48.1).putExtra("longitude", 11.5));
        assertEquals("(48.1, 11.5)", text(dialog, R.id.text_gps));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_del_gps).getVisibility());

        dialog.findViewById(R.id.btn_ok).performClick();
        // wc and karte at 0 count in neither the sum nor the divisor: 22 / 5.5
        assertEquals(Collections.singletonList("4,00"), waitForRows(activity, "Zur Post"));
        assertEquals("(48.1, 11.5)", firstStored().getString("location"));
    }

    @Test
    public void editChangesNameAndRating() throws Exception {
        // Arguments are name, location, then the five ratings in BARS order, so karte is 5 as
        // checked below.
        addRestaurant("Zur Post", null, 4, 3, 5, 2, 4);
        MainActivity activity = startMain().get();
        waitForRows(activity, "Zur Post");
        Dialog dialog = openRow(activity, 0);
        assertEquals("Zur Post", text(dialog, R.id.name));
        assertEquals("5", text(dialog, R.id.karteNumber));

        ((EditText) dialog.findViewById(R.id.name)).setText("Alte Post");
        ((SeekBar) dialog.findViewById(R.id.essen)).setProgress(5);
        dialog.findViewById(R.id.btn_ok).performClick();
        // 6 + 3 + 2.5 + 10 + 8 over 7
        assertEquals(Collections.singletonList("4,21"), waitForRows(activity, "Alte Post"));
        // Saving an edit keeps the userID of the stored entry.
        assertEquals(userID, firstStored().getLong("userID"));
    }

    @Test
    public void deleteRemovesTheRowOfItsDialog() throws Exception {
        addRestaurant("Zur Post", null, 4, 3, 5, 2, 4);
        addRestaurant("Krone", null, 1, 1, 1, 1, 1);
        MainActivity activity = startMain().get();
        waitForRows(activity, "Zur Post", "Krone");
        Dialog krone = openRow(activity, 1);
        for (int bar : BARS) {
            ((SeekBar) krone.findViewById(bar)).setProgress(5);
        }
        krone.findViewById(R.id.btn_ok).performClick();
        // Zur Post's dialog opens before the reload puts Krone first
        Dialog dialog = openRow(activity, 0);
        waitForRows(activity, "Krone", "Zur Post");
        // Delete acts on the restaurant its dialog was opened for, Zur Post, not on whatever row 0
        // holds now, so only Krone remains.
        dialog.findViewById(R.id.btn_delete).performClick();
        assertEquals(Arrays.asList("5,00"), waitForRows(activity, "Krone"));
    }

    @Test
    public void aRemovedPlaceIsSavedAsNone() throws Exception {
        addRestaurant("Zur Post", "(48.1, 11.5)", 4, 3, 5, 2, 4);
        MainActivity activity = startMain().get();
        waitForRows(activity, "Zur Post");
        Dialog dialog = openRow(activity, 0);
        assertEquals("(48.1, 11.5)", text(dialog, R.id.text_gps));

        dialog.findViewById(R.id.btn_del_gps).performClick();
        assertEquals("", text(dialog, R.id.text_gps));
        dialog.findViewById(R.id.btn_ok).performClick();
        // Saving runs asynchronously. A removed place must leave no "location" key at all, not an
        // empty one.
        waitUntil(() -> !firstStored().has("location"));
        assertFalse(firstStored().has("location"));
    }
}
