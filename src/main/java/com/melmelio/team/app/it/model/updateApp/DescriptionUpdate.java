package com.melmelio.team.app.it.model.updateApp;

import android.content.Context;

import com.melmelio.team.app.it.utility.Shared;

/**
 * What is new in the latest version, in Arabic and English.
 */
public class DescriptionUpdate {

    private String whatsNew_ar;
    private String whatsNew_en;

    /**
     * The text in the app's language (Shared.getLanguage, "ar" unless set to "en").
     */
    public String getWhatsNew(Context context) {
        // The constant is on the left, so a null language gives the Arabic text instead of a
        // NullPointerException.
        return "en".equals(Shared.getLanguage(context)) ? whatsNew_en : whatsNew_ar;
    }
}
