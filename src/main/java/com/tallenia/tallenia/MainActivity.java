/*
 * Shows the user's restaurant ratings in a list, loads and saves them through REST calls on
 * background tasks, and lets the user add, edit, delete, search, sort and attach photos and map
 * locations. onCreate restores weights and login data from shared preferences into the shared
 * DataContainer, then starts a GET that callRestWebService turns into Restaurant objects with a
 * weighted score, which sortAndNotify orders by score, distance or name. The add and edit dialogs
 * keep their GPS views, location string and pending bitmaps in activity fields, so
 * onActivityResult can fill them after the place picker or camera returns. The next PUT or POST
 * then uploads and caches those bitmaps. Search works on a deep copy in backupRestaurants, from
 * which restaurants is rebuilt and filtered on every query change.
 */
package com.tallenia.tallenia;

import adapter.NavBarRecyclerAdapter;
import adapter.RestaurantRecyclerAdapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import entities.Restaurant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import listener.SeekBarChangeListener;

import model.AndrestClient;
import model.DataContainer;
import model.MyConstants;
import model.Upload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.security.crypto.codec.Base64;

/**
 * The Google API callbacks tell the activity when the location service is connected, so the last
 * known position can be read for distance sorting.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, 
		GoogleApiClient.OnConnectionFailedListener{

	// Das Objekt wird benutzt um alle Aufrufe an die WebApp zu machen
	private AndrestClient rest;
	
	// Die Restaurants die in der RecyclerView angezeigt werden sollen
	private ArrayList<Restaurant> restaurants;
	// Um nach der Suche wieder alle Restaurants anzeigen zu können
	private ArrayList<Restaurant> backupRestaurants;

	// Dateneigenschaften
	private String mail;
	/**
	 * Shared instance holding the rating weights, the sort mode and the login data, filled from
	 * shared preferences in onCreate and written back in onPause.
	 */
	private DataContainer dataContainer;
	/**
	 * Last known device position from the fused location API; read only once the coarse location
	 * permission is granted, and used as the origin for distance sorting.
	 */
	private Location mLastLocation;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Location of the restaurant in the open dialog, kept as "(lat, lng)" from the place picker or
	 * taken from the restaurant, and null when there is none; it is sent with the next add or
	 * save.
	 */
	private String location;

	// Felder für Google Places API
	private int PLACE_PICKER_REQUEST = 1;

	// Felder für die Bildaufnahme
	private int TAKE_PICTURE = 2;
	/**
	 * The dialog's image view that onActivityResult fills with the small bitmap after a photo is
	 * picked; it is set right before openImageIntent.
	 */
	private ImageView icon;
	/**
	 * Path of the file the camera writes to, prefixed with "file:", which onActivityResult strips
	 * again by splitting at the colon.
	 */
	private String mCurrentPhotoPath;
	/**
	 * Image views with a server image request in flight, in order of request; an entry's index
	 * identifies its request, and finished entries are set to null instead of being removed so
	 * later indexes stay valid.
	 */
	public ArrayList<ImageView> imagesWaitingToGetImage = new ArrayList<ImageView>();
	/**
	 * Pending photo, at most 1500 px on its longest side; together with the 600 px version below
	 * it is consumed by the next PUT or POST and reset by cancel.
	 */
	private Bitmap bitmapHQtoUpload;
	private Bitmap bitmapLQtoUpload;
	
	// Felder zur Suche
	private String SEARCH_TERM;
	/**
	 * True while the search view is open; edits, deletes and reloads then also have to update
	 * backupRestaurants.
	 */
	private boolean suche;
	private MenuItem searchMenuItem;
	
	// Die Navigationsleiste
	private DrawerLayout drawer;
	
	// Um die zu setzenden Views noch im nachhinein zu finden
	private TextView locationTextView;
	/**
	 * The GPS icon and delete button of the dialog that is currently open, reassigned each time a
	 * dialog opens so onActivityResult updates the right one.
	 */
	private ImageView imgGps;
	private View btnDelGps;
	
	// Views für ProgressDela und pull-to-refresh
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RelativeLayout progressLayout;
	/**
	 * Last state requested from showContentOrLoadingIndicator; it is read when a fade-out ends, to
	 * decide whether the list may still be hidden.
	 */
	private boolean contentLoaded;
	private int mShortAnimationDuration;
	
	// Für die Verzerrung des Dialogs, für Edge-To-Edge
	private int statusBarHeight;
	
	// Der Button zum Anlegen eines neuen Restaurants
	private FloatingActionButton fab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		restaurants = new ArrayList<Restaurant>();
		rest = new AndrestClient();
		// Measured once here; every dialog uses it to shorten its window and shift it below the
		// status bar.
		statusBarHeight = getStatusBarHeight();
		mShortAnimationDuration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		// Erstelle den GoogleApiClient
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).addApi(LocationServices.API)
					.build();
			// Verbinde mit dem GoogleApiClient
			mGoogleApiClient.connect();
		
		// Greife auf die RecyclerView in der layout-Datei zu
		final RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyle_view);
		// Setze die Größe der RecyclerView auf Fixiert
		mRecyclerView.setHasFixedSize(true);
		final RecyclerView mDrawerRecyclerView = (RecyclerView) findViewById(R.id.left_drawer);
		mDrawerRecyclerView.setHasFixedSize(true);
		
		// Finde den "add-Button"
		fab = (FloatingActionButton) findViewById(R.id.fab);
		
		// Finde unser SwipeRefreshLayout und setze einen Listener, falls es Aktualisiert wurde
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		progressLayout = (RelativeLayout) findViewById(R.id.linlaHeaderProgress);
		// Pull-to-refresh drops the cached images and reloads the list from the server, see
		// refreshItems.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshItems();
			}
		});

		// Finde unser Toolbar in der layout-Datei
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		// Setze es als offizielle SupportActionBar
		setSupportActionBar(toolbar);
		
		// GestureDetector für unsere Navigationsleiste
		final GestureDetector mGestureDetector = new GestureDetector(
				this, new GestureDetector.SimpleOnGestureListener() {
			// Only a single tap counts as a selection; the intercept listener below asks this
			// detector, so drags and flings over the drawer rows are not taken as clicks.
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}
		});
		
		// The login screen may pass the user's mail, which is shown in the drawer header; without
		// extras mail stays null.
		Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	        mail = extras.getString("mail");
	    }
		
		// Alte Gewichtungen wiederherstellen
		SharedPreferences settings = getSharedPreferences(MyConstants.PREFS_DATA, Context.MODE_PRIVATE);
		// The fallback values in the getters below apply when a key has never been stored, for
		// example before the first onPause has run.
		dataContainer = DataContainer.getExemplar();
		dataContainer.setAmbienteGewicht(settings.getFloat("ambiente", 1.5f));
		dataContainer.setWcGewicht(settings.getFloat("wc", 1.0f));
		dataContainer.setKarteGewicht(settings.getFloat("karte", 0.5f));
		dataContainer.setEssenGewicht(settings.getFloat("essen", 2.0f));
		dataContainer.setPreis_leistungGewicht(settings.getFloat("preis_leistung",
				2.0f));
		// Default sort mode 1 selects distance sorting in sortAndNotify; 0 sorts by score and any
		// other value by name.
		dataContainer.setSortierung(settings.getInt("sortierung", 1));
		dataContainer.setUserID(settings.getLong("userID", 0));
		dataContainer.setUserMail(settings.getString("mail", ""));
		dataContainer.setUserPW(settings.getString("pw", ""));

		// Erzeuge ein neues LinearLayoutManager-Objekt
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
		
		// Setze den RecyclerViewLayoutManager
		mRecyclerView.setLayoutManager(mLayoutManager);

		// Setze auf die Liste aller Restaurants
		setRecyclerViewData();

		// Den Adapter wird erzeugt
		RecyclerView.Adapter mAdapter = new RestaurantRecyclerAdapter(this,
				restaurants);
		// The adapter holds the same list object that callRestWebService and the search code clear
		// and refill in place, so replacing the restaurants field with a new list would disconnect
		// it from the view.
		mRecyclerView.setAdapter(mAdapter);
		
		// Layout-Manager für die Navigationsleiste
		mLayoutManager = new LinearLayoutManager(this);
		mDrawerRecyclerView.setLayoutManager(mLayoutManager);
		// Two drawer entries with their icons matched by index; the adapter also receives the mail
		// for its header.
		String[] TITLES = new String[2];
		TITLES[0] = getResources().getString(R.string.settings); // Settings
		TITLES[1] = getString(R.string.action_sign_out);

		/*
		 * Und ein paar Bilder für die Navigationsleiste
		 */
		int[] ICONS = new int[2];
		ICONS[0] = R.drawable.ic_settings_black_24dp;
		ICONS[1] = R.drawable.ic_perm_identity_black_24dp;
		
		
		RecyclerView.Adapter<NavBarRecyclerAdapter.ViewHolder> mAdapter2 = new NavBarRecyclerAdapter(
				TITLES, ICONS, "", mail, R.drawable.restaurant);
		mDrawerRecyclerView.setAdapter(mAdapter2);

		/*
		 * Gesten auf unsere Navigationsleiste, das dient nur zum anzeigen und
		 * ausblenden der Navigationsleiste
		 */
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle ties the toolbar's navigation button to opening and closing the drawer;
		// syncState draws the icon for the drawer's current state.
		final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
				drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
		};

		// Den Listener zu unsere Navigationsleiste hinzufügen
		drawer.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

		/*
		 * Listener auf klick auf einen unserer Zeilen der Navigationsleiste muss
		 * anders gestaltet werden wie bei unserer RecyclerView. Wird ein Tippen
		 * auf eine Zeile erkannt, wird true zurückgegeben.
		 */
		mDrawerRecyclerView
				.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
					@Override
					public boolean onInterceptTouchEvent(RecyclerView recyclerView,
							MotionEvent motionEvent) {
						// Finds the row under the finger; the event is consumed only when there is
						// a row and the gesture detector reports a single tap.
						View child = recyclerView.findChildViewUnder(
								motionEvent.getX(), motionEvent.getY());
						if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
							drawer.closeDrawers();
							// Settings opens at child position 1 and sign-out at position 2; any
							// other position, such as 0, only closes the drawer.
							if (recyclerView.getChildLayoutPosition(child) == 1) { 
								// Gehe in die Einstellungen
								Intent myIntent = new Intent(MainActivity.this,
										SettingsActivity.class);
								startActivity(myIntent);
							} else if (recyclerView.getChildLayoutPosition(child) == 2) {
								// Melde den Benutzer ab
								SharedPreferences settings = getSharedPreferences(MyConstants.PREFS_DATA, Context.MODE_PRIVATE);
								// Sign-out blanks the stored credentials and marks the login as
								// not valid, committing synchronously because the process is ended
								// a few lines later.
								SharedPreferences.Editor editor = settings.edit();
								
								editor.putString("pw", "");
								editor.putString("mail", "");
								editor.putLong("userID", 0);
								editor.putBoolean("valid", false);
								// Commit the edits!
								editor.commit();
								
								// App neu starten, damit die Anmeldung erscheint
								Intent mStartActivity = new Intent(MainActivity.this, LoginActivity.class);
								// The alarm fires the login screen 100 ms from now, after
								// System.exit has ended this process, so the app comes back up at
								// the login screen with empty credentials.
								int mPendingIntentId = 123456;
								PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.this, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
								AlarmManager mgr = (AlarmManager)MainActivity.this.getSystemService(Context.ALARM_SERVICE);
								mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
								System.exit(0);
							}
							return true;
						}
						return false;
					}

					// All touch handling happens in onInterceptTouchEvent, so this method and the
					// next stay empty.
					@Override
					public void onTouchEvent(RecyclerView recyclerView,
							MotionEvent motionEvent) {
					}

					@Override
					public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
					}
				});
		
		/*
		 * Der FAB wird dafür verwendet ein neues Restaurant anzulegen. Dazu muss
		 * ein neuen dialog geöffnet werden
		 */
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Öffnet dialog zum Anlegen eines neuen Restaurants
				final Dialog dialog = new Dialog(MainActivity.this);
				dialog.setContentView(R.layout.dialog_add);
				dialog.setCancelable(true);
				final EditText name = (EditText)dialog.findViewById(R.id.name);
				final ImageView image = (ImageView)dialog.findViewById(R.id.image);
				final SeekBar ambiente = (SeekBar)dialog.findViewById(R.id.ambiente);
				final SeekBar wc = (SeekBar)dialog.findViewById(R.id.wc);
				final SeekBar karte = (SeekBar)dialog.findViewById(R.id.karte);
				final SeekBar essen = (SeekBar)dialog.findViewById(R.id.essen);
				final SeekBar preis_leistung = (SeekBar)dialog.findViewById(R.id.preis_leistung);
			    View btnGps = dialog.findViewById(R.id.btn_gps);
			    View btnAdd = dialog.findViewById(R.id.btn_ok);
			    View btnCancel = dialog.findViewById(R.id.btn_cancel);
			    View btnDel = dialog.findViewById(R.id.btn_delete);
			    // Stored in activity fields, not locals, because the place picker result arrives
			    // in onActivityResult, which must update this dialog's views.
			    btnDelGps = dialog.findViewById(R.id.btn_del_gps);
			    imgGps = (ImageView)dialog.findViewById(R.id.img_gps);
			    locationTextView = (TextView)dialog.findViewById(R.id.text_gps);
			    btnDel.setVisibility(View.INVISIBLE);
			    btnDelGps.setVisibility(View.INVISIBLE);
			    imgGps.setImageResource(R.drawable.ic_add_location_black_24dp);
			    
			    // Each seek bar is mapped to the text view that shows its value; one shared
			    // listener looks up the right label through this map.
			    HashMap<SeekBar, TextView> map = new HashMap<SeekBar, TextView>();
			    map.put(ambiente, (TextView)dialog.findViewById(R.id.ambienteNumber));
			    map.put(wc, (TextView)dialog.findViewById(R.id.wcNumber));
			    map.put(karte, (TextView)dialog.findViewById(R.id.karteNumber));
			    map.put(essen, (TextView)dialog.findViewById(R.id.essenNumber));
			    map.put(preis_leistung, (TextView)dialog.findViewById(R.id.preis_leistungNumber));
			    SeekBarChangeListener listener1 = new SeekBarChangeListener(map);
			    
			    ambiente.setOnSeekBarChangeListener(listener1);
			    wc.setOnSeekBarChangeListener(listener1);
			    karte.setOnSeekBarChangeListener(listener1);
			    essen.setOnSeekBarChangeListener(listener1);
			    preis_leistung.setOnSeekBarChangeListener(listener1);
			    
			    // Clearing the location nulls the field sent with the next add, empties the label
			    // and switches the icon back to the add icon.
			    btnDelGps.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						location = null;
						if (locationTextView != null)
							locationTextView.setText(null);
						btnDelGps.setVisibility(View.INVISIBLE);
						imgGps.setImageResource(R.drawable.ic_add_location_black_24dp);
					}
			    });
			    
			    // Listener um die GPS-Daten aus Google Maps zu lesen
			    btnGps.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The place picker result comes back under PLACE_PICKER_REQUEST; any
						// failure while building or starting it is only logged.
						PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
						 
						try { 
						    startActivityForResult(builder.build(MainActivity.this), PLACE_PICKER_REQUEST);
						} catch (Exception e) {
						    e.printStackTrace();
						}
					}
				});
			    
			    // Listener um ein Aufnahmebild aufzunehmen
			    image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Remembers which view should show the picked photo, since the result
						// comes back later in onActivityResult.
						icon = image;
						openImageIntent();
					}
				});

			    
			    // Listener um ein Restaurant dem Server und die Datenbank hinzuzufügen
			    btnAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 /*
						  * Bei Knopfdruck des add_button muss, bevor es von unser
						  * Webapplikation vollständig über nommen wurde, ein
						  * REST-Call aufgerufen werden. Dies wird in eine extra
						  * Thread getan.
						  */

						 JSONObject data = new JSONObject();
							try {
								data.put("ambiente", ambiente.getProgress());
								data.put("wc", wc.getProgress());
								data.put("karte", karte.getProgress());
								data.put("essen", essen.getProgress());
								data.put("userID", dataContainer.getUserID());
								data.put("preis_leistung",
										preis_leistung.getProgress());
								data.put("name", name.getText().toString().trim());
								data.put("location", location);
								// The dialog is closed before the POST starts; the task then shows
								// the progress view, uploads any pending bitmaps under the
								// returned ID and reloads the list.
								dialog.dismiss();
								new callRestWebService(MyConstants.url
										+ "restaurants", data, "POST", null, null)
										.execute();
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Der TextView für den GPS-Standort der Activity soll
							// wieder frei gemacht werden da er gelöscht wurde.
							locationTextView = null;
						
					}
			    });
			    
			    // Listener um den Dialog zu verwerfen
			    btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Dropping the pending bitmaps keeps a photo picked in this dialog from
						// being uploaded with a later save.
						bitmapHQtoUpload = null;
						bitmapLQtoUpload = null;
					}
			    });
			    
			    // Listener um den Dialog zu verwerfen
			    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Back or a touch outside goes through cancel, which also drops the
						// pending bitmaps.
						cancel(dialog);
					}
			       });
			    
			    // Ließ die höhe und breite des Danzen Screen
				Display display = getWindowManager().getDefaultDisplay();
				// The window gets the full screen width and the screen height minus the status
				// bar; with a 72 px status bar on a 1920 px high screen the dialog is 1848 px high
				// and offset by 72 px.
				Point size = new Point();
				display.getSize(size);
				int height = size.y;
				int width = size.x;
				
				// Dialogbreite bearbeiten
				WindowManager.LayoutParams params = dialog.getWindow()
						.getAttributes();
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				dialog.getWindow().setAttributes(params);

				// Dialog an richtiger Stelle öffnen
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						width, height - statusBarHeight,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, PixelFormat.TRANSLUCENT);

				lp.gravity = Gravity.CENTER;
				lp.x = 0;
				lp.y = statusBarHeight;

				window.setAttributes(lp);
				
				// Stelle sicher das keien Location angegeben wurde
				location = null;
				
				// Keeps the keyboard hidden when the dialog opens; the animation style is applied
				// to its window.
				dialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

			    dialog.show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		
		// The search view reports each text change to myOnQueryTextListener.
		searchMenuItem = menu.findItem(R.id.action_search);
        SearchView mSearchView = (SearchView) searchMenuItem.getActionView();
        mSearchView.setOnQueryTextListener(new myOnQueryTextListener());
        
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
		        @Override
		        public boolean onMenuItemActionCollapse(MenuItem item) {
		        	// Collapsing is always allowed; the search state itself is reset by
		        	// onBackPressed and refreshItems.
		        	return true;
		        }
		
		        @Override
		        public boolean onMenuItemActionExpand(MenuItem item) {
		            // Opening the search takes a deep copy of the current list as the full set
		            // that every query filters; without it the first filter would lose the hidden
		            // entries for good.
		            try {
						suche = true;
						backupRestaurants = MainActivity.cloneList(restaurants);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
		        	return true;
		        }
		    });
		        
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes each score from the current weights in the shared DataContainer before
		// re-sorting. The score is the weighted sum of the five ratings divided by getSum for that
		// restaurant; with the default weights 1.5, 1.0, 0.5, 2.0 and 2.0 and every rating at 4,
		// the sum is 4 times 7, which is 28, before the division.
		for (Restaurant r : restaurants) {
			float gesamt = 0;
			gesamt += r.getAmbiente()
					* dataContainer.getAmbienteGewicht();
			gesamt += r.getWc() * dataContainer.getWcGewicht();
			gesamt += r.getKarte()
					* dataContainer.getKarteGewicht();
			gesamt += r.getEssen() * dataContainer.getEssenGewicht();
			gesamt += r.getPreis_leistung()
					* dataContainer.getPreis_leistungGewicht();
			gesamt /= dataContainer.getSum(r);
			r.setGesamt(gesamt);
		}
		sortAndNotify(restaurants);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Writes the weights, sort mode and login data back under the same keys onCreate reads, so
		// they survive a restart; commit writes synchronously.
		SharedPreferences settings = getSharedPreferences(MyConstants.PREFS_DATA, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putFloat("ambiente", dataContainer.getAmbienteGewicht());
		editor.putFloat("wc", dataContainer.getWcGewicht());
		editor.putFloat("karte", dataContainer.getKarteGewicht());
		editor.putFloat("essen", dataContainer.getEssenGewicht());
		editor.putFloat("preis_leistung", dataContainer.getPreis_leistungGewicht());
		editor.putInt("sortierung",
				dataContainer.getSortierung());
		editor.putLong("userID", dataContainer.getUserID());
		editor.putString("pw", dataContainer.getUserPW());
		editor.putString("mail", dataContainer.getUserMail());
		
		// Commit the edits!
		editor.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The settings menu item is consumed without any action; every other item goes to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/*
	 * Ein exemplar für einen neuen Thread, um alle Rest-Calls zu erledigen
	 */
	public class callRestWebService extends AsyncTask<Void, Object, Object> {
		/**
		 * Each instance runs one REST call: url and method select the action, data is the JSON
		 * body or null, and image with progressLayout is given only for image downloads into a
		 * list row's view.
		 */
		private String url;
		private JSONObject data;
		private String method;
		private ImageView image;
		/**
		 * Holds any exception from doInBackground, so onPostExecute on the UI thread can choose
		 * the error path.
		 */
		private Exception e;
		private RelativeLayout progressLayout;
		/**
		 * Index that this task's image view received in imagesWaitingToGetImage when the task was
		 * created.
		 */
		private int positionInImagesWaitingList;

		/*
		 * Konstruktor für den Webservice der .. beinhaltet: -> url des Aufrufs ->
		 * JSONOBject
		 */
		public callRestWebService(String url, JSONObject data, String method,
				ImageView image, final RelativeLayout progressLayout) {
			super();
			this.url = url;
			this.data = data;
			this.method = method;
			this.image = image;
			this.progressLayout = progressLayout;
			
			// Recording the view at construction time, on the caller's thread, fixes the order of
			// the requests for each view before any of them runs.
			if (image != null) {
				imagesWaitingToGetImage.add(image);
				positionInImagesWaitingList = imagesWaitingToGetImage.size() - 1;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Any URL containing "image" counts as an image download and leaves the main progress
			// view alone; all other calls show the progress view with the method name as its text.
			if (!url.contains("image"))
				switchProgressAndRecycler(true, method);
			else
				Log.w("talleniaImages", "start server-check for " + url.split("/")[url.split("/").length - 2] + " " + url);
				
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				// Rufe Webservice auf und starte Anfrage
				Object res = rest.request(url, method, data);

				// After a successful save the record's ID is needed to attach the photos: a POST
				// returns it as the response, while for a PUT it is the last path segment before
				// the query, so "…/restaurants/42?delete=0" gives "42".
				if (method.equals("PUT") || method.equals("POST")) {
					Log.w("tallenia", url + "  " + method);
					String id;
					if (method.equals("POST")) {
						id = res.toString();
					} else {
						id = url.split("\\?")[0];
						id = id.split("/")[id.split("/").length - 1];
					}
					Log.w("tallenia", "ID = " + id);
					// Pending bitmaps belong to whatever save runs next. They are passed to Upload
					// under this ID and cached as "<id>_HQ" and "<id>" at JPEG quality 75, then
					// cleared.
					if (bitmapHQtoUpload != null) {
						Log.w("tallenia", "upload and save HQ");
						new Upload(MyConstants.url + "restaurants/" + id
								+ "/image_HQ", bitmapHQtoUpload);
						FileOutputStream fos = openFileOutput(id + "_HQ",
								Context.MODE_PRIVATE);
						bitmapHQtoUpload.compress(Bitmap.CompressFormat.JPEG, 75, fos);
						fos.close();
					}
					if (bitmapLQtoUpload != null) {
						Log.w("tallenia", "upload and save LQ");
						new Upload(MyConstants.url + "restaurants/" + id + "/image",
								bitmapLQtoUpload);
						FileOutputStream fos = openFileOutput(id,
								Context.MODE_PRIVATE);
						bitmapLQtoUpload.compress(Bitmap.CompressFormat.JPEG, 75, fos);
						fos.close();
					}
					bitmapHQtoUpload = null;
					bitmapLQtoUpload = null;
				}

				// Gebe das Ergebniss zurück(als String)
				return res;
			} catch (Exception e) {
				// Any failure, including a failed upload or file write after the request, lands
				// here; the result is then null and onPostExecute takes the error branch.
				this.e = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object data) {
			super.onPostExecute(data);

			if (this.e == null) {
				// wenn eine Exception geworfen wurde dann wurde etwas nicht richtig
				// zurückgemeldet
				if (method.equals("GET")) {
					if (!url.contains("image")) {

						// A list load replaces the contents in place, and while searching the
						// backup is rebuilt too, so the search keeps filtering fresh data.
						restaurants.clear();
						if (suche)
							backupRestaurants.clear();

						// data ist hier ein Array von JSONObjects
						JSONArray jsonArray;
						try {
							// The response is a JSON array of restaurant objects; an entry with a
							// missing field is skipped with a toast while the rest still load, and
							// a missing location becomes null.
							jsonArray = new JSONArray((String) data);
							for (int i = 0; i < jsonArray.length(); i++) {
								try {
									JSONObject e = jsonArray.getJSONObject(i);
									Restaurant newRestaurant = new Restaurant(
											e.getString("name"),
											(e.has("location") ? e.getString("location") : null),
											e.getInt("ambiente"), e.getInt("wc"),
											e.getInt("karte"), e.getInt("essen"),
											e.getInt("preis_leistung"), e.getLong("ID"),
											e.getLong("userID"), 0);
									// Same weighted score as in onResume, so a freshly loaded list
									// sorts the same way as a resumed one.
									float gesamt = 0;
									gesamt += newRestaurant.getAmbiente()
											* dataContainer.getAmbienteGewicht();
									gesamt += newRestaurant.getWc()
											* dataContainer.getWcGewicht();
									gesamt += newRestaurant.getKarte()
											* dataContainer.getKarteGewicht();
									gesamt += newRestaurant.getEssen()
											* dataContainer.getEssenGewicht();
									gesamt += newRestaurant.getPreis_leistung()
											* dataContainer.getPreis_leistungGewicht();
									gesamt /= dataContainer.getSum(newRestaurant);
									newRestaurant.setGesamt(gesamt);
									restaurants.add(newRestaurant);
									// The backup gets its own clone, so filtering restaurants
									// never changes the objects kept for later queries.
									if (suche)
										backupRestaurants.add((Restaurant) newRestaurant.clone());
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(MainActivity.this,
											"exception: " + e.getMessage(),
											Toast.LENGTH_SHORT).show();

								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
							}

							// While searching, the current SEARCH_TERM is applied again to the new
							// data; doSearch sorts and redraws by itself.
							if (suche)
								doSearch();
							else
								sortAndNotify(restaurants);

						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Runs even when the response did not parse, so the progress view does not
						// stay on screen after a finished list load.
						switchProgressAndRecycler(false, null);
					} else {
						Log.w("talleniaImages", "ended server-check for " + url.split("/")[url.split("/").length-2] + " without error -> image found");
						String imageData = (String)data;
						// The image arrives as Base64 text with "/" and "+" percent-encoded, so
						// those two escapes are undone first.
						imageData = imageData.replaceAll("%2F", "/");
						imageData = imageData.replaceAll("%2B", "+");
						// Fehlendes Base64-Padding ergänzen
						switch (imageData.length() % 4) {
			                case 2: imageData += "==";
			                break;
			                case 3: imageData += "=";
			                break;
			            }
						byte[] byte_arr = Base64.decode(imageData.getBytes());
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Asks the decoder for a mutable bitmap.
						options.inMutable = true;
						Bitmap bmp = BitmapFactory.decodeByteArray(byte_arr, 0, byte_arr.length, options);
						
						try {
							// The cache file is named after the path segment before "image" or
							// "image_HQ", the restaurant ID, with "_HQ" added for the large
							// version, so "…/restaurants/42/image_HQ" is stored as "42_HQ"; the
							// edit dialog reads the plain "42" file.
							String s= url.split("/")[url.split("/").length - 2];
							if (url.contains("HQ"))
								s += "_HQ";
							FileOutputStream fos = openFileOutput(s, Context.MODE_PRIVATE);
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						Log.w("talleniaImages", "setImage from server for " + url.split("/")[url.split("/").length - 2]);
						// Nur die neueste Anfrage für diese ImageView setzt das Bild
						if (positionInImagesWaitingList == imagesWaitingToGetImage.lastIndexOf(image)) {
							progressLayout.setVisibility(View.GONE);
							image.setImageBitmap(bmp);
							Collections.replaceAll(imagesWaitingToGetImage, image, null);
						}
					}
				} else if (method.equals("PUT") || method.equals("POST")) {
					// A successful add, edit or delete is followed by a fresh GET, so the list
					// shows the server's state rather than a local patch.
					setRecyclerViewData();
				}
			} else if (url.contains("image")) {
				// A failed image download hides the row's spinner only if this was the newest
				// request for that view; the view keeps its current image.
				if (progressLayout != null && positionInImagesWaitingList == imagesWaitingToGetImage.lastIndexOf(image))
					progressLayout.setVisibility(View.GONE);
				Log.w("talleniaImages", "ended server-check for " + url.split("/")[url.split("/").length - 2] + " with error -> no image found");
			} else {
				// Any other failure ends the progress view and shows a generic toast.
				switchProgressAndRecycler(false, null);
				Toast.makeText(MainActivity.this, "Da hat wohl etwas nicht geklappt", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Filters the list live as the user types; submitting does nothing extra, and returning false
	 * leaves the default handling in place.
	 */
	private class myOnQueryTextListener implements SearchView.OnQueryTextListener {
		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// Each change starts again from a copy of backupRestaurants, so deleting characters
			// widens the result again; going from "piz" back to "pi" copies the full list back and
			// filters it by "PI".
			suche = true;
			SEARCH_TERM = newText;
			
			// Empty text shows the whole backup again without filtering.
			if (SEARCH_TERM.length() == 0) {
				if (backupRestaurants != null) {
					// Result aktualisieren
					try {
						ArrayList<Restaurant> tmp = cloneList(backupRestaurants);
						restaurants.clear();
						for (int i = 0; i < tmp.size(); i++)
							restaurants.add(tmp.get(i));
						sortAndNotify(restaurants);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					// Suche immer auf der vollständigen Liste aus dem Backup ausführen
					ArrayList<Restaurant> tmp = cloneList(backupRestaurants);
					restaurants.clear();
					for (int i = 0; i < tmp.size(); i++)
						restaurants.add(tmp.get(i));
					Log.w("tallenia", backupRestaurants.size() + " " + restaurants.size());
					doSearch();
					Log.w("tallenia", backupRestaurants.size() + " " + restaurants.size());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
					// If copying fails, the list is reloaded from the server instead.
					setRecyclerViewData();
				}
			}
			return false;
		}
	}

	/**
	 * Deep copy through Restaurant.clone, so edits to one list never show up in the other; a null
	 * list gives null, which refreshItems uses to tell that there is no backup to restore.
	 */
	public static ArrayList<Restaurant> cloneList(ArrayList<Restaurant> list)
			throws CloneNotSupportedException {
		if (list == null)
			return null;
		else {
			ArrayList<Restaurant> clone = new ArrayList<Restaurant>(list.size());

			for (Restaurant item : list)
				clone.add((Restaurant) item.clone());

			return clone;
		}
	}

	void refreshItems() {

		// Zwischengespeicherte Bilder löschen
		File dir = getFilesDir();
		// Deletes every file in the app's private files directory, where the cached restaurant
		// images are written with openFileOutput, so the rows fetch them again.
		if (dir.isDirectory())
		{
		        String[] children = dir.list();
		        for (String c : children) {
		                new File(dir, c).delete();
		        }
		}
		
		// While searching, the full list is restored from the backup first; then the search view
		// is closed and a fresh GET replaces the data.
		if (suche) {
			try {
				// Backup zum Refresh
				ArrayList<Restaurant> tmp = cloneList(backupRestaurants);
				if (tmp != null) {
					// Result aktualisieren
					restaurants.clear();
					for (int i = 0; i < tmp.size(); i++)
						restaurants.add(tmp.get(i));
					sortAndNotify(restaurants);
				}
			}
			catch(CloneNotSupportedException e) {
				e.printStackTrace();
				setRecyclerViewData();
			}
		}
		
		// Requires onCreateOptionsMenu to have run, since searchMenuItem is set there.
		searchMenuItem.collapseActionView();
		
		setRecyclerViewData();
		suche = false;

		// Stops the pull-to-refresh spinner at once; the GET's own progress view is shown while
		// the data loads.
		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Cross-fades between the list and the loading view over the platform's short animation time.
	 */
	private void showContentOrLoadingIndicator(boolean contentLoadedLocal) {
		// Decide which view to show
		contentLoaded = contentLoadedLocal;
		final View showView = contentLoadedLocal ? mSwipeRefreshLayout : progressLayout;
		
		final View hideView = contentLoadedLocal ? progressLayout : mSwipeRefreshLayout;
		// Set the "show" view to 0% opacity but visible, so that it is visible
		// but transparent during the animation.
		showView.setAlpha(0f);
		showView.setVisibility(View.VISIBLE);

		// Animate the "show" view to 100% opacity, and clear any animation
		// listener set on the view.
		showView.animate().alpha(1f).setDuration(mShortAnimationDuration)
				.setListener(null);
		
		// The hidden view is set to GONE when its fade ends. For the list this is skipped if
		// content was marked as loaded again in the meantime, so a load that finishes during the
		// fade-out does not leave the list gone.
		hideView.animate().alpha(0f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (hideView == mSwipeRefreshLayout) {
					if (!contentLoaded)
						hideView.setVisibility(View.GONE);
				} else 
					hideView.setVisibility(View.GONE);
			}
		});
		

	}

	/**
	 * Keeps only restaurants whose name contains SEARCH_TERM, ignoring case, then sorts and
	 * redraws. After a removal i steps back, so the element that moved into slot i is checked too:
	 * with names A, B, C and term "C", removing A moves B to slot 0, where it is tested and
	 * removed in turn.
	 */
	private void doSearch() {
		for (int i = 0; i < restaurants.size(); i++) {
			Restaurant r = restaurants.get(i);
			if (!r.getName().toUpperCase().contains(SEARCH_TERM.toUpperCase())) {	
				restaurants.remove(r);
				i--;
			}
		}
		sortAndNotify(restaurants);
	}

	/**
	 * Creates an empty temp file in the app's external files directory, named "JPEG_" plus the
	 * current time as yyyyMMdd_HHmmss, an underscore, a part generated by createTempFile and
	 * ".jpg", for the camera to write into.
	 */
	private File createImageFile() throws IOException {
	  // Create an image file name
	  String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	  String imageFileName = "JPEG_" + timeStamp + "_";
	  File storageDir = getExternalFilesDir(null);
	  File image = File.createTempFile(
	      imageFileName,  /* prefix */
	      ".jpg",         /* suffix */
	      storageDir      /* directory */
	  );

	  // Save a file: path for loading the taken picture later
	  mCurrentPhotoPath = "file:" + image.getAbsolutePath();
	  return image;
	}
	
	/**
	 * Offers a chooser with the gallery as its main target and the camera as an extra choice. The
	 * chooser opens only when a camera app is available and the target file could be created;
	 * otherwise nothing happens. Both paths return under TAKE_PICTURE.
	 */
	private void openImageIntent() {

	    // Filesystem.
	    final Intent galleryIntent = new Intent();
	    galleryIntent.setType("image/*");
	    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);         

	    // Camera.
	    final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    
	    if (captureIntent.resolveActivity(getPackageManager()) != null) {
	    	File photoFile = null;
	    	
	    	try {
		      photoFile = createImageFile();
		    } catch (IOException ex) {
		      // Error occurred while creating the File
		      ex.printStackTrace();
		    }
	      // Continue only if the File was successfully created
	      if (photoFile != null) {
	    	  // The camera writes the full-size photo to this file, so its result carries no image
	    	  // data and onActivityResult reads the file instead.
	    	  captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
			             Uri.fromFile(photoFile));
	    	  Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.image_intent));
			  chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {captureIntent});
			  startActivityForResult(chooserIntent, TAKE_PICTURE);
	      }
	    } 
	}

	/*
	 * *****Methoden*****
	 */
	// Rufe Webservice und setze die Daten auf die RecyclerView
	private void setRecyclerViewData() {
		// Loads the logged-in user's restaurants; the GET's onPostExecute rebuilds, scores and
		// sorts the list.
		new callRestWebService(MyConstants.url + "restaurants?userID="
				+ dataContainer.getUserID(), null, "GET", null, null).execute();
	}

	/**
	 * Sorts the list in place by the stored mode and tells the adapter to redraw.
	 */
	private void sortAndNotify(final ArrayList<Restaurant> restaurants) {
		if (dataContainer.getSortierung() == 0) {
			// Mode 0 puts the highest score first and orders equal scores by name ascending;
			// scores of 3.2 and 4.1 put the 4.1 restaurant first.
			Collections.sort(restaurants, new Comparator<Object>() {
				@Override
				public int compare(Object lhs, Object rhs) {
					Restaurant r1 = (Restaurant) lhs;
					Restaurant r2 = (Restaurant) rhs;
					
					Float f1 = new Float(r1.getGesamt());
					Float f2 = new Float(r2.getGesamt());
					
					int erg = f2.compareTo(f1);
					if (erg == 0) {
						String s1 = r1.getName();
						String s2 = r2.getName();
						
						erg = s1.compareTo(s2);
					}
					return erg;
				}
			});
		} else if (dataContainer.getSortierung() == 1) {
			// Ohne Standortberechtigung wird nicht sortiert, die Liste aber aktualisiert
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& ContextCompat.checkSelfPermission(MainActivity.this,
							android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				((RecyclerView) findViewById(R.id.recyle_view)).getAdapter().notifyDataSetChanged();
				return;
			}
			// One Location object is reused for both sides of every comparison; each side
			// overwrites its coordinates before measuring.
			final Location locationB = new Location("point B");
			Collections.sort(restaurants, new Comparator<Object>() {	
				@Override
				public int compare(Object lhs, Object rhs) {
					Restaurant r1 = (Restaurant) lhs;
					Restaurant r2 = (Restaurant) rhs;
					
					float distance1 = 0;
					float distance2 = 0;
					try {
						// A missing or unparsable location, or no last known position, leaves that
						// restaurant's distance at 0.
						String[] latLng = r1.getLocation().replaceAll("\\)", "").replaceAll("\\(", "").split(",");
						locationB.setLatitude(new Double(latLng[0]));
						locationB.setLongitude(new Double(latLng[1]));
						distance1 = mLastLocation.distanceTo(locationB);
					} catch (Exception e) {
						e.printStackTrace();
						Log.w("talleniaError", e.getMessage());
					}
					try {
						String[] latLng = r2.getLocation().replaceAll("\\)", "").replaceAll("\\(", "").split(",");
						locationB.setLatitude(new Double(latLng[0]));
						locationB.setLongitude(new Double(latLng[1]));
						distance2 = mLastLocation.distanceTo(locationB);
					} catch (Exception e) {
						e.printStackTrace();
						Log.w("talleniaError", e.getMessage());
					}
					
					// Nearest first; restaurants left at distance 0 sort ahead of all located
					// ones.
					int erg = new Float(distance1).compareTo(new Float(distance2));
					
					return erg;
				}
			});
		} else {
			// Any other mode sorts by name with String.compareTo, which is case-sensitive, so
			// "Zeta" comes before "alpha"; equal names fall back to the higher score first.
			Collections.sort(restaurants, new Comparator<Object>() {
				@Override
				public int compare(Object lhs, Object rhs) {
					Restaurant r1 = (Restaurant) lhs;
					Restaurant r2 = (Restaurant) rhs;
					
					String s1 = r1.getName();
					String s2 = r2.getName();
					
					int erg = s1.compareTo(s2);
					if (erg == 0) {
						Float f1 = new Float(r1.getGesamt());
						Float f2 = new Float(r2.getGesamt());
						
						erg = f2.compareTo(f1);
					}
					return erg;
				}
			});
		}
		// Every branch except the missing-permission case ends here with a full redraw.
		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyle_view);
		mRecyclerView.getAdapter().notifyDataSetChanged();

	}

	/**
	 * With true it fades to the loading view, hides the add button and shows the method, such as
	 * "GET" or "PUT", as its text; with false it brings back the list and the button. The
	 * visibility check keeps a second call from restarting the fade while the loading view is
	 * already showing.
	 */
	private void switchProgressAndRecycler(boolean showProgress, String method) {
		if (showProgress) {
			if (progressLayout.getVisibility() != View.VISIBLE) {
				showContentOrLoadingIndicator(false);
				fab.setVisibility(View.GONE);
			}
			
			TextView txt = (TextView)findViewById(R.id.progressText);
			txt.setText(method);
		} else  {
			fab.setVisibility(View.VISIBLE);
			showContentOrLoadingIndicator(true);
		}
	}

	/* Ließt die Statusbar-Höhe des angemeldeten Devices aus*/
	public int getStatusBarHeight() {
		// Reads the platform's status bar height resource; if the resource is not found the height
		// is 0 and the dialogs use the full screen height.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * Opens the full-screen image for the restaurant at a list position, passing its ID as text
	 * under the key "image".
	 */
	public class ImageOnClickListener implements View.OnClickListener {
		
		int position;
		
		public ImageOnClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// Zeige das Bild im Vollbild
			Intent myIntent = new Intent(MainActivity.this,
					FullscreenActivity.class);
			// The position is resolved at click time against the current list, so it must still
			// match the row's index in restaurants.
			myIntent.putExtra("image", String.valueOf(restaurants.get(position).getID()));
			// Its image comes through this activity's callRestWebService
			FullscreenActivity.mainActivity = MainActivity.this;
			startActivity(myIntent);
		}
	}
	
	/**
	 * Opens a map app at the restaurant's stored location through a geo URI; for "(48.1, 11.5)"
	 * the URI is "geo:0,0?q=(48.1, 11.5)".
	 */
	public class GPSOnClickListener implements View.OnClickListener {
		
		Restaurant r;
		
		public GPSOnClickListener(Restaurant r) {
			this.r = r;
		}
		
		@Override
		public void onClick(View v) {
		    String uri = "geo:0,0?q=" + r.getLocation();
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		    startActivity(intent);
		}
	}
	
	/*
	 * Der OnClick Listener für ein Restaurant in der Liste
	 */
	public class restaurantOnClickListener implements View.OnClickListener {
		/**
		 * Index of the tapped row in restaurants, resolved to a Restaurant when the click happens.
		 */
		private int position;

		/*
		 * Konstruktor damit mit der Postition auf die Liste auf das richtige
		 * Restaurant zugegriffen werden kann
		 */
		public restaurantOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Opens the same dialog as the add button, filled with this restaurant's values, with
			// save and delete wired to PUT calls.
			final Restaurant r = restaurants.get(position);
			final Dialog dialog = new Dialog(MainActivity.this);
			dialog.setContentView(R.layout.dialog_add);
			dialog.setCancelable(true);
			final EditText name = (EditText)dialog.findViewById(R.id.name);
			final ImageView image = (ImageView)dialog.findViewById(R.id.image);
			final TextView txtGps = (TextView)dialog.findViewById(R.id.text_gps);
			final SeekBar ambiente = (SeekBar)dialog.findViewById(R.id.ambiente);
			final SeekBar wc = (SeekBar)dialog.findViewById(R.id.wc);
			final SeekBar karte = (SeekBar)dialog.findViewById(R.id.karte);
			final SeekBar essen = (SeekBar)dialog.findViewById(R.id.essen);
			final SeekBar preis_leistung = (SeekBar)dialog.findViewById(R.id.preis_leistung);
		    View btnGps = dialog.findViewById(R.id.btn_gps);
		    View btnCancel = dialog.findViewById(R.id.btn_cancel);
		    View btnDel = dialog.findViewById(R.id.btn_delete);
		    View btnSave= dialog.findViewById(R.id.btn_ok);
		    btnDelGps = dialog.findViewById(R.id.btn_del_gps);
		    imgGps = (ImageView)dialog.findViewById(R.id.img_gps);
		    // Assigning the activity fields points place picker results at this dialog.
		    locationTextView = txtGps;
		    
		    HashMap<SeekBar, TextView> map = new HashMap<SeekBar, TextView>();
		    map.put(ambiente, (TextView)dialog.findViewById(R.id.ambienteNumber));
		    map.put(wc, (TextView)dialog.findViewById(R.id.wcNumber));
		    map.put(karte, (TextView)dialog.findViewById(R.id.karteNumber));
		    map.put(essen, (TextView)dialog.findViewById(R.id.essenNumber));
		    map.put(preis_leistung, (TextView)dialog.findViewById(R.id.preis_leistungNumber));
		    SeekBarChangeListener listener1 = new SeekBarChangeListener(map);
		    
		    ambiente.setOnSeekBarChangeListener(listener1);
		    wc.setOnSeekBarChangeListener(listener1);
		    karte.setOnSeekBarChangeListener(listener1);
		    essen.setOnSeekBarChangeListener(listener1);
		    preis_leistung.setOnSeekBarChangeListener(listener1);
		    
			// Setting progress after the listener is attached lets it update the number labels as
			// well.
			name.setText(r.getName());		    
			ambiente.setProgress(r.getAmbiente());
			wc.setProgress(r.getWc());
			karte.setProgress(r.getKarte());
			essen.setProgress(r.getEssen());
			preis_leistung.setProgress(r.getPreis_leistung());
			
			try {
				// The cached small image is named after the restaurant ID; a missing or empty file
				// falls back to the default restaurant picture.
				FileInputStream fis = openFileInput(String.valueOf(restaurants.get(position).getID()));
				if (fis == null || fis.available() <= 0)
					throw new Exception("Das Bild konnte nicht gefunden werden");
				Bitmap bmp = BitmapFactory.decodeStream(fis);
				fis.close();
				image.setImageBitmap(bmp);
			} catch (Exception e) {
				image.setImageResource(R.drawable.restaurant);
				e.printStackTrace();
			}
			
			// Starts from the stored location, so saving without touching the GPS controls keeps
			// it unchanged.
			location = r.getLocation();
			
			txtGps.setText(location);
			
			// A non-empty location shows the delete button and the edit icon; null or empty shows
			// the add icon.
			if (location != null && location.length() > 0) {
				btnDelGps.setVisibility(View.VISIBLE);
				imgGps.setImageResource(R.drawable.ic_edit_location_black_24dp);
			} else {
				btnDelGps.setVisibility(View.INVISIBLE);
				imgGps.setImageResource(R.drawable.ic_add_location_black_24dp);
			}
			
			
			// Ließ die höhe und breite des Danzen Screen
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;
			int width = size.x;
			
			// Dialog bearbeiten
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setAttributes(params);

			// Dialog öffnen
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					width, height - statusBarHeight,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					PixelFormat.TRANSLUCENT);

			lp.gravity = Gravity.CENTER;
			lp.x = 0;
			lp.y = statusBarHeight;

			window.setAttributes(lp);
			
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					icon = image;
					openImageIntent();
				}
			});
			
			btnDelGps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					location = null;
					if (locationTextView != null)
						locationTextView.setText(null);
					btnDelGps.setVisibility(View.INVISIBLE);
					imgGps.setImageResource(R.drawable.ic_add_location_black_24dp);
				}
		    });
		    
		    btnGps.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
					try { 
					    startActivityForResult(builder.build(MainActivity.this), PLACE_PICKER_REQUEST);
					} catch (Exception e) {
					    e.printStackTrace();
					}
				}
			});
		    
		    btnSave.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					try {
						// While searching, the matching backup clone is found by ID and updated
						// too, so the backup agrees with the edit.
						if (suche) {
							for (int k = 0; k < backupRestaurants.size(); k++) {
								Restaurant r1 = backupRestaurants.get(k);
								if (r1.getID() == r.getID()) {
									r1.setName(name.getText().toString());
									r1.setKarte(karte.getProgress());
									r1.setAmbiente(ambiente.getProgress());
									r1.setEssen(essen.getProgress());
									r1.setLocation(location);
									r1.setPreis_leistung(preis_leistung.getProgress());
									r1.setWc(wc.getProgress());
									break;
								}
							}
						}
						// The PUT goes to the restaurant's URL with delete=0 and carries the
						// edited fields; the task uploads any pending photo under this ID and
						// reloads the list.
						JSONObject data = new JSONObject();
						data.put("ambiente", ambiente.getProgress());
						data.put("wc", wc.getProgress());
						data.put("karte", karte.getProgress());
						data.put("essen",
								essen.getProgress());
						data.put("preis_leistung",
								preis_leistung.getProgress());
						data.put("id", r.getID());
						data.put("name", name.getText().toString());
						data.put("location", location);
						new callRestWebService(MyConstants.url
								+ "restaurants/" + r.getID() + "?delete=0",
								data, "PUT", null, null).execute();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MainActivity.this,
								"exception: " + e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}

					// The dialog closes whether or not building the request succeeded.
					dialog.dismiss();
				}
		    });
		    
		    // Listener um den Dialog zu verwerfen
		    btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel drops the pending bitmaps too, so a photo picked here is not uploaded
					// with a later save.
					cancel(dialog);
				}
		    });
		    
		    btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Deletion is another PUT, with delete=1 in the query and the restaurant's
						// stored values, not the edited ones, in the body.
						final Restaurant toDelete = r;
						if (suche) {
							for (int k = 0; k < backupRestaurants.size(); k++) {
								Restaurant r = backupRestaurants.get(k);
								if (r.getID() == toDelete.getID()) {
									backupRestaurants.remove(r);
									break;
								}
							}
						}
						JSONObject data = new JSONObject();
						data.put("ambiente", toDelete.getAmbiente());
						data.put("wc", toDelete.getWc());
						data.put("karte", toDelete.getKarte());
						data.put("essen", toDelete.getEssen());
						data.put("preis_leistung",
								toDelete.getPreis_leistung());
						data.put("ID", toDelete.getID());
						data.put("userID", toDelete.getUserID());
						data.put("name", toDelete.getName());
						data.put("location", toDelete.getLocation());
						new callRestWebService(MyConstants.url
								+ "restaurants/" + toDelete.getID() + "?delete=1",
								data, "PUT", null, null).execute();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MainActivity.this,
								"exception: " + e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					// Closing through cancel discards a photo picked before deleting, instead of
					// leaving it for the next save.
					cancel(dialog);
					
					// Der TextView für den GPS-Standort der Activity soll
					// wieder frei gemacht werden da er gelöscht wurde.
					locationTextView = null;
				}
		    });
		    
		    // Listener um den Dialog zu verwerfen
		    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(dialog);
				}
	       });
			
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		    dialog.show();
		}
	}
	
	/**
	 * A first press of back, not a held repeat, goes to onBackPressed and is consumed; other keys
	 * and repeats get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eat = false;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Log.w("tallenia", "onKeyDown Called");
			onBackPressed();
			eat = true;
		} else
			eat = super.onKeyDown(keyCode, event);
		return eat;
	}

	@Override
	public void onBackPressed() {
		Log.w("tallenia", "onBackPressed Called");
		// Back first closes an open search and ends search mode; the activity is left only when no
		// search is active.
		if (suche) {
			searchMenuItem.collapseActionView();
			suche = false;
		} else
			super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The place picker result is stored as "(lat, lng)", the format sortAndNotify parses for
		// distances; the open dialog's views are updated only if one is registered.
		if (requestCode == PLACE_PICKER_REQUEST
		    && resultCode == Activity.RESULT_OK) {
		    final Place place = PlacePicker.getPlace(this, data);
		    location = "(" + place.getLatLng().latitude + ", " + place.getLatLng().longitude + ")";
		    if (locationTextView != null) {
			    locationTextView.setText(location);
			    btnDelGps.setVisibility(View.VISIBLE);
			    imgGps.setImageResource(R.drawable.ic_edit_location_black_24dp);
		    }
		} else if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
			// A result with a Uri came from the gallery; without one, the camera wrote into
			// mCurrentPhotoPath.
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				Bitmap bitmap;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					double bitmapScalingFactor;
					
					// Two versions are kept, one with its longest side at most 1500 px and one at
					// most 600 px, both with the same aspect ratio. A 3000 x 2000 photo gives
					// factor 2.0 and 1500 x 1000, then factor 5.0 and 600 x 400; a 500 px photo is
					// kept unchanged for both.
					int biggestSide = (bitmap.getHeight() > bitmap.getWidth() ? bitmap.getHeight() : bitmap.getWidth());
					Bitmap bitmapHQ = bitmap;
					if (biggestSide > 1500) {
						bitmapScalingFactor = (double)biggestSide / 1500;
						
						// Bitmap falls eines der Maße größer 1500 ist, skalieren
						bitmapHQ = Bitmap.createScaledBitmap(bitmap, 
								(int)(bitmap.getWidth() / bitmapScalingFactor), 
								(int)(bitmap.getHeight() / bitmapScalingFactor), false);
					}
					bitmapHQtoUpload = bitmapHQ;
					Bitmap bitmapLQ = bitmap;
					if (biggestSide > 600) {
						bitmapScalingFactor = (double)biggestSide / 600;
						
						// Bitmap falls eines der Maße größer 600 ist, skalieren
						bitmapLQ = Bitmap.createScaledBitmap(bitmap, 
								(int)(bitmap.getWidth() / bitmapScalingFactor), 
								(int)(bitmap.getHeight() / bitmapScalingFactor), false);
					}

					// Bitmaps setzen
					icon.setImageBitmap(bitmapLQ);
					bitmapLQtoUpload = bitmapLQ;
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "Da hat wohl etwas nicht geklappt", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Load the bitmap from the file path you specified 
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; 
				// The "file:" prefix added in createImageFile is cut off at the colon to get the
				// plain path.
				Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath.split(":")[1], bmOptions);
				
				double bitmapScalingFactor;
				
				// Same two-size scaling as for gallery images above.
				int biggestSide = (bitmap.getHeight() > bitmap.getWidth() ? bitmap.getHeight() : bitmap.getWidth());
				Bitmap bitmapHQ = bitmap;
				if (biggestSide > 1500) {
					bitmapScalingFactor = (double)biggestSide / 1500;
					
					// Bitmap falls eines der Maße größer 1500 ist, skalieren
					bitmapHQ = Bitmap.createScaledBitmap(bitmap, 
							(int)(bitmap.getWidth() / bitmapScalingFactor), 
							(int)(bitmap.getHeight() / bitmapScalingFactor), false);
				}
				bitmapHQtoUpload = bitmapHQ;
				Bitmap bitmapLQ = bitmap;
				if (biggestSide > 600) {
					bitmapScalingFactor = (double)biggestSide / 600;
					
					// Bitmap falls eines der Maße größer 600 ist, skalieren
					bitmapLQ = Bitmap.createScaledBitmap(bitmap, 
							(int)(bitmap.getWidth() / bitmapScalingFactor), 
							(int)(bitmap.getHeight() / bitmapScalingFactor), false);
				}

				// Bitmaps setzen
				icon.setImageBitmap(bitmapLQ);
				bitmapLQtoUpload = bitmapLQ;
			}
		} else {
			// Cancelled pickers and any other results are only logged.
			Log.w("tallenia", resultCode + " " + requestCode);
		}
	}

	/**
	 * Closes a dialog and drops the pending photos, so they are not attached to the next PUT or
	 * POST.
	 */
	public void cancel(DialogInterface dialog) {
		dialog.dismiss();
		bitmapHQtoUpload = null;
		bitmapLQtoUpload = null;
	}

	/**
	 * Connection failures are ignored; mLastLocation then stays null.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {}

	@Override
	public void onConnected(Bundle bundle) {
		// REQUEST_LOCATION is answered in onRequestPermissionsResult. With the permission granted,
		// the last position is read, and the list is re-sorted when sorting by distance.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) 
	            != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(MainActivity.this,
	                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
	                MyConstants.REQUEST_LOCATION);
	    }	else {
			mLastLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
			if (dataContainer.getSortierung() == 1)
				sortAndNotify(restaurants);
	    }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	    switch(requestCode)
	    {
	        case MyConstants.REQUEST_LOCATION:
	        {
	            // The permission is checked again before the last position is read, since
	            // getLastLocation needs it; the list is not re-sorted here.
	            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
	            {
					if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& ContextCompat.checkSelfPermission(MainActivity.this,
									android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
						mLastLocation = LocationServices.FusedLocationApi
								.getLastLocation(mGoogleApiClient);
					else
						Toast.makeText(MainActivity.this,
								"Permission denied", Toast.LENGTH_SHORT).show();
	            } else {
	                Toast.makeText(MainActivity.this,
							"Permission denied", Toast.LENGTH_SHORT).show();
	            }
	        }
	    }
	}
	/**
	 * Suspension needs no handling; the last position already read stays in use.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}
}
