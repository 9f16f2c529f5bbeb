/*
 * Makes one HTTP call and returns the response body as a string. The JSON body is written as UTF-8
 * only when data isn't null. A status of 400 or above disconnects and throws IOException instead
 * of returning the error body.
 */
package model;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Makes one REST call and answers the response body. An HTTP error status throws, so that the
 * caller takes its error branch.
 */
public class AndrestClient {

    public String request(String url, String method, JSONObject data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (data != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(data.toString().getBytes("UTF-8"));
            out.close();
        }
        // Reading the status sends the request and waits for the answer, so the body written above
        // must be complete before this line.
        int status = connection.getResponseCode();
        if (status >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + method + " " + url);
        }
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole
        // stream; an empty body gives "".
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return body;
    }
}
