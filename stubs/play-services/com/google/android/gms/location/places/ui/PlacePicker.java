/*
 * Stand-in for Google Play services' place picker (see README), with only the members MainActivity
 * calls. The picker is whatever answers the built intent; its result carries the picked place as
 * the extras "latitude" and "longitude".
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static class IntentBuilder {
        public Intent build(Activity activity) {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        final LatLng latLng = new LatLng(intent.getDoubleExtra("latitude", 0),
                intent.getDoubleExtra("longitude", 0));
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }
}
