/*
 * Runs the app's UPnP service end to end against a second Cling stack on loopback. Each test saves
 * the settings it needs, opens the client through the start screen and starts the TV stack. It
 * then checks discovery, the phone's content directory and its HTTP files, or a push sent as a
 * started-service intent. Before each test the phone is put on Wi-Fi and given a MediaStoreFake
 * holding one video. Afterwards Dlna.stop shuts both stacks down through tv, which a test sets to
 * null once it has stopped everything itself.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvovo.vadb.upnpclient.ControlRenderActivity;
import com.alvovo.vadb.upnpclient.UpnpClient;
import com.alvovo.vadb.upnpclient.UpnpClientService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.UpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.TransportState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.Renderer;

/** B1-B3: the UPnP service, the phone's media server, and pushing to a renderer. */
@RunWith(RobolectricTestRunner.class)
public class DlnaCoreTest {
    /**
     * The downloaded body is compared byte for byte with this content.
     */
    private static final byte[] VIDEO = "not really a video, but its bytes".getBytes();
    private UpnpService tv;
    private MediaStoreFake store;
    /**
     * Kept so a test can build the video's path into a URL by hand.
     */
    private java.io.File video;

    @Before
    public void phoneOnWifi() throws Exception {
        Screens.boxes(null);
        Dlna.wifi();
        store = MediaStoreFake.install();
        video = store.add("video", "holiday.mp4", "video/mp4", "Holiday", "Me", null, VIDEO);
    }

    @After
    public void stop() {
        // Runs even when a test fails, so a TV stack or service left by one test does not hold the
        // port for the next.
        Dlna.stop(tv);
    }

    Device phoneServer() {
        return Dlna.phoneServer(tv);
    }

    DIDLContent browse(Device server, String id) throws Exception {
        return Dlna.browse(tv, server, id);
    }

    /**
     * List order is kept, so the assertions also check the order the server returned.
     */
    static List<String> ids(List<? extends DIDLObject> objects) {
        List<String> ids = new ArrayList<>();
        for (DIDLObject object : objects) {
            ids.add(object.getId());
        }
        return ids;
    }

    static List<String> titles(List<? extends DIDLObject> objects) {
        List<String> titles = new ArrayList<>();
        for (DIDLObject object : objects) {
            titles.add(object.getTitle());
        }
        return titles;
    }

    @Test
    public void serviceStartsTheStackServesAndFindsRenderers() throws Exception {
        Dlna.saved("discover server", true);
        // Finds the first port from 1037 upward that can be bound now, before the service starts;
        // the assertion below expects the service to pick that same port.
        int firstFree = 1037;
        while (!free(firstFree)) {
            firstFree++;
        }
        UpnpClient client = Dlna.openClient();
        tv = Dlna.network("Living Room TV");
        assertEquals(firstFree, UpnpClientService.SERVER_PORT);
        Screens.waitFor("the renderer", 20000, () -> Dlna.serviceKnows("render", "Living Room TV"));
        assertNotNull(phoneServer());
        assertTrue(!client.isFinishing());

        // an ended service frees its port
        Dlna.stop(tv);
        // stop already shut the TV down; nulling tv keeps the @After call from shutting it down a
        // second time.
        tv = null;
        // Binding the port again shows the service's server socket was closed once its stack shut
        // down.
        assertTrue(free(firstFree));
    }

