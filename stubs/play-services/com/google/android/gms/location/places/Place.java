/*
 * Stand-in for Google Play services (see README): a picked place, of which MainActivity reads
 * only the coordinates.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
