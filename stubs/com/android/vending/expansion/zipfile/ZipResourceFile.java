// Replacement for the APK expansion zip library's ZipResourceFile, written from this plug-in's
// callers: reads entries of the expansion zip files, a patch file's entry over the main one's.
package com.android.vending.expansion.zipfile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    // The patch files come first, so their entries win.
    private final List<ZipFile> zipFiles = new ArrayList<>();

    public ZipResourceFile(File zipFile) throws IOException {
        zipFiles.add(new ZipFile(zipFile));
    }

    void addPatchFile(File zipFile) throws IOException {
        zipFiles.add(0, new ZipFile(zipFile));
    }

    /** Returns the whole entry at assetPath, or null when no file has it. */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (ZipFile zipFile : zipFiles) {
            ZipEntry entry = zipFile.getEntry(assetPath);
            if (entry != null) {
                try (InputStream in = zipFile.getInputStream(entry)) {
                    // Reads the whole entry into memory; the library streams it from the file.
                    return new ByteArrayInputStream(in.readAllBytes());
                }
            }
        }
        return null;
    }
}
