// Replacement for the APK expansion zip library's APKExpansionSupport, written from this
// plug-in's callers: finds the app's expansion (.obb) files on external storage.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    /**
     * Opens main.<mainVersion>.<package>.obb and, for a patch version above 0,
     * patch.<patchVersion>.<package>.obb, from Android/obb/<package> on external storage, as far
     * as they exist. Returns null when neither does.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        String packageName = ctx.getPackageName();
        // Storage state is not checked here; the library looks only when external storage is
        // mounted.
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
        File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");

        ZipResourceFile expansionFile = null;
        if (main.isFile()) {
            expansionFile = new ZipResourceFile(main);
        }
        if (patchVersion > 0 && patch.isFile()) {
            if (expansionFile == null) {
                expansionFile = new ZipResourceFile(patch);
            } else {
                expansionFile.addPatchFile(patch);
            }
        }
        return expansionFile;
    }
}
