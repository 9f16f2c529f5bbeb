/*
 * Binds each Restaurant of the given list to a row_restaurant row. A row shows the name, the
 * weighted score and the image, with click listeners that are MainActivity inner classes. The map
 * button appears only for a non-empty location. Images go through showImage, which reads a cached
 * file from the app's file storage. Without that file it shows the restaurant placeholder and the
 * spinner and starts MainActivity's callRestWebService for the image URL. FullscreenActivity
 * reuses showImage with an "_HQ" file name and URL.
 */
package adapter;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallenia.tallenia.MainActivity;
import com.tallenia.tallenia.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import entities.Restaurant;
import model.MyConstants;

/**
 * The rows of MainActivity's list: name, weighted score, image and, for a restaurant with a
 * location, the map button. The clicks go to MainActivity's listeners.
 */
public class RestaurantRecyclerAdapter extends RecyclerView.Adapter<RestaurantRecyclerAdapter.ViewHolder> {

    private final MainActivity activity;
    /**
     * Stored as passed, so getItemCount and onBindViewHolder read whatever the list holds at the
     * time RecyclerView asks.
     */
    private final ArrayList<Restaurant> restaurants;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final RelativeLayout progress;
        final TextView name;
        final TextView score;
        final View gps;

        ViewHolder(View row) {
            super(row);
            image = (ImageView) row.findViewById(R.id.row_image);
            progress = (RelativeLayout) row.findViewById(R.id.row_progress);
            name = (TextView) row.findViewById(R.id.row_name);
            score = (TextView) row.findViewById(R.id.row_score);
            gps = row.findViewById(R.id.row_gps);
        }
    }

    public RestaurantRecyclerAdapter(MainActivity activity, ArrayList<Restaurant> restaurants) {
        this.activity = activity;
        this.restaurants = restaurants;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_restaurant, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Restaurant r = restaurants.get(position);
        holder.name.setText(r.getName());
        // Locale.GERMAN gives a decimal comma and two places: a score of 4.0 reads "4,00", 3.4166
        // reads "3,42".
        holder.score.setText(String.format(Locale.GERMAN, "%.2f", r.getGesamt()));
        // New listeners are made on every bind with the current position, so a recycled holder
        // never keeps the listener of its earlier row.
        holder.itemView.setOnClickListener(activity.new restaurantOnClickListener(position));
        holder.image.setOnClickListener(activity.new ImageOnClickListener(position));
        // Both null and "" count as no location. The else branch is needed because a recycled
        // holder may still have the button visible from an earlier restaurant.
        if (r.getLocation() != null && r.getLocation().length() > 0) {
            holder.gps.setVisibility(View.VISIBLE);
            holder.gps.setOnClickListener(activity.new GPSOnClickListener(r));
        } else {
            holder.gps.setVisibility(View.GONE);
        }
        // The cache file is named by the ID alone: ID 7 reads file "7" and, if missing, fetches
        // MyConstants.url + "restaurants/7/image".
        showImage(activity, String.valueOf(r.getID()),
                MyConstants.url + "restaurants/" + r.getID() + "/image", holder.image, holder.progress);
    }

    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    /**
     * Shows the cached image file, or the placeholder with the spinner while MainActivity fetches
     * the image from the server and caches it.
     */
    public static void showImage(MainActivity activity, String file, String url, ImageView image,
            RelativeLayout progress) {
        try {
            // A missing file throws FileNotFoundException, an IOException, which sends control to
            // the download branch below.
            FileInputStream fis = activity.openFileInput(file);
            image.setImageBitmap(BitmapFactory.decodeStream(fis));
            fis.close();
            // A request still running for this view's earlier binding must not replace it
            Collections.replaceAll(activity.imagesWaitingToGetImage, image, null);
            progress.setVisibility(View.GONE);
        } catch (IOException e) {
            // The placeholder replaces at once whatever bitmap a recycled view still showed, while
            // the spinner marks the pending download.
            image.setImageResource(R.drawable.restaurant);
            progress.setVisibility(View.VISIBLE);
            // The task gets the image and spinner views so it can fill them when the answer
            // arrives; ImageTest checks that it also writes the file that the next showImage
            // reads.
            activity.new callRestWebService(url, null, "GET", image, progress).execute();
        }
    }
}
