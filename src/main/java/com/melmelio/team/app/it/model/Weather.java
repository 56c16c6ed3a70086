package com.melmelio.team.app.it.model;

import java.util.List;

/**
 * The weather service's reply for one city: country in sys, temperature (Celsius) in main, the
 * icon code (e.g. "01d") in the first weather entry.
 */
public class Weather {

    private List<Condition> weather;
    private Main main;
    private Sys sys;
    private String name;

    public String getCountry() {
        return sys.country;
    }

    public String getNameCity() {
        return name;
    }

    public long getTemp() {
        // This rounds half up to whole degrees: 21.5 gives 22 and -0.5 gives 0.
        return Math.round(main.temp);
    }

    public String getIcon() {
        // Only the first entry is used. An empty list throws IndexOutOfBoundsException.
        return weather.get(0).icon;
    }

    static class Condition {
        String icon;
    }

    static class Main {
        double temp;
    }

    static class Sys {
        String country;
    }
}
