/*
 * Builds the rows of the online lecture list from a list the fragment also holds. The global
 * MyProfile.level picks one row kind for the whole list. Folder rows hand taps back to
 * LectureOnlineFragment by position. File rows either hand the Lecture to the fragment's download
 * listener or open the local copy through MethodApp.openPdf. That local copy's path is the
 * fragment's current folder plus the file name taken from the lecture's link, and binding uses the
 * same path to choose which control a file row shows.
 */
package com.melmelio.team.app.it.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.fragment.LectureOnlineFragment;
import com.melmelio.team.app.it.model.Lecture;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.MyProfile;

import customView.CustomButton;
import customView.CustomImageView;
import customView.CustomTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of the server's lecture tree: folders above level 6, files at level 6. A file row downloads
 * its lecture, or opens it once it is in the fragment's current folder.
 */
public class AdapterLectureOnline extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Not copied, so the fragment's changes show here after a notify call, and the sort in
     * getItemCount reorders the fragment's own list.
     */
    private ArrayList<Lecture> listLectures;
    private LectureOnlineFragment lectureOnlineFragment;

    /**
     * View type codes. onCreateViewHolder builds a folder row only for Folder, and a file row for
     * any other value.
     */
    private final int Folder = 0;
    private final int File = 1;

    public AdapterLectureOnline(Context context, ArrayList<Lecture> listLectures, LectureOnlineFragment lectureOnlineFragment) {
        this.context = context;
        this.listLectures = listLectures;
        this.lectureOnlineFragment = lectureOnlineFragment;
    }

    /**
     * The type ignores the item, so every row in one list gets the same layout. At level 6 even an
     * entry with isDirectory set is drawn as a file card.
     */
    @Override
    public int getItemViewType(int position) {
        // Level 6 is the only level that lists files.
        return MyProfile.level == 6 ? File : Folder;
    }

    /**
     * Hides the quick-access and options icons, then forwards a tap with the row's current adapter
     * position.
     */
    class HolderFolder extends RecyclerView.ViewHolder {

        CustomTextView nameFolder;

        HolderFolder(View itemView) {
            super(itemView);

            nameFolder = itemView.findViewById(R.id.nameFolder);
            // Quick access and the options sheet belong to the offline list only.
            CustomImageView imgFlash = itemView.findViewById(R.id.imgFlash);
            CustomImageView imgViewOptions = itemView.findViewById(R.id.imgViewOptions);
            imgFlash.setVisibility(View.GONE);
            imgViewOptions.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment receives only the position and looks up the entry in its own
                    // list, which is the same list this adapter reads.
                    lectureOnlineFragment.onRecyclerViewLectureClickFolderListener(view, getAdapterPosition());
                }
            });
        }
    }

    class HolderLecture extends RecyclerView.ViewHolder {
        CustomTextView nameLecture;
        CustomTextView dateLecture;
        CustomButton openFile;
        ImageView imageDown;

        /**
         * Label shown in place of both buttons while the lecture is downloading.
         */
        CustomTextView isDownloading;

        HolderLecture(View itemView) {
            super(itemView);

            nameLecture = itemView.findViewById(R.id.nameLecture);
            dateLecture = itemView.findViewById(R.id.dateLecture);
            isDownloading = itemView.findViewById(R.id.isDownloading);
            openFile = itemView.findViewById(R.id.openFile);
            imageDown = itemView.findViewById(R.id.imageDown);
            ImageView imgViewOptions = itemView.findViewById(R.id.imgViewOptions);
            imgViewOptions.setVisibility(View.GONE);

            imageDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the Lecture itself, looked up by the current adapter position, so the
                    // fragment needs no index of its own.
                    lectureOnlineFragment.onRecyclerViewLectureClickDownloadListener(view, listLectures.get(getAdapterPosition()));
                }
            });

            openFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the file at the same path that onBindViewHolder checked on disk, so
                    // the button only appears for a file that existed at bind time.
                    MethodApp.openPdf(context, getLocalPath(listLectures.get(getAdapterPosition())), false);
                }
            });
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Folder rows inflate the folder card, and every other type inflates the file card that
        // HolderLecture expects.
        if (viewType == Folder) {
            View view = LayoutInflater.from(context).inflate(R.layout.design_card_folder, parent, false);
            return new HolderFolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.design_card_file, parent, false);
            return new HolderLecture(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The instanceof check below, not the item's isDirectory, decides how the row is filled,
        // which keeps binding consistent with the level-based type.
        Lecture lecture = listLectures.get(position);
        if (viewHolder instanceof HolderLecture) {
            HolderLecture holder = (HolderLecture) viewHolder;
            holder.nameLecture.setText(lecture.getTitle());
            holder.dateLecture.setText(lecture.getDate());

            // Downloading: only the label. Otherwise open when the file is on disk, else download.
            boolean isExists = !lecture.isDownloading() && new File(getLocalPath(lecture)).exists();
            holder.isDownloading.setVisibility(lecture.isDownloading() ? View.VISIBLE : View.GONE);
            holder.openFile.setVisibility(isExists ? View.VISIBLE : View.GONE);
            // Exactly one of the three views shows. Downloading: label only. Not downloading and
            // the file is on disk: open only. Neither: download icon only.
            holder.imageDown.setVisibility(lecture.isDownloading() || isExists ? View.GONE : View.VISIBLE);
        } else {
            ((HolderFolder) viewHolder).nameFolder.setText(lecture.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        // Sorted in place on every count, as in AdapterLectureOffline, so the fragment's list and
        // the rows keep the same order.
        Collections.sort(listLectures);
        return listLectures.size();
    }

    // Where the download of this lecture is saved: the fragment's current folder.
    private String getLocalPath(Lecture lecture) {
        return lectureOnlineFragment.getCurrentPath() + "/" + lecture.getNameFileFromUrl();
    }
}
