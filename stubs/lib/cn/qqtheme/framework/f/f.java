// Stand-in for part of a picker library: storage path helpers.
package cn.qqtheme.framework.f;

import android.content.Context;
import android.os.Environment;

/**
 * Storage path helpers.
 */
public class f {

    private f() {
    }

    /**
     * Returns the absolute path of the external storage directory.
     */
    public static String a(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
