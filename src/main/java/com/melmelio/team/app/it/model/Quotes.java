package com.melmelio.team.app.it.model;

/**
 * An English quote from the quotes service.
 */
public class Quotes {

    /**
     * Gson reads these from the keys quoteText and quoteAuthor, so the names must stay as they
     * are.
     */
    private String quoteText;
    private String quoteAuthor;

    public String getQuoteText() {
        return quoteText;
    }

    public String getQuoteAuthor() {
        return quoteAuthor;
    }
}
