/*
 * Robolectric tests for restaurant images. A picked gallery photo is scaled to 600 px wide for the
 * dialog and to 1500 px for the HQ copy, and both are uploaded and cached under the names
 * showImage reads. Other cases cover rows with and without a server image, answers arriving out of
 * order for one recycled view, the full screen HQ view and the map button's geo intent. Native
 * graphics mode gives bitmaps real pixel sizes, and GalleryImages makes MediaStore return the
 * decoded picked file.
 */
package com.tallenia.tallenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import adapter.RestaurantRecyclerAdapter;

import model.MyConstants;
import model.Upload;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.springframework.security.crypto.codec.Base64;

/**
 * Native graphics mode makes compress and decode produce bitmaps with real sizes, which every
 * width check depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImageTest.GalleryImages.class)
public class ImageTest extends TalleNiaTest {

    /** Robolectric's own MediaStore answers a blank 100 x 100 bitmap; this decodes the picked file. */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryImages {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Decodes the stream that pickPhoto registers for the uri, so the picked picture is
            // the 2000 x 1000 JPEG.
            return BitmapFactory.decodeStream(resolver.openInputStream(uri));
        }
    }

    private static int width(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    private static int width(File file) throws IOException {
        byte[] jpeg = java.nio.file.Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
    }

    private static int serverWidth(String path) throws Exception {
        // Undoes Upload's escaping, %2F back to "/" and %2B back to "+", before Base64 decoding
        // the server's text.
        byte[] jpeg = Base64.decode(request(path, "GET", null).replace("%2F", "/").replace("%2B", "+").getBytes());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth();
    }

    /** Picks a 2000 x 1000 JPEG from the gallery for the dialog's image. */
    private void pickPhoto(MainActivity activity, Dialog dialog) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the package manager resolves a
        // capture app when the image click builds its intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));

        dialog.findViewById(R.id.image).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The intent started by the image click is answered with the registered uri as a gallery
        // pick.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private MainActivity openAddDialogWithPhoto(boolean save) {
        MainActivity activity = startMain().get();
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Zur Post");
        pickPhoto(activity, dialog);
        // The 2000 px wide pick is already scaled to 600 px for the dialog's image.
        assertEquals(600, width((ImageView) dialog.findViewById(R.id.image)));
        // save chooses between btn_ok and btn_cancel, so one helper serves both the upload and the
        // cancelled case.
        dialog.findViewById(save ? R.id.btn_ok : R.id.btn_cancel).performClick();
        return activity;
    }

    private View row(MainActivity activity, int position, int id) {
        return ((RecyclerView) activity.findViewById(R.id.recyle_view)).getChildAt(position).findViewById(id);
    }

    @Test
    public void aPhotoIsScaledShownUploadedAndCached() throws Exception {
        MainActivity activity = openAddDialogWithPhoto(true);
        waitForRows(activity, "Zur Post");
        long id = firstStored().getLong("ID");
        // Upload and caching run in the background; the small cached file "<id>" appearing marks
        // that they are done.
        waitUntil(() -> new File(activity.getFilesDir(), id + "").exists());
        assertEquals(1500, serverWidth("restaurants/" + id + "/image_HQ"));
        assertEquals(600, serverWidth("restaurants/" + id + "/image"));
        // The local files use the names showImage looks for: "<id>_HQ" at 1500 px and "<id>" at
        // 600 px.
        assertEquals(1500, width(new File(activity.getFilesDir(), id + "_HQ")));
        assertEquals(600, width(new File(activity.getFilesDir(), id + "")));
    }

    /**
     * Passes only if fetching Krone's image throws, i.e. the photo from the cancelled dialog was
     * not stored with Krone.
     */
    @Test(expected = IOException.class)
    public void aCancelledDialogsPhotoIsNotUploadedWithTheNextSave() throws Exception {
        MainActivity activity = openAddDialogWithPhoto(false);
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Krone");
        dialog.findViewById(R.id.btn_ok).performClick();
        waitForRows(activity, "Krone");
        request("restaurants/" + firstStored().getLong("ID") + "/image", "GET", null);
    }

    @Test
    public void rowsShowTheServersImageOrKeepThePlaceholder() throws Exception {
        long id = addRestaurant("Zur Post", null, 4, 3, 5, 2, 4);
        addRestaurant("Krone", null, 1, 1, 1, 1, 1);
        // Only Zur Post gets a server image; Krone keeps the placeholder, whose bitmap is 96 px
        // wide.
        new Upload(MyConstants.url + "restaurants/" + id + "/image", Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));
        MainActivity activity = startMain().get();
        waitForRows(activity, "Zur Post", "Krone");
        // Both spinners must end GONE, also Krone's, whose request finds no image.
        waitUntil(() -> row(activity, 0, R.id.row_progress).getVisibility() == View.GONE
                && row(activity, 1, R.id.row_progress).getVisibility() == View.GONE);
        assertEquals(600, width((ImageView) row(activity, 0, R.id.row_image)));
        assertEquals(96, width((ImageView) row(activity, 1, R.id.row_image)));
        assertEquals(600, width(new File(activity.getFilesDir(), id + "")));
    }

    @Test
    public void anOlderImageAnswerDoesNotReplaceANewerOne() throws Exception {
        new Upload(MyConstants.url + "restaurants/901/image", Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));
        new Upload(MyConstants.url + "restaurants/902/image", Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888));
        MainActivity activity = startMain().get();

        // A recycled row asks for one image and then, bound anew, for another
        ImageView image = new ImageView(activity);
        RelativeLayout progress = new RelativeLayout(activity);
        // Created first but executed only after the second request has filled the view, so its
        // answer arrives last.
        MainActivity.callRestWebService first = activity.new callRestWebService(
                MyConstants.url + "restaurants/901/image", null, "GET", image, progress);
        activity.new callRestWebService(MyConstants.url + "restaurants/902/image", null, "GET", image, progress).execute();
        waitUntil(() -> image.getDrawable() != null);
        first.execute();
        waitUntil(() -> new File(activity.getFilesDir(), "901").exists());
        // The late answer for 901 is still cached, but the view keeps the 300 px image from 902.
        assertEquals(300, width(image));

        // Bound anew to a restaurant whose image is cached, while a request still runs
        MainActivity.callRestWebService pending = activity.new callRestWebService(
                MyConstants.url + "restaurants/902/image", null, "GET", image, progress);
        // Deleting the file lets its re-creation mark when the pending answer has been handled.
        assertTrue(new File(activity.getFilesDir(), "902").delete());
        // The file "901" exists, so no request starts and the null URL is not used; the view is
        // taken out of the waiting list.
        RestaurantRecyclerAdapter.showImage(activity, "901", null, image, progress);
        pending.execute();
        waitUntil(() -> new File(activity.getFilesDir(), "902").exists());
        // The pending 902 answer must leave the 600 px image of 901 in place.
        assertEquals(600, width(image));
    }

    @Test
    public void aTapOnTheRowImageShowsTheHQImageFullScreen() throws Exception {
        long id = addRestaurant("Zur Post", null, 4, 3, 5, 2, 4);
        new Upload(MyConstants.url + "restaurants/" + id + "/image_HQ", Bitmap.createBitmap(1500, 750, Bitmap.Config.ARGB_8888));
        MainActivity activity = startMain().get();
        waitForRows(activity, "Zur Post");
        row(activity, 0, R.id.row_image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());

        // The intent from the row click carries the ID in the extra "image"; building the activity
        // with it loads the HQ image through showImage.
        FullscreenActivity fullscreen = Robolectric.buildActivity(FullscreenActivity.class, intent).setup().get();
        ImageView image = (ImageView) fullscreen.findViewById(R.id.fullscreen_image);
        waitUntil(() -> width(image) == 1500);
        // The HQ answer is cached as "<id>_HQ" for the next full screen view.
        assertTrue(new File(activity.getFilesDir(), id + "_HQ").exists());
    }

    @Test
    public void theMapButtonSendsTheGeoIntent() throws Exception {
        addRestaurant("Zur Post", "(48.1, 11.5)", 4, 3, 5, 2, 4);
        addRestaurant("Krone", null, 1, 1, 1, 1, 1);
        MainActivity activity = startMain().get();
        waitForRows(activity, "Zur Post", "Krone");
        // Krone has no location, so its map button is GONE.
        assertEquals(View.GONE, row(activity, 1, R.id.row_gps).getVisibility());
        row(activity, 0, R.id.row_gps).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The stored location text is passed unchanged as the geo query.
        assertEquals("geo:0,0?q=(48.1, 11.5)", intent.getData().toString());
    }
}
