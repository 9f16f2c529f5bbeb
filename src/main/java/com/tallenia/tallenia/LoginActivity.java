/*
 * Signs the user in, or skips the form when the shared preferences already hold valid = true,
 * handing the stored mail on to MainActivity. The button checks that both fields have text, then
 * signInWebService posts mail and pw as JSON to the login endpoint off the main thread. On an
 * answer it parses the body as the numeric user ID, saves ID, mail, password and the valid flag,
 * and copies them into the DataContainer singleton. It then opens MainActivity.
 */
package com.tallenia.tallenia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import model.AndrestClient;
import model.DataContainer;
import model.MyConstants;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Mit gespeicherter gültiger Anmeldung direkt zur Liste
		SharedPreferences settings = getSharedPreferences(MyConstants.PREFS_DATA, Context.MODE_PRIVATE);
		// The default false makes a fresh install show the form.
		if (settings.getBoolean("valid", false)) {
			openMainActivity(settings.getString("mail", ""));
			// Returning skips setContentView; openMainActivity has already finished this activity.
			return;
		}

		setContentView(R.layout.activity_login);
		final EditText mail = (EditText) findViewById(R.id.login_mail);
		final EditText password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the mail is trimmed; spaces in the password are kept and sent.
				String m = mail.getText().toString().trim();
				String pw = password.getText().toString();
				if (m.length() == 0 || pw.length() == 0) {
					Toast.makeText(LoginActivity.this, R.string.error_field_required,
							Toast.LENGTH_SHORT).show();
					return;
				}
				// A new task per click, since one AsyncTask instance can only be executed once.
				new signInWebService(m, pw).execute();
			}
		});
	}

	private void openMainActivity(String mail) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("mail", mail);
		startActivity(intent);
		// Finishing removes the login screen from the back stack, so Back from the list does not
		// return here.
		finish();
	}

	/*
	 * Sendet Mail und Passwort an den Server, der die userID antwortet oder ablehnt
	 */
	private class signInWebService extends AsyncTask<Void, Void, String> {
		private String mail;
		private String pw;

		signInWebService(String mail, String pw) {
			this.mail = mail;
			this.pw = pw;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				JSONObject data = new JSONObject();
				data.put("mail", mail);
				data.put("pw", pw);
				// AndrestClient throws for a status of 400 or above, so a rejected login also ends
				// in the catch and yields null.
				return new AndrestClient().request(MyConstants.url + "login", "POST", data);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String userID) {
			// null covers both a network failure and a refused login; both show the same toast.
			if (userID == null) {
				Toast.makeText(LoginActivity.this, R.string.error_sign_in, Toast.LENGTH_SHORT).show();
				return;
			}
			// The trim removes surrounding whitespace, e.g. a body "42\n" becomes ID 42.
			long id = Long.parseLong(userID.trim());
			SharedPreferences.Editor editor = getSharedPreferences(MyConstants.PREFS_DATA, Context.MODE_PRIVATE).edit();
			editor.putLong("userID", id);
			editor.putString("mail", mail);
			editor.putString("pw", pw);
			editor.putBoolean("valid", true);
			// commit writes synchronously, so the valid flag is stored before MainActivity starts
			// and the next launch skips the form.
			editor.commit();

			DataContainer dataContainer = DataContainer.getExemplar();
			dataContainer.setUserID(id);
			dataContainer.setUserMail(mail);
			dataContainer.setUserPW(pw);
			openMainActivity(mail);
		}
	}
}
