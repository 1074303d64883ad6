// Stand-in for StorageChooser (com.codekidlabs.storagechooser): a dialog that browses external storage and hands back the chosen folder ("dir") or file ("file").
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageChooser {

    public static final String DIRECTORY_CHOOSER = "dir";
    public static final String FILE_PICKER = "file";

    private static final String PARENT = "..";

    private final Activity activity;
    private final String type;
    private final boolean showHidden;
    private OnSelectListener onSelectListener;

    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    private File folder;
    private final List<File> entries = new ArrayList<>();

    public interface OnSelectListener {
        void onSelect(String path);
    }

    private StorageChooser(Builder builder) {
        activity = builder.activity;
        type = builder.type;
        showHidden = builder.showHidden;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /** Opens the dialog on the root of external storage. */
    public void show() {
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = new ListView(activity);
        listView.setId(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File entry = entries.get(position);
                if (entry.isDirectory()) {
                    open(entry);
                } else {
                    select(entry);
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null);
        if (DIRECTORY_CHOOSER.equals(type)) {
            builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    select(folder);
                }
            });
        }
        dialog = builder.create();
        open(Environment.getExternalStorageDirectory());
        dialog.show();
    }

    /** Lists the folder: its parent (below the root), its folders, then its files for "file". */
    private void open(File folder) {
        this.folder = folder;
        entries.clear();
        adapter.clear();
        if (!folder.equals(Environment.getExternalStorageDirectory())) {
            entries.add(folder.getParentFile());
            adapter.add(PARENT);
        }
        File[] children = folder.listFiles();
        if (children == null) {
            children = new File[0];
        }
        Arrays.sort(children);
        for (boolean folders : new boolean[]{true, false}) {
            for (File child : children) {
                if (child.isDirectory() != folders || (!showHidden && child.isHidden())
                        || (!folders && !FILE_PICKER.equals(type))) {
                    continue;
                }
                entries.add(child);
                adapter.add(folders ? child.getName() + File.separator : child.getName());
            }
        }
        dialog.setTitle(folder.getAbsolutePath());
    }

    private void select(File file) {
        dialog.dismiss();
        if (onSelectListener != null) {
            onSelectListener.onSelect(file.getAbsolutePath());
        }
    }

    public static class Builder {
        private Activity activity;
        private String type = DIRECTORY_CHOOSER;
        private boolean showHidden;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** The dialog is shown on the activity; the fragment manager is not needed here. */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        /** This stand-in draws no memory bar. */
        public Builder withMemoryBar(boolean memoryBar) {
            return this;
        }

        public Builder showHidden(boolean showHidden) {
            this.showHidden = showHidden;
            return this;
        }

        /** The dialog always browses folders freely. */
        public Builder allowCustomPath(boolean allowCustomPath) {
            return this;
        }

        /** This stand-in offers no folder creation. */
        public Builder allowAddFolder(boolean allowAddFolder) {
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /** This stand-in keeps no chosen path in the preferences. */
        public Builder withPreference(SharedPreferences preferences) {
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }
}
