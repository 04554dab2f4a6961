/*
 * Drives MediaItemsActivity against media servers published on the TV's UPnP stack. The first test
 * browses the app's own server device by category and plays a video on the renderer. It then opens
 * a photo in the viewer and walks back out with the Back key. The second test serves a fixed
 * folder listing from MixedDirectory. The static helpers read list rows as maps keyed by "id" and
 * "title". Each wait goes through Dlna.until, so browse requests are answered meanwhile. Each test
 * needs storage, wifi, a saved renderer and the client screen before a server is added and
 * searched for.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvovo.vadb.upnpclient.MediaItemsActivity;
import com.alvovo.vadb.upnpclient.UpnpClient;
import com.alvovo.vadb.upnpclient.data.TmLocalServerDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.UpnpService;
import org.teleal.cling.support.model.TransportState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.Renderer;

/** B10: a media server on the network, browsed and played from MediaItemsActivity. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServerTest {
    private UpnpService tv;

    @After
    public void stop() {
        Dlna.stop(tv);
    }

    /**
     * Reads one key from every adapter row, in row order; a row without the key adds null.
     */
    static List<Object> column(ListView list, String key) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            values.add(((HashMap<?, ?>) list.getAdapter().getItem(i)).get(key));
        }
        return values;
    }

    /** Waits until the list shows these ids, handing the app's browse requests to its service. */
    static void shows(ListView list, Object... ids) {
        Dlna.until("the rows " + List.of(ids), () -> column(list, "id").equals(List.of(ids)));
    }

    /**
     * Gives -1 when the id is not shown, which the tests use as an "absent" check.
     */
    static int row(ListView list, String id) {
        return column(list, "id").indexOf(id);
    }

    /** A whole press of the Back key: down, then up. */
    static void back(android.app.Activity screen) {
        // Both halves are sent, so a screen that acts on either key-down or key-up sees the press.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void serverRowOpensItsMediaToBrowseAndPlay() throws Exception {
        Screens.boxes(null);
        Dlna.wifi();
        MediaStoreFake store = MediaStoreFake.install();
        String video = store.add("video", "holiday.mp4", "video/mp4", "Holiday", "Me", null, "video".getBytes()).getPath();
        // Writes the picture into the camera folder. The next line copies its bytes into the
        // store's photo folder.
        DlnaLocalMediaTest.cameraPicture("beach.jpg");
        store.add("photo", "beach.jpg", "image/jpeg", "Beach", null, null,
                java.nio.file.Files.readAllBytes(new java.io.File("/mnt/sdcard/DCIM/Camera/beach.jpg").toPath()));
        // The saved server name is what the list must show as "Den PC". The saved renderer is the
        // TV that the network call below publishes.
        Dlna.saved("dlna server name", "Den PC", "video share value", "1", "picture share value", "1",
                "current render device", "Living Room TV", "current render device type", "Renderer");
        UpnpClient client = Dlna.openClient();
        tv = Dlna.network("Living Room TV");
        // another phone running this app, sharing its media on the network
        tv.getRegistry().addDevice(new TmLocalServerDevice(RuntimeEnvironment.getApplication()).getDevice());

        ListView servers = (ListView) client.findViewById(R.id.servers_list);
        // Starts the server search. Each check idles the main looper for a second until exactly
        // one server is listed.
        client.findViewById(R.id.imageView_search_server).performClick();
        Screens.waitFor("the server list", 20000, () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return servers.getCount() == 1;
        });
        assertEquals("Den PC", ((HashMap<?, ?>) servers.getAdapter().getItem(0)).get("name"));
        assertEquals("Media servers: 1", DlnaScreensTest.text(client.getWindow().getDecorView(), R.id.textview_servers_count));
        servers.performItemClick(null, 0, 0);
        // The row click only records the next screen's intent; the test builds that screen from
        // it.
        Intent open = shadowOf(client).getNextStartedActivity();
        MediaItemsActivity items = Screens.start(MediaItemsActivity.class, open);
        ListView list = (ListView) items.findViewById(R.id.media_items);

        shows(list, "video.root", "photo.root");
        list.performItemClick(null, row(list, "video.root"), 0);
        shows(list, "video.all", "video.folders", "video.bydate");
        ViewGroup breadcrumb = (ViewGroup) items.findViewById(R.id.sub_title_layout);
        // One breadcrumb entry for the single level entered.
        assertEquals(1, breadcrumb.getChildCount());

        // back goes up a level, and the screen stays
        back(items);
        shows(list, "video.root", "photo.root");
        // Back at the second level only goes up; the screen keeps running.
        assertFalse(items.isFinishing());

        list.performItemClick(null, row(list, "video.root"), 0);
        shows(list, "video.all", "video.folders", "video.bydate");
        list.performItemClick(null, row(list, "video.all"), 0);
        // The video category holds only the one video from the store, titled "Holiday".
        Dlna.until("the video", () -> list.getCount() == 1 && "Holiday".equals(column(list, "title").get(0)));
        list.performItemClick(null, 0, 0);
        // The stub's address must end with the stored video's path, and the stub must be playing
        // it.
        Dlna.until("the renderer to play", () -> Renderer.STATE.uri != null && Renderer.STATE.uri.endsWith(video) && Renderer.STATE.transport == TransportState.PLAYING);

        // a picture opens in the viewer
        back(items);
        shows(list, "video.all", "video.folders", "video.bydate");
        back(items);
        shows(list, "video.root", "photo.root");
        list.performItemClick(null, row(list, "photo.root"), 0);
        // The photo level is waited on by one id rather than a full row list.
        Dlna.until("the photo folders", () -> row(list, "photo.all") >= 0);
        list.performItemClick(null, row(list, "photo.all"), 0);
        Dlna.until("the photo", () -> list.getCount() == 1 && "Beach".equals(column(list, "title").get(0)));
        list.performItemClick(null, 0, 0);
        // A picture opens in the activity's pictureView.
        Screens.waitFor("the viewer", 5000, () -> items.pictureView.isAttachedToWindow());

        // back closes the viewer, then goes up, and at the root closes the screen
        back(items);
        // The first Back only closes the viewer.
        Screens.waitFor("the viewer to close", 5000, () -> !items.pictureView.isAttachedToWindow());
        assertFalse(items.isFinishing());
        back(items);
        Dlna.until("the photo folders again", () -> row(list, "photo.all") >= 0);
        back(items);
        shows(list, "video.root", "photo.root");
        back(items);
        // Back at the root finishes the screen.
        assertTrue(items.isFinishing());
    }

    /** A media server whose root holds a folder, a clip and a picture, as many servers' folders do. */
    public static class MixedDirectory extends org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService {
        /**
         * Ignores the object id, flag, filter, range and order. Every browse, of the root or of
         * "sub", returns the same folder, clip and picture with parent "0", reported as 3 returned
         * of 3 in all.
         */
        @Override
        public org.teleal.cling.support.model.BrowseResult browse(String objectID, org.teleal.cling.support.model.BrowseFlag flag,
                String filter, long first, long max, org.teleal.cling.support.model.SortCriterion[] orderBy) {
            try {
                org.teleal.cling.support.model.DIDLContent didl = new org.teleal.cling.support.model.DIDLContent();
                didl.addContainer(new org.teleal.cling.support.model.container.StorageFolder("sub", "0", "Sub", null, 0, 0L));
                didl.addItem(new org.teleal.cling.support.model.item.VideoItem("clip", "0", "Clip", null,
                        new org.teleal.cling.support.model.Res(new org.teleal.common.util.MimeType("video", "mp4"), 5L,
                                "http://127.0.0.1:9/clip.mp4")));
                didl.addItem(new org.teleal.cling.support.model.item.ImageItem("pic", "0", "Pic", null,
                        new org.teleal.cling.support.model.Res(new org.teleal.common.util.MimeType("image", "jpeg"), 5L,
                                "http://127.0.0.1:9/pic.jpg")));
                return new org.teleal.cling.support.model.BrowseResult(new org.teleal.cling.support.contentdirectory.DIDLParser().generate(didl), 3, 3);
            } catch (Exception e) {
                // Wraps the checked exception that building the DIDL can throw, since browse
                // declares none.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void itemsBesideAFolderPlayAndTheViewerPassesTheFolder() throws Exception {
        Screens.boxes(null);
        Dlna.wifi();
        MediaStoreFake.install();
        Dlna.saved("current render device", "Living Room TV", "current render device type", "Renderer");
        UpnpClient client = Dlna.openClient();
        tv = Dlna.network("Living Room TV");
        // The binder reads MixedDirectory's annotations into a service description. The manager
        // set on the next line creates the instance that answers calls.
        org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder binder = new org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder();
        @SuppressWarnings("unchecked")
        org.teleal.cling.model.meta.LocalService<MixedDirectory> directory = binder.read(MixedDirectory.class);
        directory.setManager(new org.teleal.cling.model.DefaultServiceManager<MixedDirectory>(directory, MixedDirectory.class));
        // Publishes a MediaServer device named "NAS" with this one service in the TV's registry,
        // where the client's search finds it.
        tv.getRegistry().addDevice(new org.teleal.cling.model.meta.LocalDevice(
                new org.teleal.cling.model.meta.DeviceIdentity(new org.teleal.cling.model.types.UDN("mixed-server")),
                new org.teleal.cling.model.types.UDADeviceType("MediaServer", 1),
                new org.teleal.cling.model.meta.DeviceDetails("NAS", new org.teleal.cling.model.meta.ManufacturerDetails("nas"),
                        new org.teleal.cling.model.meta.ModelDetails("NAS")), directory));

        ListView servers = (ListView) client.findViewById(R.id.servers_list);
        client.findViewById(R.id.imageView_search_server).performClick();
        Screens.waitFor("the server list", 20000, () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return servers.getCount() == 1;
        });
        servers.performItemClick(null, 0, 0);
        MediaItemsActivity items = Screens.start(MediaItemsActivity.class, shadowOf(client).getNextStartedActivity());
        ListView list = (ListView) items.findViewById(R.id.media_items);
        // Rows keep the server's order: folder, clip, picture.
        shows(list, "sub", "clip", "pic");
        list.performItemClick(null, row(list, "clip"), 0);
        Dlna.until("the renderer to play the clip", () -> Renderer.STATE.uri != null && Renderer.STATE.uri.endsWith("/clip.mp4") && Renderer.STATE.transport == TransportState.PLAYING);
        // The playlist's current item is the clip the row click started.
        assertEquals("Clip", com.alvovo.vadb.upnpclient.PlayItemList.getinstance().getcur().getTitle());

        // in the viewer, next and previous go past the folder
        list.performItemClick(null, row(list, "pic"), 0);
        // The picture row also sends the picture to the renderer.
        Dlna.until("the picture", () -> Renderer.STATE.uri.endsWith("/pic.jpg"));
        items.pictureView.findViewById(R.id.button_next).performClick();
        // Next from the picture lands on the clip, not the folder "sub"; previous returns to the
        // picture.
        Dlna.until("the next item", () -> Renderer.STATE.uri.endsWith("/clip.mp4"));
        items.pictureView.findViewById(R.id.button_previous).performClick();
        Dlna.until("the previous item", () -> Renderer.STATE.uri.endsWith("/pic.jpg"));
    }
}
