/*
 * Lists folders and PDF lectures stored on the device, using two row types chosen by
 * Lecture.isDirectory(). Folder rows open the folder through the owning LectureOfflineFragment and
 * toggle a quick-access mark. The marks are kept in arrayQuickAccess in memory and saved through
 * MethodApp. File rows show an open button only when the file exists and is not downloading, and
 * both row types open bottom-sheet menus. From these menus you can share, open with, view info or
 * delete. Deleting needs a confirmation, removes the item from disk and from the list, then tells
 * the fragment to check whether the list is now empty. getItemCount sorts listLectures in place on
 * every call, so every position refers to the sorted order.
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
import com.melmelio.team.app.it.fragment.LectureOfflineFragment;
import com.melmelio.team.app.it.model.Lecture;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.Shared;

import customView.CustomButton;
import customView.CustomImageView;
import customView.CustomTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AdapterLectureOffline extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Lecture> listLectures;
    private LectureOfflineFragment lectureOfflineFragment;
    /**
     * In-memory copy of the quick-access paths, loaded once in the constructor. addToQuickAccess
     * and removeFormQuickAccess change it and the stored list together, so binding never has to
     * read storage.
     */
    ArrayList<String> arrayQuickAccess;

    /**
     * View-type codes: getItemViewType returns them and onCreateViewHolder switches on them to
     * choose the layout.
     */
    private final int Folder = 0;
    private final int File = 1;

    @Override
    public int getItemViewType(int position) {
        if (listLectures.get(position).isDirectory()) {
            return Folder;
        } else
            return File;
    }

    public AdapterLectureOffline(ArrayList<Lecture> listLectures, Context context, LectureOfflineFragment lectureOfflineFragment) {
        this.listLectures = listLectures;
        this.context = context;
        this.lectureOfflineFragment = lectureOfflineFragment;
        // Read only here, so quick-access changes made outside this adapter are not seen until a
        // new adapter is built.
        arrayQuickAccess = Shared.loadQuickAccess(context);
    }

    class HolderFolder extends RecyclerView.ViewHolder {

        CustomTextView nameFolder;
        CustomImageView imgViewOptions;
        CustomImageView imgFlash;


        HolderFolder(View itemView) {
            super(itemView);

            imgFlash = itemView.findViewById(R.id.imgFlash);
            nameFolder = itemView.findViewById(R.id.nameFolder);
            imgViewOptions = itemView.findViewById(R.id.imgViewOptions);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening a folder is left to the fragment, which gets the tapped view and the
                    // row position.
                    lectureOfflineFragment.onRecyclerViewLectureClickFolderListener(view, getAdapterPosition());
                }
            });


            imgViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBottomSheetDialogOptionsFolder(getAdapterPosition());
                }
            });


            imgFlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon shown decides the action: the plain flash icon means the path is
                    // not in quick access, so the tap adds it. Any other icon means it is already
                    // there, so the tap removes it. onBindViewHolder sets the icon from
                    // arrayQuickAccess, so the two stay in step after each notifyItemChanged.
                    if (imgFlash.getImageResourceId() == R.drawable.vector_flash)
                        addToQuickAccess(listLectures.get(getAdapterPosition()).getPath(), getAdapterPosition());
                    else
                        removeFormQuickAccess(listLectures.get(getAdapterPosition()).getPath(), getAdapterPosition());
                }
            });



            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showBottomSheetDialogOptionsFolder(getAdapterPosition());
                    // Returning true consumes the long press, so no click follows to open the
                    // folder behind the options.
                    return true;
                }
            });


        }
    }

    class HolderLecture extends RecyclerView.ViewHolder {
        CustomTextView nameLecture;
        CustomTextView dateLecture;
        CustomButton openFile;
        ImageView imgViewOptions;
        ImageView imageDown;

        CustomTextView isDownloading;


        HolderLecture(View itemView) {
            super(itemView);

            nameLecture = itemView.findViewById(R.id.nameLecture);
            dateLecture = itemView.findViewById(R.id.dateLecture);
            isDownloading = itemView.findViewById(R.id.isDownloading);
            openFile = itemView.findViewById(R.id.openFile);
            imgViewOptions = itemView.findViewById(R.id.imgViewOptions);
            imageDown = itemView.findViewById(R.id.imageDown);

            // The download icon is hidden in every file row this adapter creates.
            imageDown.setVisibility(View.GONE);

            openFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the PDF at the lecture's path with false as the last argument; the
                    // sheet's Open with entry makes the same call with true.
                    MethodApp.openPdf(context, listLectures.get(getAdapterPosition()).getPath(), false);
                }
            });

            imgViewOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBottomSheetDialogOptionsLecture(getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The options menu is offered only when the downloading label is hidden, so no
                    // menu appears for a file still being downloaded. Returning false leaves the
                    // long press unconsumed, unlike the folder row.
                    if (isDownloading.getVisibility() == View.GONE) {
                        showBottomSheetDialogOptionsLecture(getAdapterPosition());
                    }
                    return false;
                }
            });


        }
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == Folder) {
            View view = LayoutInflater.from(context).inflate(R.layout.design_card_folder, parent, false);
            return new HolderFolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.design_card_file, parent, false);
            return new HolderLecture(view);
        }

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // The holder's class, set by getItemViewType and onCreateViewHolder, decides which fields
        // are bound.
        if (viewHolder instanceof HolderLecture) {
            HolderLecture holder = (HolderLecture) viewHolder;
            holder.nameLecture.setText(listLectures.get(position).getTitle());
            holder.dateLecture.setText(listLectures.get(position).getDate());

            if (listLectures.get(position).isDownloading()) {
                holder.isDownloading.setVisibility(View.VISIBLE);
                holder.openFile.setVisibility(View.GONE);
            } else {
                holder.isDownloading.setVisibility(View.GONE);
                // Checked on disk at each bind, so a file deleted outside the app loses its open
                // button the next time the row is bound.
                if (isExists(listLectures.get(position)))
                    holder.openFile.setVisibility(View.VISIBLE);
                else
                    holder.openFile.setVisibility(View.GONE);

            }
        } else {
            HolderFolder holder = (HolderFolder) viewHolder;
            // The yellow icon marks a folder whose path is in arrayQuickAccess.
            if (isItemInQuickAccess(listLectures.get(position).getPath()))
                holder.imgFlash.setImageResource(R.drawable.vector_flash_yelow);
            else
                holder.imgFlash.setImageResource(R.drawable.vector_flash);
            holder.nameFolder.setText(listLectures.get(position).getTitle());

        }


    }


    @Override
    public int getItemCount() {
        // Sorting here means the list is reordered in place each time RecyclerView asks for the
        // count. The caller's list, which this adapter holds by reference, is reordered too.
        // Positions captured before a sort can point at a different item afterwards.
        sortList();
        return listLectures.size();
    }

    private boolean isExists(Lecture lecture) {
        // Only existence is checked, not whether the path is a file or a directory.
        File file = new File(lecture.getPath());
        return file.exists();
    }

    /**
     * position is captured when the sheet opens, and both entries use it.
     */
    private void showBottomSheetDialogOptionsFolder(final int position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);

        dialog.setContentView(R.layout.design_bottom_sheet_options_folder_offline);

        LinearLayout Info = dialog.findViewById(R.id.Info);
        LinearLayout delete = dialog.findViewById(R.id.delete);

        CustomTextView nameFile = dialog.findViewById(R.id.nameFile);
        nameFile.setText(listLectures.get(position).getTitle());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.Info:
                        showDialogInfo(listLectures.get(position));
                        break;
                    case R.id.delete:
                        showDialogDelete(position);
                        break;
                }
                // The sheet is closed after any entry is tapped, including Info and delete, whose
                // dialogs open on their own.
                dialog.cancel();
            }

        };
        Info.setOnClickListener(onClickListener);
        delete.setOnClickListener(onClickListener);

        dialog.show();
    }


    private void showBottomSheetDialogOptionsLecture(final int position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.AppBottomSheetDialogTheme);

        dialog.setContentView(R.layout.design_bottom_sheet_options_lectures_offline);

        LinearLayout share_file = dialog.findViewById(R.id.share_file);
        LinearLayout Open_with = dialog.findViewById(R.id.Open_with);
        LinearLayout Info = dialog.findViewById(R.id.Info);
        LinearLayout delete = dialog.findViewById(R.id.delete);

        CustomTextView nameFile = dialog.findViewById(R.id.nameFile);
        nameFile.setText(listLectures.get(position).getTitle());

        // One listener serves all four entries, told apart by the id of the view that was tapped.
        View.OnClickListener onClickListener = new View.OnClickListener() {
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
                dialog.cancel();
            }

        };
        share_file.setOnClickListener(onClickListener);
        Open_with.setOnClickListener(onClickListener);
        Info.setOnClickListener(onClickListener);
        delete.setOnClickListener(onClickListener);

        dialog.show();
    }

    /**
     * Sends the PDF through the system share chooser, and does nothing when the file does not
     * exist.
     */
    private void shareFile(String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        File selectedFile = new File(path);


        Uri uri;
        if (selectedFile.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 (N), a content Uri is made through FileProvider with this authority,
                // and the read grant lets the receiving app open it. Older versions pass a plain
                // file Uri. setFlags replaces all flags, so each branch sets only its own flag.
                uri = FileProvider.getUriForFile(context, "com.melmelio.team.app.it.provider", selectedFile);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(selectedFile);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing File...");
            intent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");

            context.startActivity(Intent.createChooser(intent, "Share File"));
        }
    }

    private void showDialogInfo(final Lecture lecture) {

        final Dialog dialogInfo = new Dialog(context);
        // Must come before setContentView, which Android requires for requestWindowFeature.
        dialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInfo.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogInfo.setContentView(R.layout.design_dialog_info_file);
        // A transparent window background lets the shape drawn by design_dialog_info_file show as
        // the dialog's visible outline.
        dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        CustomTextView nameFile = dialogInfo.findViewById(R.id.nameFile);
        CustomTextView pathFile = dialogInfo.findViewById(R.id.pathFile);
        CustomTextView dateFile = dialogInfo.findViewById(R.id.dateFile);
        CustomTextView sizeFile = dialogInfo.findViewById(R.id.sizeFile);
        CustomTextView ok = dialogInfo.findViewById(R.id.ok);

        File file = new File(lecture.getPath());
        // When the file is gone a toast is shown and no dialog.
        if (file.exists()) {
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

        // The title is wrapped in quotes and followed by " ?" before being formatted into
        // msg_delete_warning. For example, title Lec1 becomes 'Lec1' ?.
        builder.setMessage(context.getString(R.string.msg_delete_warning, "'" + listLectures.get(position).getTitle() + "' ?"));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the yes button deletes; the no button just closes the dialog.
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


    /**
     * Order matters: the path is read before the item is removed from the list, and
     * notifyItemRemoved must match the removal at the same position. checkIfEmpty comes last so
     * the fragment sees the shortened list.
     */
    private void deleteFile_Folder(int position) {
        File dir = new File(listLectures.get(position).getPath());
        deleteRecursive(dir);
        listLectures.remove(position);
        notifyItemRemoved(position);
        lectureOfflineFragment.checkIfEmpty();
    }

    /**
     * Children are deleted first, because File.delete does not remove a directory that still has
     * entries. The boolean result of each delete is not checked.
     */
    private void deleteRecursive(File file) {
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursive(child);

        file.delete();
    }

    private void sortList() {
        // Uses the natural ordering of Lecture, which Collections.sort requires it to define
        // through Comparable.
        Collections.sort(listLectures);
    }

    private boolean isItemInQuickAccess(String path) {
        return arrayQuickAccess.contains(path);
    }

    /**
     * The path is added without checking for duplicates; the flash-icon check in HolderFolder only
     * calls this when the path is not marked. notifyItemChanged rebinds the row, so the icon turns
     * yellow.
     */
    private void addToQuickAccess(String path, int pos) {
        arrayQuickAccess.add(path);
        MethodApp.addToQuickAccess(context, path);
        notifyItemChanged(pos);
    }

    private void removeFormQuickAccess(String path, int pos) {
        // ArrayList.remove(Object) removes only the first matching path, and does nothing if the
        // path is absent.
        arrayQuickAccess.remove(path);
        MethodApp.removeItemInQuickAccess(context, path);
        notifyItemChanged(pos);
    }


}
