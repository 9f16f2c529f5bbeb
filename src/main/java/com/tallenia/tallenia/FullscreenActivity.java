package com.tallenia.tallenia;

import adapter.RestaurantRecyclerAdapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import model.MyConstants;

/*
 * Zeigt das HQ-Bild des Restaurants, dessen ID als Extra "image" kommt: aus der Datei "<id>_HQ",
 * sonst vom Server über den callRestWebService der MainActivity, die es auch speichert.
 */
public class FullscreenActivity extends AppCompatActivity {

	// Die MainActivity, die das Vollbild öffnet (ImageOnClickListener)
	static MainActivity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen);
		String id = getIntent().getStringExtra("image");
		RestaurantRecyclerAdapter.showImage(mainActivity, id + "_HQ",
				MyConstants.url + "restaurants/" + id + "/image_HQ",
				(ImageView) findViewById(R.id.fullscreen_image),
				(RelativeLayout) findViewById(R.id.fullscreen_progress));
	}
}
