/*
 * Checks that a view intent from another app, for a local file or a web URL, is routed to
 * SelectRenderActivity and ends with the renderer stub holding the expected address. openWith
 * resolves the intent through the package manager and starts the screen. It then waits for the
 * renderer dialog to list a device, picks the first row and reads the stub's shared state. The
 * test prepares storage, wifi, the phone's media server and a networked renderer before any
 * openWith call.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.alvovo.vadb.upnpclient.SelectRenderActivity;
import com.alvovo.vadb.upnpclient.UpnpClientService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.teleal.cling.UpnpService;

import java.io.File;
import java.time.Duration;

import stubs.Renderer;

import static org.robolectric.Shadows.shadowOf;

/** B12: another app's "open with" of a file or a URL ends at the chosen renderer. */
@RunWith(RobolectricTestRunner.class)
public class OpenWithTest {
    private UpnpService tv;

    @After
    public void stop() {
        Dlna.stop(tv);
    }

    /** Opens the data with this app, picks the renderer in its dialog, and returns what the renderer holds. */
    static String openWith(Uri data, String type) {
        // Clearing the stub's address first makes the final wait see only what this open sends.
        Renderer.STATE.uri = null;
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(data, type);
        // Resolving through the package manager checks the manifest's intent filters, not just
        // that the screen starts.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("nothing opens " + data + " as " + type, handler);
        assertEquals(SelectRenderActivity.class.getName(), handler.activityInfo.name);
        // Making the intent explicit starts exactly the resolved screen.
        view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        Screens.start(SelectRenderActivity.class, view);
        Screens.waitFor("the renderer dialog", 20000, () -> {
            // Each check lets the main looper run for a second, so the dialog and its list can
            // appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.renderslist_list) != null
                    && ((ListView) dialog.findViewById(R.id.renderslist_list)).getCount() > 0;
        });
        ListView renderers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.renderslist_list);
        // Picks the first renderer row, the one networked TV.
        renderers.performItemClick(null, 0, 0);
        Dlna.until("the renderer to take it", () -> Renderer.STATE.uri != null);
        return Renderer.STATE.uri;
    }

    @Test
    public void filesAndUrlsOpenedWithTheAppPlayOnTheChosenRenderer() throws Exception {
        Screens.boxes(null);
        Dlna.wifi();
        MediaStoreFake store = MediaStoreFake.install();
        File video = store.add("video", "holiday.mp4", "video/mp4", "Holiday", "Me", null, "v".getBytes());
        File song = store.add("music", "song.mp3", "audio/mpeg", "Song", "Singer", "Album", "a".getBytes());
        // The photo comes from the camera folder, not from the media store.
        File photo = new File(DlnaLocalMediaTest.cameraPicture("beach.jpg"));
        Dlna.serve();
        tv = Dlna.network("Living Room TV");
        Screens.waitFor("the renderer", 20000, () -> Dlna.serviceKnows("render", "Living Room TV"));
        String phone = "http://127.0.0.1:" + UpnpClientService.SERVER_PORT;

        assertEquals(phone + video.getPath(), openWith(Uri.fromFile(video), "video/mp4"));
        assertEquals(phone + song.getPath(), openWith(Uri.fromFile(song), "audio/mpeg"));
        assertEquals(phone + photo.getPath(), openWith(Uri.fromFile(photo), "image/jpeg"));
        // A file URL parsed from text with a wildcard type must resolve the same as one built by
        // Uri.fromFile.
        assertEquals(phone + video.getPath(), openWith(Uri.parse("file://" + video.getPath()), "video/*"));
        assertEquals("http://127.0.0.1:9/live.mp4", openWith(Uri.parse("http://127.0.0.1:9/live.mp4"), "video/mp4"));
        assertEquals("https://127.0.0.1:9/live.mp4", openWith(Uri.parse("https://127.0.0.1:9/live.mp4"), "video/mp4"));
    }
}
