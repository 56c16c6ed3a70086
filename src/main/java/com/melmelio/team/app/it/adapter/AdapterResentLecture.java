/*
 * Shows the recent lectures as cards, each with its title, date and download state, and an open
 * button when the lecture's file exists on disk. Each card's options icon, or a long press on a
 * card that is not downloading, opens a bottom sheet. The sheet can share the file, open it with
 * another app, show its details or delete it. Deleting asks for confirmation first. It then
 * removes the file or folder from disk and the entry from the list, and asks the owning
 * ResentLectureFragment to check whether the list is now empty. Options that act on one lecture
 * capture its position when the sheet opens, and later steps look it up again in the same
 * listLectures.
 */
package com.melmelio.team.app.it.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.fragment.ResentLectureFragment;
import com.melmelio.team.app.it.model.Lecture;
import com.melmelio.team.app.it.utility.MethodApp;

import customView.CustomButton;
import customView.CustomTextView;

import java.io.File;
import java.util.ArrayList;

public class AdapterResentLecture extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Lecture> listLectures;
    private Context context;
    /**
     * Final and fixed at 1, so both switches below always take case 1 and every row is a
     * HolderLecture.
     */
    private final int itemType = 1;
    private ResentLectureFragment resentLectureFragment;

    public AdapterResentLecture(ArrayList<Lecture> listLectures, Context context, ResentLectureFragment resentLectureFragment) {
        this.listLectures = listLectures;
        this.context = context;
        this.resentLectureFragment = resentLectureFragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v;
        RecyclerView.ViewHolder holder = null;
        switch (itemType) {
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.design_card_file, viewGroup, false);
                holder = new HolderLecture(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        switch (itemType) {
            case 1:
                if (viewHolder instanceof HolderLecture) {
                    HolderLecture holderLecture = (HolderLecture) viewHolder;
                    holderLecture.nameLecture.setText(listLectures.get(i).getTitle());
                    holderLecture.dateLecture.setText(listLectures.get(i).getDate());
                    // A downloading lecture shows only the downloading label. Otherwise the open
                    // button depends on the file being present on disk at bind time.
                    if (listLectures.get(i).isDownloading()) {
                        holderLecture.isDownloading.setVisibility(View.VISIBLE);
                        holderLecture.openFile.setVisibility(View.GONE);
                    } else {
                        holderLecture.isDownloading.setVisibility(View.GONE);
                        if (isExists(listLectures.get(i))) {
                            holderLecture.openFile.setVisibility(View.VISIBLE);
                        } else {
                            holderLecture.openFile.setVisibility(View.GONE);
                        }
                    }

                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return listLectures.size();
    }

    /**
     * Checks the lecture's stored path against the file system; a file deleted outside the app
     * hides the open button on the next bind.
     */
    private boolean isExists(Lecture lecture) {
        return new File(lecture.getPath()).exists();
    }

    class HolderLecture extends RecyclerView.ViewHolder {
        CustomTextView nameLecture;
        CustomTextView dateLecture;
        CustomTextView isDownloading;
        CustomButton openFile;
        ImageView imgViewOptions;
        ImageView imageDown;

        HolderLecture(View itemView) {
            super(itemView);
            nameLecture = itemView.findViewById(R.id.nameLecture);
            dateLecture = itemView.findViewById(R.id.dateLecture);
            isDownloading = itemView.findViewById(R.id.isDownloading);
            openFile = itemView.findViewById(R.id.openFile);
            imgViewOptions = itemView.findViewById(R.id.imgViewOptions);
            imageDown = itemView.findViewById(R.id.imageDown);
            // The download icon is hidden for every card in this list.
            imageDown.setVisibility(View.GONE);
            openFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position at click time, so the path belongs to whatever row is
                    // there after removals; a row being removed has none, and the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    MethodApp.openPdf(context, listLectures.get(getAdapterPosition()).getPath(), false);
                }
            });
            imgViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    showBottomSheetDialogOptionsLecture(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The downloading label's visibility, set in onBindViewHolder, decides whether
                    // a long press opens the options.
                    if (isDownloading.getVisibility() == View.GONE) {
                        showBottomSheetDialogOptionsLecture(getAdapterPosition());
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    private void showBottomSheetDialogOptionsLecture(final int position) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(R.layout.design_bottom_sheet_options_lectures_offline);
        LinearLayout shareFile = bottomSheetDialog.findViewById(R.id.share_file);
        LinearLayout openWith = bottomSheetDialog.findViewById(R.id.Open_with);
        LinearLayout Info = bottomSheetDialog.findViewById(R.id.Info);
        LinearLayout delete = bottomSheetDialog.findViewById(R.id.delete);
        CustomTextView title = bottomSheetDialog.findViewById(R.id.nameFile);
        // The position passed in is captured once, and each option below looks up the lecture at
        // that index when it is tapped.
        title.setText(listLectures.get(position).getTitle());
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.share_file:
                        shareFile(listLectures.get(position).getPath());
                        break;
                    case R.id.Open_with:
                        MethodApp.openPdf(context, listLectures.get(position).getPath(), true);
                        break;
                    case R.id.Info:
                        showDialogInfo(listLectures.get(position));
                        break;
                    case R.id.delete:
                        showDialogDelete(position);
                        break;
                }
                // Every option closes the sheet after it acts; delete only opens its confirmation
                // dialog here.
                bottomSheetDialog.cancel();
            }
        };
        shareFile.setOnClickListener(listener);
        openWith.setOnClickListener(listener);
        Info.setOnClickListener(listener);
        delete.setOnClickListener(listener);
        bottomSheetDialog.show();


    }

    private void shareFile(final String pathNewFile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(pathNewFile);
        // A missing file means no chooser appears and no message is shown.
        if (file.exists()) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.melmelio.team.app.it.provider", file);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
                // Older versions share the raw file URI instead.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
            intent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
            context.startActivity(Intent.createChooser(intent, "Share File"));
        }
    }

    private void showDialogInfo(Lecture lecture) {
        final Dialog dialogInfo = new Dialog(context);
        // requestWindowFeature must come before setContentView, or Android throws an exception.
        dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInfo.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogInfo.setContentView(R.layout.design_dialog_info_file);
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        CustomTextView nameFile = dialogInfo.findViewById(R.id.nameFile);
        CustomTextView pathFile = dialogInfo.findViewById(R.id.pathFile);
        CustomTextView dateFile = dialogInfo.findViewById(R.id.dateFile);
        CustomTextView sizeFile = dialogInfo.findViewById(R.id.sizeFile);
        CustomTextView ok = dialogInfo.findViewById(R.id.ok);

        // The details are filled in only for a file that still exists. Otherwise a short toast is
        // shown and the dialog is cancelled without ever being shown.
        if (new File(lecture.getPath()).exists()) {
            nameFile.setText(lecture.getTitle());
            pathFile.setText(lecture.getPath());
            dateFile.setText(lecture.getDate());
            sizeFile.setText(lecture.getSize());
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogInfo.cancel();
                }
            });
        } else {
            Toast.makeText(context, "الملف غير موجود", Toast.LENGTH_SHORT).show();
            dialogInfo.cancel();
            return;
        }

        dialogInfo.show();
    }

    private void showDialogDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.warning);

        // The title goes into the warning string wrapped in single quotes and followed by " ?".
        builder.setMessage(context.getString(R.string.msg_delete_warning, "'" + listLectures.get(position).getTitle() + "' ?"));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteFile_Folder(position);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    private void deleteFile_Folder(final int position) {
        // The disk is cleared first, then the list and the adapter are updated, and only then does
        // the fragment check for an empty list, so that check sees the new size.
        deleteRecursive(new File(listLectures.get(position).getPath()));
        listLectures.remove(position);
        notifyItemRemoved(position);
        resentLectureFragment.checkIfEmpty();
    }

    private void deleteRecursive(File fileOrDirectory) {
        // Children are deleted before their parent, because File.delete fails on a directory that
        // still has contents. A plain file skips the loop and is deleted directly.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * Removes the entry from the stored recent list through MethodApp and from this adapter,
     * leaving the file on disk. The fragment's empty check runs afterwards, as in
     * deleteFile_Folder.
     */
    private void removeFormResentLecture(String path, int position) {
        MethodApp.removeItemInResentLecture(context, path);
        listLectures.remove(position);
        notifyItemRemoved(position);
        resentLectureFragment.checkIfEmpty();
    }
}
