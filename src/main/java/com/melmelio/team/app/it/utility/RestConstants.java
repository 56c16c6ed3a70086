package com.melmelio.team.app.it.utility;

import android.os.Environment;

/**
 * Storage root and server addresses. The addresses are the system properties rbcs.server,
 * weather.server and quotes.server, by default the stand-in server of stubs/server on this machine.
 */
public class RestConstants {

    // Not final: Robolectric gives every test a new external storage folder, so a test may set it again.
    public static String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();

    private static final String DEFAULT_SERVER = "http://127.0.0.1:8089/";

    public static String getServerRBCs() {
        // The property is read on every call, so a value set before initServices takes effect.
        // Each default ends in "/" as a Retrofit base url must.
        return System.getProperty("rbcs.server", DEFAULT_SERVER + "rbcs/");
    }

    public static String getServerWeather() {
        return System.getProperty("weather.server", DEFAULT_SERVER + "weather/");
    }

    public static String getServerQuotes() {
        return System.getProperty("quotes.server", DEFAULT_SERVER + "quotes/");
    }
}
