// Stand-in for part of a picker library: a file picker.
package cn.qqtheme.framework.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user browse folders from a root in a dialog and pick a file.
 */
public class a_2 {

    /** Told which path was picked. */
    public interface a_3 {

        /**
         * Called with the absolute path picked.
         */
        void a(String path);
    }

    private static final String PARENT = "..";

    private final Activity activity;
    private boolean showHidden;
    private String rootPath;
    private a_3 listener;

    /**
     * Creates a picker; the callers pass mode 1 (pick a file), the only mode kept.
     */
    public a_2(Activity activity, int mode) {
        this.activity = activity;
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

    private File rootFolder() {
        return new File(rootPath).getAbsoluteFile();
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
            targets.add(child);
            labels.add(child.isDirectory() ? child.getName() + "/" : child.getName());
        }

        new AlertDialog.Builder(activity)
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
                })
                .show();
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
