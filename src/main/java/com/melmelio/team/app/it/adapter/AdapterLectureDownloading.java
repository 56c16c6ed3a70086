/*
 * Shows a list of lecture downloads as RecyclerView rows, each with a title, progress bar, status
 * text and control buttons. onBindViewHolder reads the status code of the LectureDownload at that
 * position and picks the helper text and which of play, pause and retry is shown. The click
 * handlers set up in HolderLecture pass the row's request id to DataManger.fetch to pause, resume,
 * retry or delete it. The list is held by reference, so changes made to it elsewhere appear the
 * next time rows are bound.
 */
package com.melmelio.team.app.it.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.model.LectureDownload;
import com.melmelio.team.app.it.utility.DataManger;

import customView.CustomTextView;

import java.util.ArrayList;

/**
 * Binds each LectureDownload in listLectures to one card inflated from design_card_file_download.
 */
public class AdapterLectureDownloading extends RecyclerView.Adapter<AdapterLectureDownloading.HolderLecture> {

    private Context context;
    /**
     * Held by reference, not copied; adapter positions index straight into it.
     */
    private ArrayList<LectureDownload> listLectures;


    public AdapterLectureDownloading(Context context, ArrayList<LectureDownload> listLectures) {
        this.context = context;
        this.listLectures = listLectures;
    }


    @Override
    @NonNull
    public HolderLecture onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.design_card_file_download, parent, false);
        return new HolderLecture(view);
    }

    class HolderLecture extends RecyclerView.ViewHolder {
        CustomTextView nameLecture;
        CustomTextView sizeLecture;
        CustomTextView textHelper;
        CustomTextView cancelDownload;
        ProgressBar progressBar;
        ImageView pause;
        ImageView play;
        ImageView retry;


        /**
         * Buttons are looked up and their listeners attached once per holder, not on every bind,
         * so each handler reads the current position with getAdapterPosition() when tapped.
         */
        HolderLecture(View itemView) {
            super(itemView);

            nameLecture = itemView.findViewById(R.id.nameLecture);
            sizeLecture = itemView.findViewById(R.id.sizeLecture);
            textHelper = itemView.findViewById(R.id.textHelper);
            progressBar = itemView.findViewById(R.id.progressBar);
            retry = itemView.findViewById(R.id.retry);
            pause = itemView.findViewById(R.id.pause);
            play = itemView.findViewById(R.id.play);
            cancelDownload = itemView.findViewById(R.id.cancelDownload);


            pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row being removed or rebound has no position; the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // Hiding the tapped button at once stops a second tap from sending the same
                    // request again, because an invisible view gets no clicks; onBindViewHolder
                    // makes it visible again when the status allows.
                    view.setVisibility(View.INVISIBLE);
                    DataManger.fetch.pause(listLectures.get(getAdapterPosition()).getRequest().getId());
                }
            });

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same guard as the pause button: a row with no position ignores the tap.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    view.setVisibility(View.INVISIBLE);
                    // Passes the request id to the resume call; the row's new look comes from the
                    // next bind.
                    DataManger.fetch.resume(listLectures.get(getAdapterPosition()).getRequest().getId());
                }
            });

            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    view.setVisibility(View.INVISIBLE);
                    // The retry button is shown only for the download_failed status (case 6), so
                    // this is the only path that sends retry.
                    DataManger.fetch.retry(listLectures.get(getAdapterPosition()).getRequest().getId());
                }
            });


            cancelDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // Delete is sent before the cancel label is hidden; onBindViewHolder makes the
                    // label visible again on every bind.
                    DataManger.fetch.delete(listLectures.get(getAdapterPosition()).getRequest().getId());
                    view.setVisibility(View.INVISIBLE);
                }
            });



        }
    }


    @Override
    public void onBindViewHolder(@NonNull HolderLecture holder, int position) {
        holder.nameLecture.setText(listLectures.get(position).getTitle());
        // The cancel handler hides this label, so it must be made visible on every bind or a
        // recycled row would keep it hidden.
        holder.cancelDownload.setVisibility(View.VISIBLE);
        // Progress is applied whatever the status, so even paused or failed rows show their last
        // value.
        holder.progressBar.setProgress(listLectures.get(position).getProgress());

        // Status codes as reported by the download manager
        switch (listLectures.get(position).getStatus()) {
            // Every case sets all three buttons and sizeLecture. A status matching no case changes
            // none of them, so the row keeps what the recycled view last showed.
            case 9:
                holder.textHelper.setText(R.string.in_queue);
                holder.sizeLecture.setVisibility(View.GONE);
                holder.play.setVisibility(View.GONE);
                holder.pause.setVisibility(View.VISIBLE);
                holder.retry.setVisibility(View.GONE);
                break;
            case 2:
                holder.textHelper.setText(R.string.Paused);
                holder.sizeLecture.setVisibility(View.GONE);
                holder.play.setVisibility(View.VISIBLE);
                holder.pause.setVisibility(View.GONE);
                holder.retry.setVisibility(View.GONE);
                break;
            case 6:
                holder.textHelper.setText(R.string.download_failed);
                holder.sizeLecture.setVisibility(View.GONE);
                holder.play.setVisibility(View.GONE);
                holder.pause.setVisibility(View.GONE);
                holder.retry.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.textHelper.setText(R.string.download_complete);
                holder.sizeLecture.setVisibility(View.GONE);
                holder.play.setVisibility(View.GONE);
                holder.pause.setVisibility(View.GONE);
                holder.retry.setVisibility(View.GONE);
                break;
            case 3:
                holder.textHelper.setText(R.string.resuming);
                holder.sizeLecture.setVisibility(View.GONE);
                holder.play.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the pause button's space in the layout while
                // hiding it.
                holder.pause.setVisibility(View.INVISIBLE);
                holder.retry.setVisibility(View.GONE);

                break;
            case 7:
                holder.textHelper.setText(R.string.Waiting_for_the_network);
                holder.sizeLecture.setVisibility(View.GONE);
                holder.play.setVisibility(View.GONE);
                holder.pause.setVisibility(View.GONE);
                holder.retry.setVisibility(View.GONE);
                break;
            // Statuses 0 and 5 (a block updated) show a running download, the only rows that make
            // sizeLecture visible again after other statuses hid it.
            case 5:
            case 0:
                // Size and download speed are set as text here only, so rows with other statuses
                // never show a stale size: those rows hide sizeLecture.
                holder.sizeLecture.setText(listLectures.get(position).getSize());
                holder.textHelper.setText(listLectures.get(position).getDownloadSpeed());
                holder.sizeLecture.setVisibility(View.VISIBLE);
                holder.play.setVisibility(View.GONE);
                holder.pause.setVisibility(View.VISIBLE);
                holder.retry.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        // The count follows listLectures, so adding to it or removing from it needs a matching
        // notify call from the owner of the list.
        return listLectures.size();
    }

}
