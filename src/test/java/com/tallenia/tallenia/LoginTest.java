/*
 * Exercises LoginActivity and sign-out through Robolectric, checking toasts, the stored
 * preferences and the activity LoginActivity starts; signIn fills and submits a fresh form. The
 * sign-in test clears what signUp stored so that the form shows, then relies on the server giving
 * back the same user ID for the mail signUp registered. The sign-out test taps the drawer's third
 * row and catches the process exit it causes.
 */
package com.tallenia.tallenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends TalleNiaTest {

    private LoginActivity signIn(String mail, String pw) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Fails if a stored sign-in makes LoginActivity forward at once instead of showing the
        // form.
        assertNull(shadowOf(login).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.login_mail)).setText(mail);
        ((EditText) login.findViewById(R.id.login_password)).setText(pw);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPasswordThenOpensTheList() throws Exception {
        // Without this, signUp's valid sign-in would make LoginActivity skip the form, as the last
        // lines of this test show.
        prefs().edit().clear().commit();
        addRestaurant("Zur Post", null, 4, 3, 5, 2, 4);

        LoginActivity login = signIn("neu@tallenia.test", "");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bitte E-Mail und Passwort eingeben", ShadowToast.getTextOfLatestToast());

        // The server refuses a known mail with another password (403), so the activity must stay
        // open and valid must stay unset.
        login = signIn(mail, "falsch");
        waitUntil(() -> "Anmeldung fehlgeschlagen".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("valid", false));

        LoginActivity signedIn = signIn(mail, "geheim");
        waitUntil(() -> signedIn.isFinishing());
        Intent main = shadowOf(signedIn).getNextStartedActivity();
        assertEquals(mail, main.getStringExtra("mail"));
        // The server answers the same ID for a mail it already knows, so this equals the ID signUp
        // got.
        assertEquals(userID, prefs().getLong("userID", 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitForRows(activity, "Zur Post");
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        assertEquals(mail, ((TextView) drawer.getChildAt(0).findViewById(R.id.nav_mail)).getText().toString());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(mail, shadowOf(again).getNextStartedActivity().getStringExtra("mail"));
    }

    @Test
    public void signOutClearsTheSignInAndRestartsAtTheForm() throws Exception {
        MainActivity activity = startMain().get();
        // Sign-out ends the process. This manager allows every permission check but turns
        // System.exit into a SecurityException, and finally puts the old manager back.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            tapDrawerItem(activity, 2);
        } catch (SecurityException exited) {
            // the process would end here
        } finally {
            System.setSecurityManager(previous);
        }
        // The defaults differ from the expected values, so these pass only if sign-out wrote them.
        assertFalse(prefs().getBoolean("valid", true));
        assertEquals("", prefs().getString("mail", null));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The restart is scheduled as an alarm whose pending intent opens LoginActivity.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.login_button));
    }
}
