package com.melmelio.team.app.it.adapter;

import android.view.View;

/**
 * Click on a row of a list, with the row's adapter position.
 */
public interface RecyclerViewClickListener {
    /**
     * position indexes the adapter's list as it is when the click happens.
     */
    void onClick(View view, int position);
}