    @Test
    public void phoneServerListsSharedMediaAndServesTheFiles() throws Exception {
        // Video and pictures get share values and music none, which is what leaves music's root
        // out of the root listing.
        Dlna.saved("discover server", true, "video share value", "1", "picture share value", "2");
        Dlna.openClient();
        tv = Dlna.network(null);
        Device server = phoneServer();
        // music is not shared, so its root is left out
        assertEquals(List.of("video.root", "photo.root"), ids(browse(server, "0").getContainers()));
        DIDLContent all = browse(server, "video.all");
        assertEquals(List.of("Holiday"), titles(all.getItems()));

        // The first resource's value is an http URL on the phone's server, so reading it fetches
        // the file over a loopback socket.
        String url = all.getItems().get(0).getFirstResource().getValue();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            in.transferTo(body);
        }
        assertEquals(new String(VIDEO), body.toString());
    }

    Dlna.Page page(Device server, String id, long first, long max) throws Exception {
        return Dlna.page(tv, server, id, first, max);
    }

    @Test
    public void phoneServerPagesMusicAndPhotosAndListsEveryArtist() throws Exception {
        // Three tracks, one of them without a MIME type, and two photos; the artist "AC:DC"
        // contains a colon.
        store.add("music", "one.mp3", "audio/mpeg", "One", "AC:DC", "Best: Live", "1".getBytes());
        store.add("music", "two.mp3", "audio/mpeg", "Two", "Singer", "Album", "2".getBytes());
        store.add("music", "odd.mp3", null, "Odd", "Singer", "Album", "3".getBytes());
        store.add("photo", "a.jpg", "image/jpeg", "A", null, null, "a".getBytes());
        store.add("photo", "b.jpg", "image/jpeg", "B", null, null, "b".getBytes());
        Dlna.saved("discover server", true, "music share value", "1", "picture share value", "1");
        Dlna.openClient();
        tv = Dlna.network(null);
        Device server = phoneServer();
        // a page reports the whole count, so that a control point asks for the next one
        assertEquals(3, page(server, "music.all", 0, 1).total());
        // With max 1, two photos still report a total of 2, because TotalMatches counts every
        // match rather than the returned page.
        assertEquals(2, page(server, "photo.all", 0, 1).total());
        // a requested count of 0 asks for every track; a track without a MIME type is left out
        assertEquals(List.of("One", "Two"), titles(page(server, "music.all", 0, 0).didl().getItems()));
        // every artist is listed, and one whose name holds a colon lists its tracks
        assertEquals(List.of("MUSIC_ARTIST:AC:DC", "MUSIC_ARTIST:Singer"), ids(browse(server, "music.artists").getContainers()));
        // Browsing "MUSIC_ARTIST:AC:DC" must yield only One, so everything after the first colon
        // has to be taken as the artist's name.
        assertEquals(List.of("One"), titles(browse(server, "MUSIC_ARTIST:AC:DC").getItems()));
    }

    @Test
    public void pushSetsTheRenderersUriAndPlays() throws Exception {
        // A renderer saved as current is what the push targets once it is discovered;
        // pushWithoutAChosenRendererFails saves none.
        Dlna.saved("discover server", true, "video share value", "1",
                "current render device", "Living Room TV", "current render device type", "Renderer");
        Dlna.openClient();
        tv = Dlna.network("Living Room TV");
        Screens.waitFor("the renderer", 20000, () -> Dlna.serviceKnows("render", "Living Room TV"));
        // The video's item from the phone's own server supplies both the URL and the DIDL metadata
        // for the push.
        Item video = browse(phoneServer(), "video.all").getItems().get(0);
        DIDLContent meta = new DIDLContent();
        meta.addItem(video);
        // The receiver is registered before pushing so that the result broadcast cannot be missed.
        List<Integer> results = pushResults();

        push(video.getFirstResource().getValue(), new DIDLParser().generate(meta));
        Screens.waitFor("the push result", 20000, () -> !results.isEmpty());
        // Exactly one broadcast arrives, carrying RESULT_OK.
        assertEquals(List.of(UpnpClientService.RESULT_OK), results);
        // Renderer.STATE holds what the renderer was last told: the pushed URI and its transport
        // state.
        assertEquals(video.getFirstResource().getValue(), Renderer.STATE.uri);
        assertEquals(TransportState.PLAYING, Renderer.STATE.transport);
        Intent control = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips other started activities until ControlRenderActivity; control ends null if none
        // was started.
        while (control != null && !ControlRenderActivity.class.getName().equals(control.getComponent().getClassName())) {
            control = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the render control screen opens for a video", control);

        // meta that is not well-formed XML is read by the app's own parser, protocolInfo wherever it stands
        String uri = video.getFirstResource().getValue();
        // The unescaped & in the title is the ill-formed part, and protocolInfo follows size
        // inside res.
        push(uri, "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>Tom & Jerry</dc:title>"
                + "<res size=\"5\" protocolInfo=\"http-get:*:video/mp4:*\">" + uri + "</res></item></DIDL-Lite>");
        // Each poll drains the started activities and stops at the first ControlRenderActivity,
        // while until also delivers the push's started intent.
        Dlna.until("the render control screen again", () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (ControlRenderActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void pushWithoutAChosenRendererFails() throws Exception {
        Dlna.saved("discover server", true);
        Dlna.openClient();
        tv = Dlna.network("Living Room TV");
        Screens.waitFor("the renderer", 20000, () -> Dlna.serviceKnows("render", "Living Room TV"));
        List<Integer> results = pushResults();
        // The URL is built by hand from the server port and the video's path, with empty meta;
        // with no current renderer saved, the service must answer RESULT_NO_CUR_RENDER.
        push("http://127.0.0.1:" + UpnpClientService.SERVER_PORT + video.getPath(), "");
        Screens.waitFor("the push result", 5000, () -> !results.isEmpty());
        assertEquals(List.of(UpnpClientService.RESULT_NO_CUR_RENDER), results);
        // The renderer never received a URI.
        assertEquals(null, Renderer.STATE.uri);
    }

    /**
     * Binds a ServerSocket and closes it at once; any IOException, such as the port being in use,
     * counts as taken.
     */
    static boolean free(int port) {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(port)) {
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * The list fills on the main looper as broadcasts arrive; -1 is recorded when an intent lacks
     * the "result" extra.
     */
    static List<Integer> pushResults() {
        final List<Integer> results = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("result", -1));
            }
        }, new IntentFilter(UpnpClientService.BC_PUSH_RESULT));
        return results;
    }

    /**
     * startService only queues the intent under Robolectric; deliverStarted hands it to the
     * service straight away.
     */
    static void push(String uri, String meta) {
        Context app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, UpnpClientService.class).setAction(UpnpClientService.ACTION_PUSH)
                .putExtra("uri", uri).putExtra("meta", meta));
        Dlna.deliverStarted();
    }
}
