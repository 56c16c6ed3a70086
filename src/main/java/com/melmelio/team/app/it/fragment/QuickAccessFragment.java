package com.melmelio.team.app.it.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmelio.team.app.it.R;
import com.melmelio.team.app.it.utility.MethodApp;
import com.melmelio.team.app.it.utility.Shared;

import java.io.File;
import java.util.ArrayList;

/**
 * The offline list whose root is the folders pinned with the flash icon; inside them it browses
 * like LectureOfflineFragment.
 */
public class QuickAccessFragment extends LectureOfflineFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The quick access layout has its own toolbar, so this page takes the action bar and
        // drawer toggle. It uses the offline empty layout with its own text.
        setToolbarToggle(toolbar);
        ((TextView) view.findViewById(R.id.textEmpty)).setText(R.string.quick_access_empty);
        return view;
    }

    @Override
    protected View setViewInflater(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_quick_access, container, false);
    }

    /**
     * The pinned folders still on disk; pins of deleted folders are dropped from the stored list.
     */
    @Override
    protected File[] listRootFiles() {
        ArrayList<File> files = new ArrayList<>();
        for (String path : Shared.loadQuickAccess(context)) {
            File file = new File(path);
            // A missing pin is removed from storage now, so later loads no longer see it.
            if (file.exists())
                files.add(file);
            else
                MethodApp.removeItemInQuickAccess(context, path);
        }
        // An empty list gives an empty array, never null, so loadFolder shows the empty layout.
        return files.toArray(new File[0]);
    }

}
