// Stand-in for part of a picker library: a file picker.
package cn.qqtheme.framework.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user browse folders from a root in a dialog and pick a file (or, in directory mode,
 * a folder).
 */
public class a_2 {

    /** Mode that picks a folder. */
    public static final int MODE_DIRECTORY = 0;
    /** Mode that picks a file. */
    public static final int MODE_FILE = 1;

    /** Told which path was picked. */
    public interface a_3 {

        /**
         * Called with the absolute path picked.
         */
        void a(String path);
    }

    private static final String PARENT = "..";

    private final Activity activity;
    private final int mode;
    private boolean showHidden;
    private String rootPath;
    private a_3 listener;

    /**
     * Creates a picker in the given mode (MODE_DIRECTORY or MODE_FILE).
     */
    public a_2(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /** Sets whether names starting with a dot are listed. */
    public void a(boolean showHidden) {
        this.showHidden = showHidden;
    }

    /** Sets the folder browsing starts at and cannot go above. */
    public void a(String rootPath) {
        this.rootPath = rootPath;
    }

    /** Sets the listener told about the pick. */
    public void a(a_2.a_3 listener) {
        this.listener = listener;
    }

    /**
     * Shows the root folder.
     */
    public void j() {
        showFolder(rootFolder());
    }

    /** Returns the root folder: the one set, else the external storage directory. */
    private File rootFolder() {
        File root = rootPath != null ? new File(rootPath) : Environment.getExternalStorageDirectory();
        return root.getAbsoluteFile();
    }

    /** Shows one folder's entries in a new dialog. */
    private void showFolder(final File folder) {
        final List<File> targets = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        File parent = folder.getParentFile();
        if (!folder.equals(rootFolder()) && parent != null) {
            targets.add(parent);
            labels.add(PARENT);
        }
        for (File child : listSorted(folder)) {
            if (child.isDirectory()) {
                targets.add(child);
                labels.add(child.getName() + "/");
            } else if (mode != MODE_DIRECTORY) {
                targets.add(child);
                labels.add(child.getName());
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(folder.getAbsolutePath())
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        File target = targets.get(which);
                        if (target.isDirectory()) {
                            showFolder(target);
                        } else if (listener != null) {
                            listener.a(target.getAbsolutePath());
                        }
                    }
                });
        if (mode == MODE_DIRECTORY) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.a(folder.getAbsolutePath());
                    }
                }
            });
        }
        builder.show();
    }

    /** Returns the folder's entries, hidden ones only if wanted, folders first, then by name. */
    private List<File> listSorted(File folder) {
        File[] files = folder.listFiles();
        List<File> result = new ArrayList<>();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (showHidden || !file.getName().startsWith(".")) {
                result.add(file);
            }
        }
        Collections.sort(result, new Comparator<File>() {
            @Override
            public int compare(File x, File y) {
                if (x.isDirectory() != y.isDirectory()) {
                    return x.isDirectory() ? -1 : 1;
                }
                return x.getName().compareToIgnoreCase(y.getName());
            }
        });
        return result;
    }
}
