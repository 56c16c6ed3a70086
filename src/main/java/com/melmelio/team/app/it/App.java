/*
 * Prepares app-wide state when the process starts: it applies the saved theme, sets Calligraphy's
 * default font and, on newer Android versions, registers the notification channel whose id is
 * CHANNEL_ID.
 */
package com.melmelio.team.app.it;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.melmelio.team.app.it.utility.Shared;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends Application
{

    public static final String CHANNEL_ID = "exampleServiceChannel";


    @Override
    public void onCreate() {

        // Stored value 0 selects the light theme and 1 the night theme; any other value leaves the
        // default theme. The theme is applied before super.onCreate.
        switch (Shared.getTheme(this))
        {
            case 0:
                setTheme(R.style.LightThemeNoActionBar);
                break;
            case 1:
                setTheme(R.style.NightThemeNoActionBar);
                break;
        }


        super.onCreate();


        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/cocon_light.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        createNotificationChannel();

    }



    private void createNotificationChannel() {

        // Notification channels exist only from API 26 (Android 8.0), so older versions skip
        // creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Example Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);

            manager.createNotificationChannel(serviceChannel);

        }

    }


}
