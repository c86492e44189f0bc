/*
 * Tests the clipboard and asset helpers in the launched app. It covers copying from the test
 * thread and from another thread, and reading assets first from the APK and then from a main
 * expansion file written during the test.
 */
package com.calrolin.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import com.calrolin.Sdk.HostTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class ToolsTest extends HostTest {
    @Test
    public void copyToClipboardPutsTheText() throws Exception {
        assertTrue(Clipboard.copyToClipboard("code-123"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Unity calls from its own thread, and the copy is done on the UI thread.
        FutureTask<Boolean> fromUnity = new FutureTask<>(() -> Clipboard.copyToClipboard("code-456"));
        // isDone is checked before get, so the test thread keeps idling the main looper through
        // waitUntil rather than blocking it. The copy that the other thread waits on needs that
        // looper to run.
        new Thread(fromUnity).start();
        waitUntil(fromUnity::isDone);
        assertTrue(fromUnity.get());
        assertEquals("code-456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void readAssetDataFromTheApkThenTheMainObb() throws Exception {
        // Cleared so that no expansion file from an earlier test is used.
        ReadAsset.expansionFile = null;
        assertArrayEquals("hello\n".getBytes(StandardCharsets.UTF_8), ReadAsset.readAssetData("hello.txt"));
        // A missing asset gives an empty array, not null.
        assertEquals(0, ReadAsset.readAssetData("levels/1.json").length);

        String pkg = activity.getPackageName();
        // Uses the standard main expansion file name for version code 1, the version this app
        // reports.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // Assets inside the expansion file sit under "assets/". The same path that was empty
            // before the file existed must now be found.
            zip.putNextEntry(new ZipEntry("assets/levels/1.json"));
            zip.write("{\"level\":1}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("{\"level\":1}", new String(ReadAsset.readAssetData("levels/1.json"), StandardCharsets.UTF_8));
        assertEquals(0, ReadAsset.readAssetData("levels/2.json").length);
    }
}
