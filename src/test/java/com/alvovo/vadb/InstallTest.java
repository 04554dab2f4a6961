/*
 * Tests the install page reached from the remote's popup menu. apk() builds a small real APK with
 * aapt in a new temp folder under /mnt. The auto tab scans the phone and lists the APK with its
 * label and version, and the manual tab browses folders in a grid. Both views hold HashMap items
 * keyed by names such as ItemFilePath, title and artist, which positionOf searches. An install
 * taps an item, confirms the dialog and waits for a toast, and the command sent to the box is
 * checked through Screens.sent.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;

/** A9: the install page finds APKs on the phone (auto) or by browsing (manual) and installs one on the box. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    /** A small real APK, built by aapt, in a folder of its own on the phone (/mnt, see .ci/netns). */
    static File apk(String packageName, String label, String version) throws Exception {
        // Each call gets a folder of its own, so the manual grid can reach exactly this APK and
        // the auto scan can match it by full path.
        File dir = Files.createTempDirectory(new File("/mnt").toPath(), "apks").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        try (FileWriter out = new FileWriter(manifest)) {
            // versionCode is fixed at 3. versionName and label come from the arguments and later
            // appear in the list as the "artist" version line and the "title".
            out.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName
                    + "\" android:versionCode=\"3\" android:versionName=\"" + version + "\">"
                    + "<application android:label=\"" + label + "\" /></manifest>");
        }
        File apk = new File(dir, label + ".apk");
        // aapt packages the manifest against the framework resources into apk, and inheritIO sends
        // its output to the test log. Exit code 0 is required. The manifest is deleted afterwards
        // so the folder holds only the APK.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        manifest.delete();
        return apk;
    }

    /**
     * Returns the first position whose entry under key equals value, or -1 when none does.
     */
    static int positionOf(AdapterView<?> list, String key, String value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(((HashMap<?, ?>) list.getAdapter().getItem(i)).get(key))) {
                return i;
            }
        }
        return -1;
    }

    static VADB installPage() throws Exception {
        VADB remote = RemoteTest.connectedRemote("127.0.0.2");
        remote.findViewById(R.id.relativelayout_shrink).performClick();
        RemoteTest.popup().getContentView().findViewById(R.id.textView_install_software).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return remote;
    }

    /**
     * Fails unless the latest dialog is showing, and throws ClassCastException if that dialog is
     * not an AlertDialog.
     */
    static void confirm(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
    }

    @Test
    public void autoPageFindsAnApkAndInstallsIt() throws Exception {
        final File demo = apk("com.example.demo", "Demo", "3.1");
        VADB remote = installPage();
        final ListView found = (ListView) remote.findViewById(R.id.listView1);
        // The scan walks the phone's files, so up to 240000 is allowed for it to reach the new
        // folder. The row is looked up again by path each time rather than reusing a position.
        Screens.waitFor("the scan to list " + demo, 240000, () -> positionOf(found, "ItemFilePath", demo.getPath()) >= 0);
        HashMap<?, ?> item = (HashMap<?, ?>) found.getAdapter().getItem(positionOf(found, "ItemFilePath", demo.getPath()));
        assertEquals("Demo", item.get("title"));
        assertEquals("版本号:3.1", item.get("artist"));
        // Stopping the scan before the click keeps later scan results from reordering the list.
        remote.findViewById(R.id.button_stop).performClick();

        found.performItemClick(null, positionOf(found, "ItemFilePath", demo.getPath()), 0);
        confirm(DialogInterface.BUTTON_POSITIVE);
        Screens.waitFor("the install result", 10000, () -> remote.getString(R.string.install_done).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.sent().contains("install " + demo.getPath()));
    }

    @Test
    public void manualPageBrowsesFromSdcardAndReportsARefusedInstall() throws Exception {
        File demo = apk("com.example.demo", "Demo", "3.1");
        VADB remote = installPage();
        // The scan is stopped before switching to page 1 of the pager, the manual grid.
        remote.findViewById(R.id.button_stop).performClick();
        ((ViewPager) remote.findViewById(R.id.install_viewpaper)).setCurrentItem(1);
        GridView grid = (GridView) remote.findViewById(R.id.gridView1);
        // no /sdcard on this phone: nothing listed; Back goes up to /
        assertEquals(remote.getString(R.string.no_apk_file), ShadowToast.getTextOfLatestToast());
        remote.findViewById(R.id.Back).performClick();
        for (File folder : new File[] {new File("/mnt"), demo.getParentFile()}) {
            grid.performItemClick(null, positionOf(grid, "ItemFilePath", folder.getPath()), 0);
        }
        // One item shows that the folder holds only the APK, because apk() deleted the manifest.
        assertEquals(1, grid.getAdapter().getCount());
        // Back goes up one level to /mnt, where the APK's folder must be listed; it is then
        // reopened.
        remote.findViewById(R.id.Back).performClick();
        assertTrue(positionOf(grid, "ItemFilePath", demo.getParentFile().getPath()) >= 0);
        grid.performItemClick(null, positionOf(grid, "ItemFilePath", demo.getParentFile().getPath()), 0);

        // Back on the confirmation declines, and the APK can be tapped again
        grid.performItemClick(null, positionOf(grid, "ItemFilePath", demo.getPath()), 0);
        // Cancelling stands for Back on the confirmation. After idling, ShadowDialog.reset clears
        // the latest dialog, so the assertNotNull below proves that a second tap opened a new one.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        grid.performItemClick(null, positionOf(grid, "ItemFilePath", demo.getPath()), 0);
        assertNotNull(ShadowDialog.getLatestDialog());
        // The APK is deleted before confirming. The test then expects the install_fail toast,
        // while the install command with that path is still sent.
        demo.delete();
        confirm(DialogInterface.BUTTON_POSITIVE);
        Screens.waitFor("the install result", 10000, () -> remote.getString(R.string.install_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.sent().contains("install " + demo.getPath()));
    }
}
