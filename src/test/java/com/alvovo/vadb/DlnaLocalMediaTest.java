/*
 * Drives the phone's local music, video and photo screens as a user would and checks that each
 * choice reaches the renderer published by the TV stack. Before each test the phone is on Wi-Fi
 * with a MediaStoreFake and the renderer is saved as current. The client is then opened and the
 * test waits until the service has discovered that renderer. Every screen is started from the
 * intent UpnpClient gives its tab. Helpers find the list shown now, read a row's map by key, and
 * tap a row and then wait on Renderer.STATE. The last test builds screens that are left or
 * recreated while still loading.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alvovo.vadb.upnpclient.LocalMusicActivity;
import com.alvovo.vadb.upnpclient.LocalVideoActivity;
import com.alvovo.vadb.upnpclient.UpnpClient;
import com.alvovo.vadb.upnpclient.UpnpClientService;
import com.alvovo.vadb.upnpclient.data.VideoList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.teleal.cling.UpnpService;
import org.teleal.cling.support.model.TransportState;

import java.util.HashMap;

import stubs.Renderer;

/** B5-B7: the phone's music, videos and photos, pushed to the chosen renderer. */
@RunWith(RobolectricTestRunner.class)
public class DlnaLocalMediaTest {
    private UpnpService tv;
    private MediaStoreFake store;
    /**
     * Its TabHost supplies the tab intents, and it serves as the context for intents built by
     * hand.
     */
    private UpnpClient client;

    @Before
    public void clientWithARenderer() throws Exception {
        Screens.boxes(null);
        Dlna.wifi();
        store = MediaStoreFake.install();
        Dlna.saved("current render device", "Living Room TV", "current render device type", "Renderer");
        client = Dlna.openClient();
        tv = Dlna.network("Living Room TV");
        Screens.waitFor("the renderer", 20000, () -> Dlna.serviceKnows("render", "Living Room TV"));
    }

    @After
    public void stop() {
        Dlna.stop(tv);
    }

