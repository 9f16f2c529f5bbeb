package model;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.security.crypto.codec.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stores a picture on the server as the image text that MainActivity's image branch decodes: the
 * Base64 of the JPEG, with '/' and '+' written as %2F and %2B.
 */
public class Upload {

    public Upload(String url, Bitmap bitmap) throws IOException, JSONException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, jpeg);
        String imageData = new String(Base64.encode(jpeg.toByteArray()), "US-ASCII")
                .replace("/", "%2F").replace("+", "%2B");
        new AndrestClient().request(url, "POST", new JSONObject().put("image", imageData));
    }
}
