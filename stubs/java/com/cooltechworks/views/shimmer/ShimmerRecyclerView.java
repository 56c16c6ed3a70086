// Stand-in for ShimmerRecyclerView (com.cooltechworks.views.shimmer): a RecyclerView with placeholder rows while loading.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ShimmerRecyclerView extends RecyclerView {

    /** As many placeholder rows as the home page shows projects. */
    private static final int PLACEHOLDER_COUNT = 3;

    private final Adapter<ViewHolder> shimmerAdapter = new Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            int height = (int) (80 * parent.getResources().getDisplayMetrics().density);
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
            // Placeholder rows are plain grey views with no shimmer animation, unlike the library,
            // whose placeholders animate a shimmer.
            row.setBackgroundColor(Color.LTGRAY);
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return PLACEHOLDER_COUNT;
        }
    };
    private Adapter actualAdapter;

    public ShimmerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutManager() == null)
            setLayoutManager(new LinearLayoutManager(context));
    }

    public void showShimmerAdapter() {
        super.setAdapter(shimmerAdapter);
    }

    /** Puts back the adapter last given to setAdapter, or none. */
    public void hideShimmerAdapter() {
        super.setAdapter(actualAdapter);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        actualAdapter = adapter;
        super.setAdapter(adapter);
    }
}
