/*
 * Shows a list of lecture titles as a path, where the last entry uses the active layout and a
 * wider end margin. The view type and the margin both come from comparing the position with the
 * current item count. Taps are passed to the RecyclerViewClickListener with the row's adapter
 * position. back() drops the last entry and refreshes the new last row so it is redrawn as the
 * active one.
 */
package com.melmelio.team.app.it.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.model.PathLecture;

import customView.CustomTextView;

import java.util.ArrayList;

public class AdapterPathLecture extends RecyclerView.Adapter<AdapterPathLecture.HolderPath> {
    private Context context;
    private RecyclerViewClickListener recyclerViewClickListener;
    private ArrayList<PathLecture> listLecturesPath;
    /**
     * View type for every entry except the last.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * View type for the last entry only.
     */
    private static final int VIEW_TYPE_ITEM_ACTIVE = 2;

    public AdapterPathLecture(Context context, ArrayList<PathLecture> listLecturesPath, RecyclerViewClickListener recyclerViewClickListener) {
        this.context = context;
        this.recyclerViewClickListener = recyclerViewClickListener;
        this.listLecturesPath = listLecturesPath;
    }

    // The last entry of the path is shown as the active one
    @Override
    public int getItemViewType(int position) {
        // Example: with four entries, position 3 gets VIEW_TYPE_ITEM_ACTIVE and positions 0 to 2
        // get VIEW_TYPE_ITEM; an empty list asks for no types at all.
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_ITEM_ACTIVE;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @NonNull
    @Override
    public HolderPath onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View v;
        HolderPath holderPath;
        switch (type) {
            case VIEW_TYPE_ITEM_ACTIVE:
                v = LayoutInflater.from(context).inflate(R.layout.design_path_lecture_active, viewGroup, false);
                holderPath = new HolderPath(v);
                break;
            case VIEW_TYPE_ITEM:
                v = LayoutInflater.from(context).inflate(R.layout.design_path_lecture, viewGroup, false);
                holderPath = new HolderPath(v);
                break;
            // getItemViewType only returns the two types above, so this branch falls back to the
            // active layout.
            default:
                v = LayoutInflater.from(context).inflate(R.layout.design_path_lecture_active, viewGroup, false);
                holderPath = new HolderPath(v);
                break;

        }
        return holderPath;
    }

    @Override
    public void onBindViewHolder(@NonNull HolderPath holderPath, int i) {
        holderPath.title.setText(listLecturesPath.get(i).getTitle());

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One dimension drives all four margins; the last entry multiplies it by 16 on the right.
        int margin = context.getResources().getDimensionPixelSize(R.dimen.margin_path_3dp);

        // Example: if the dimension resolves to 3 px, the last title gets margins 3, 3, 48, 3 and
        // the others get 3 on every side.
        if (i == getItemCount() - 1) {
            param.setMargins(margin, margin, (margin * 16), margin);
        } else {
            param.setMargins(margin, margin, margin, margin);
        }
        holderPath.title.setLayoutParams(param);

        // Writes each bound title to the log at error level.
        Log.e("listLecturesPath", listLecturesPath.get(i).getTitle());
    }

    @Override
    public int getItemCount() {
        return listLecturesPath.size();
    }

    /**
     * An empty list returns early, so size() - 1 is never -1 in the calls below.
     */
    public void back() {
        if (listLecturesPath.isEmpty()) {
            return;
        }
        notifyItemRemoved(listLecturesPath.size() - 1);
        listLecturesPath.remove(listLecturesPath.size() - 1);
        // After the removal this index points at the entry that is now last, so it is rebound and
        // picks up the active type and the wider margin.
        notifyItemChanged(listLecturesPath.size() - 1);
    }

    class HolderPath extends RecyclerView.ViewHolder {
        CustomTextView title;

        HolderPath(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textPathLecture);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, so it reflects any removals made
                    // since binding.
                    recyclerViewClickListener.onClick(view, getAdapterPosition());
                }
            });
        }
    }
}
