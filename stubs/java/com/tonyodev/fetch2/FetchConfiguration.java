// Stand-in for Fetch2's FetchConfiguration (com.tonyodev.fetch2); the stand-in Fetch needs no settings.
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {

    private FetchConfiguration() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public FetchConfiguration build() {
            return new FetchConfiguration();
        }
    }
}