    Intent tabIntent(String tag) {
        // Reads the intent the tab would launch from its TabSpec's shadow, without switching tabs.
        return shadowOf(shadowOf(client.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    /** The tab's screen, started with the intent that UpnpClient gives its tab. */
    <T extends Activity> T tab(String tag, Class<T> type) {
        return Screens.start(type, tabIntent(tag));
    }

    /** The list or grid with this id that is on screen now, once it has at least one row. */
    static AbsListView shownList(Activity activity, int id) {
        // Each poll searches again, because a page switch can change which list with this id is
        // shown, and stops once that list has a row.
        final AbsListView[] found = new AbsListView[1];
        Screens.waitFor("a list of " + activity.getResources().getResourceEntryName(id), 20000,
                () -> (found[0] = find(activity.getWindow().getDecorView(), id)) != null && found[0].getCount() > 0);
        return found[0];
    }

    static AbsListView find(View view, int id) {
        // Only a shown view counts, so where several views share an id the visible one is taken;
        // the cast fails if that view is not an AbsListView.
        if (view.getId() == id && view.isShown()) {
            return (AbsListView) view;
        }
        // Searches depth-first through children in order, and the first shown match wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Object row(AbsListView list, int position, String key) {
        // Rows are HashMaps from the adapter, and keys differ by screen: "title" for music and
        // video, "ItemFilePath" for photos.
        return ((HashMap<?, ?>) list.getAdapter().getItem(position)).get(key);
    }

    /** Taps a row, then waits until the renderer plays the file at this path. */
    static void tapAndExpectPlaying(AbsListView list, int position, String path) {
        // With a null view, performItemClick calls the list's item-click listener directly, with
        // the position also serving as id.
        list.performItemClick(null, position, position);
        // Matches on the path's ending, because the renderer receives an http URL on the phone's
        // server that ends with the file's path.
        Dlna.until("the renderer to play " + path, () -> Renderer.STATE.uri != null && Renderer.STATE.uri.endsWith(path)
                    && Renderer.STATE.transport == TransportState.PLAYING);
    }

    @Test
    public void musicTracksAlbumsAndArtistsPush() throws Exception {
        String song = store.add("music", "song.mp3", "audio/mpeg", "Song", "Singer", "First Album", "song".getBytes()).getPath();
        LocalMusicActivity music = tab("local_music", LocalMusicActivity.class);
        AbsListView all = shownList(music, R.id.listView_media_list);
        assertEquals("Song", row(all, 0, "title"));
        tapAndExpectPlaying(all, 0, song);

        // Cleared before the next tap so the wait cannot pass on the URI left by the previous push
        // of the same song.
        Renderer.STATE.uri = null;
        music.findViewById(R.id.textView_media_album).performClick();
        AbsListView albums = shownList(music, R.id.listView_media_list);
        // Only the beginning is checked; the row's title may carry more after the album name.
        assertTrue(((String) row(albums, 0, "title")).startsWith("First Album"));
        albums.performItemClick(null, 0, 0);
        // The album opens as a new LocalVideoActivity, which Screens.start builds from the
        // recorded intent.
        Intent albumIntent = shadowOf(music).getNextStartedActivity();
        LocalVideoActivity album = Screens.start(LocalVideoActivity.class, albumIntent);
        tapAndExpectPlaying(shownList(album, R.id.listView_media_list), 0, song);

        music.findViewById(R.id.textView_media_artist).performClick();
        assertTrue(((String) row(shownList(music, R.id.listView_media_list), 0, "title")).startsWith("Singer"));
        music.findViewById(R.id.textView_media_folder).performClick();
        AbsListView folders = shownList(music, R.id.listView_music_dir);
        // A folder row's title is the folder name followed by its track count in brackets: one
        // song gives "music(1)".
        assertEquals("music(1)", row(folders, 0, "title"));
        folders.performItemClick(null, 0, 0);
        // Cleared after opening the folder and before the tap, for the same reason as above.
        Renderer.STATE.uri = null;
        tapAndExpectPlaying(shownList(music, R.id.listView_music_item), 0, song);
    }

    @Test
    public void videosAllAndByFolderPush() throws Exception {
        String video = store.add("video", "holiday.mp4", "video/mp4", "Holiday", "Me", null, "video".getBytes()).getPath();
        LocalVideoActivity videos = tab("local_video", LocalVideoActivity.class);
        AbsListView all = shownList(videos, R.id.listView_media_list);
        assertEquals("Holiday", row(all, 0, "title"));
        tapAndExpectPlaying(all, 0, video);

        Renderer.STATE.uri = null;
        videos.findViewById(R.id.textView_media_folder).performClick();
        AbsListView folders = shownList(videos, R.id.listView_video_dir);
        assertEquals("video(1)", row(folders, 0, "title"));
        folders.performItemClick(null, 0, 0);
        tapAndExpectPlaying(shownList(videos, R.id.listView_video_item), 0, video);
    }

    /** A folder page hands its screen a file URI: the file it names is pushed as the phone's http URL. */
    @Test
    public void fileUrisPushAsThePhonesUrlOfTheirFile() throws Exception {
        String song = store.add("music", "song.mp3", "audio/mpeg", "Song", "Singer", "Album", "song".getBytes()).getPath();
        String video = store.add("video", "holiday.mp4", "video/mp4", "Holiday", "Me", null, "video".getBytes()).getPath();
        VideoList tracks = new VideoList("music", new java.io.File(song).getParent());
        tracks.addLocalVideoItem("file://" + song, "4", "song.mp3");
        tab("local_music", LocalMusicActivity.class).sendMusic("file://" + song, 0, tracks);
        Dlna.until("the renderer to play " + song, () -> ("http://127.0.0.1:" + UpnpClientService.SERVER_PORT + song).equals(Renderer.STATE.uri));

        VideoList videos = new VideoList("video", new java.io.File(video).getParent());
        videos.addLocalVideoItem("file://" + video, "5", "holiday.mp4");
        tab("local_video", LocalVideoActivity.class).sendVideo("file://" + video, 0, videos);
        Dlna.until("the renderer to play " + video, () -> ("http://127.0.0.1:" + UpnpClientService.SERVER_PORT + video).equals(Renderer.STATE.uri));
    }

    /** A small JPEG in the phone's camera folder. */
    static String cameraPicture(String name) throws Exception {
        // The test clears and fills this fixed folder as the phone's camera pictures.
        java.io.File camera = new java.io.File("/mnt/sdcard/DCIM/Camera");
        camera.mkdirs();
        java.io.File picture = new java.io.File(camera, name);
        // An 8x8 all-black image written by ImageIO gives a real JPEG file for the screen to load.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        return picture.getPath();
    }

    @Test
    public void photosOpenInTheViewerAndPushAsTheyTurn() throws Exception {
        // Pictures left by earlier tests in the same JVM are deleted so that the count of exactly
        // 2 below holds.
        java.io.File[] earlier = new java.io.File("/mnt/sdcard/DCIM/Camera").listFiles();
        for (int i = 0; earlier != null && i < earlier.length; i++) {
            earlier[i].delete();
        }
        cameraPicture("a.jpg");
        cameraPicture("b.jpg");
        com.alvovo.vadb.upnpclient.localpicture.PictureList photos = tab("local_photo", com.alvovo.vadb.upnpclient.localpicture.PictureList.class);
        AbsListView phone = shownList(photos, R.id.gridView3);
        // shownList returns once there is one row, so this waits further until both pictures are
        // listed.
        Screens.waitFor("both pictures", 20000, () -> phone.getCount() == 2);
        // The paths are read back in grid order rather than assumed from the file names.
        String first = (String) row(phone, 0, "ItemFilePath");
        String second = (String) row(phone, 1, "ItemFilePath");
        tapAndExpectPlaying(phone, 0, first);
        // Being attached shows that the tap put the viewer into a window.
        View viewer = photos.pictureView;
        assertTrue(viewer.isAttachedToWindow());

        // Next pushes the second picture and previous the first again; stop also takes the viewer
        // out of its window, which the detached check below confirms.
        viewer.findViewById(R.id.button_next).performClick();
        Dlna.until("the next picture", () -> Renderer.STATE.uri != null && Renderer.STATE.uri.endsWith(second));
        viewer.findViewById(R.id.button_previous).performClick();
        Dlna.until("the previous picture", () -> Renderer.STATE.uri != null && Renderer.STATE.uri.endsWith(first));
        viewer.findViewById(R.id.button_stop).performClick();
        Dlna.until("the renderer to stop", () -> Renderer.STATE.transport == TransportState.STOPPED);
        assertTrue(!viewer.isAttachedToWindow());

        // other folders: the storage's folders that hold pictures
        java.io.File holiday = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Holiday");
        // Holiday holds one picture, while a/Trip and b/Trip share a name, so the folder rows must
        // stay apart by path rather than by name.
        holiday.mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
                new java.io.File(holiday, "beach.jpg"));
        // and two folders of the same name in different places, each with pictures of its own
        for (String place : new String[] {"a", "b"}) {
            java.io.File trip = new java.io.File(android.os.Environment.getExternalStorageDirectory(), place + "/Trip");
            trip.mkdirs();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
                    new java.io.File(trip, place + ".jpg"));
        }
        photos.findViewById(R.id.textView_photo_others).performClick();
        AbsListView folders = shownList(photos, R.id.gridView1);
        // Exactly three folders are expected: Holiday and the two Trips, without the camera
        // folder, which still holds a.jpg and b.jpg.
        Screens.waitFor("the picture folders", 20000, () -> folders.getCount() == 3);
        for (int i = 0; i < 3; i++) {
            // A folder row's ItemFilePath is a picture inside it, so its parent is the folder to
            // expect.
            String folder = new java.io.File((String) row(folders, i, "ItemFilePath")).getParent();
            folders.performItemClick(null, i, 0);
            AbsListView pictures = shownList(photos, R.id.gridView2);
            // Each folder must show exactly one picture whose parent is the folder tapped, which
            // fails if the two Trip folders were merged.
            Screens.waitFor("the pictures of " + folder, 20000, () -> pictures.getCount() == 1
                    && folder.equals(new java.io.File((String) row(pictures, 0, "ItemFilePath")).getParent()));
            // Returns to the folder grid for the next iteration.
            photos.findViewById(R.id.back_to_parent).performClick();
        }
    }

    @Test
    public void localScreensSurviveBeingRecreatedOrLeftEarly() throws Exception {
        store.add("music", "song.mp3", "audio/mpeg", "Song", "Singer", "Album", "song".getBytes());
        store.add("video", "holiday.mp4", "video/mp4", "Holiday", "Me", null, "video".getBytes());
        // left before the first tab is attached, 1.5 s after opening
        ActivityController<LocalMusicActivity> left = Robolectric.buildActivity(LocalMusicActivity.class, tabIntent("local_music")).setup();
        // setup runs create, start and resume, and the screen is then taken down at once.
        left.pause().stop().destroy();
        // Sleeps past the 1.5 s mark so that work posted at opening is due, then idles the main
        // looper to run it against the destroyed screen.
        Thread.sleep(2000);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // an album's tracks, left while its rows are still queued for the list
        Intent album = new Intent(client, LocalVideoActivity.class)
                .putExtra("type_and_id", new String[] {"music_album", "MUSIC_ALBUM:Album", "Album(1)"});
        // type_and_id holds three strings that ask this screen for the tracks of the album
        // "Album".
        ActivityController<LocalVideoActivity> closed = Robolectric.buildActivity(LocalVideoActivity.class, album).setup();
        // Gives loading time to queue rows before the screen is destroyed; idling afterwards
        // delivers them to the destroyed screen.
        Thread.sleep(1000);
        closed.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // recreated by the system, with their pages
        for (String tag : new String[] {"local_music", "local_video", "local_photo"}) {
            Intent intent = tabIntent(tag);
            // The activity class is taken from the tab's own intent, so each screen is built as
            // UpnpClient would build it.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            Thread.sleep(2000);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // recreate tears the screen down and rebuilds it after its pages had two seconds to
            // load; the test passes when nothing throws.
            screen.recreate();
        }
    }
}
