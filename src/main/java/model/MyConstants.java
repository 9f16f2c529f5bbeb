package model;

public class MyConstants {
    /**
     * Renaming this file leaves previously saved preferences behind in the old file.
     */
    public static final String PREFS_DATA="MyPrefsFile";//SharedPreferences File
    public static String url = "https://server.example/TalleNia/"; //ServerURL
    /**
     * Must match the request code checked in the permission result callback.
     */
    public static final int REQUEST_LOCATION = 0; // Request code for location access
}
