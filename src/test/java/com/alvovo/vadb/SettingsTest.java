/*
 * Robolectric test that runs the app's UPnP client next to a UpnpService from Dlna.network, which
 * plays the TV. It changes server preferences through SettingsActivity and checks what the TV's
 * registry and browse results show. Each step polls with Screens.waitFor, because announcements
 * and departures reach the TV's registry only after network traffic. The TV service is kept in a
 * field so that stop() can shut it down after every test, including a failed one. The custom-share
 * part drives CustomShareMediaActivity's list, whose rows come from a worker thread, and checks
 * what the server then lists.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alvovo.vadb.upnpclient.CustomShareMediaActivity;
import com.alvovo.vadb.upnpclient.SettingsActivity;
import com.alvovo.vadb.upnpclient.UpnpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDADeviceType;

import java.util.ArrayList;
import java.util.List;

/** B11: the server settings, as another control point on the network sees them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Null until the test reaches Dlna.network; stop() passes on whatever it holds.
     */
    private UpnpService tv;

    @After
    public void stop() {
        Dlna.stop(tv);
    }

    /** The names of the media servers the TV sees now. */
    List<String> serversSeen() {
        List<String> names = new ArrayList<>();
        // Only RemoteDevice entries count, so devices that the TV service hosts itself are left
        // out. The names come in registry order.
        for (Device device : tv.getRegistry().getDevices(new UDADeviceType("MediaServer"))) {
            if (device instanceof RemoteDevice) {
                names.add(device.getDetails().getFriendlyName());
            }
        }
        return names;
    }

    void change(SettingsActivity settings, String key, Object value) {
        // The value goes to the activity's change handler, as the preference screen would send it
        // on a change, rather than through the preference's own setter.
        Preference preference = settings.findPreference(key);
        settings.onPreferenceChange(preference, value);
    }

    @Test
    public void serverSwitchNameAndSharingReachTheNetwork() throws Exception {
        Screens.boxes(null);
        Dlna.wifi();
        MediaStoreFake store = MediaStoreFake.install();
        store.add("video", "holiday.mp4", "video/mp4", "Holiday", "Me", null, "1".getBytes());
        store.add("video", "party.mp4", "video/mp4", "Party", "Me", null, "2".getBytes());
        store.add("video", "trip.mp4", "video/mp4", "Trip", "Me", null, "3".getBytes());
        Dlna.saved("discover server", true, "dlna server name", "My Phone", "video share value", "1");
        UpnpClient client = Dlna.openClient();
        tv = Dlna.network(null);
        // The server's announcement can take a while, so the test waits up to 20 s of real time.
        Screens.waitFor("the phone's server", 20000, () -> serversSeen().equals(List.of("My Phone")));
        client.findViewById(R.id.settings_btn).performClick();
        SettingsActivity settings = Screens.start(SettingsActivity.class, shadowOf(client).getNextStartedActivity());

        change(settings, "dlna server", false);
        Screens.waitFor("the server to leave", 20000, () -> serversSeen().isEmpty());
        change(settings, "dlna server", true);
        Screens.waitFor("the server to come back", 20000, () -> serversSeen().equals(List.of("My Phone")));
        change(settings, "dlna server name", "Den Phone");
        // The check uses contains() rather than equals(), so it passes even while another entry is
        // still listed.
        Screens.waitFor("the renamed server", 20000, () -> serversSeen().contains("Den Phone"));

        Device server = Dlna.phoneServer(tv);
        // The share values are strings. "0" must drop video.root from the children of container
        // "0", and "1" must serve all three videos under video.all.
        change(settings, "dlna server share video", "0");
        assertFalse(DlnaCoreTest.ids(Dlna.browse(tv, server, "0").getContainers()).contains("video.root"));
        change(settings, "dlna server share video", "1");
        assertEquals(List.of("Holiday", "Party", "Trip"), sorted(DlnaCoreTest.titles(Dlna.browse(tv, server, "video.all").getItems())));

        // custom: only the videos marked in the custom share screen are served
        change(settings, "dlna server share video", "2");
        settings.onPreferenceTreeClick(null, settings.findPreference("server custom share video"));
        Intent custom = shadowOf(settings).getNextStartedActivity();
        CustomShareMediaActivity share = Screens.start(CustomShareMediaActivity.class, custom);
        ListView rows = (ListView) share.findViewById(R.id.media_items);
        // The rows load asynchronously, so the test waits for the video.all row before taking its
        // index.
        Screens.waitFor("the video folders", 20000, () -> RemoteServerTest.column(rows, "id").contains("video.all"));
        int all = RemoteServerTest.column(rows, "id").indexOf("video.all");
        // The row ids from before the tap, kept to compare once the worker has finished.
        String folders = ids(rows.getAdapter());
        rows.performItemClick(rows.getAdapter().getView(all, null, rows), all, 0);
        // the rows are built on a thread of their own, and the list changes on the main thread only
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && !Screens.threads(CustomShareMediaActivity.class.getName() + "$addMediaContent").isEmpty(); ) {
            Thread.sleep(20);
        }
        // No main-looper work has run since folders was taken, so the adapter must still hold the
        // same rows even though the worker has finished.
        assertEquals(folders, ids(rows.getAdapter()));
        // Each drawn() call advances the looper 100 ms, so this wait also lets the new rows be
        // laid out.
        Screens.waitFor("the videos to choose from", 20000, () -> drawn(rows, "Trip") != null);
        // two boxes ticked in the list as drawn, then the third row tapped
        ((CheckBox) drawn(rows, "Holiday").findViewById(R.id.checkBox_share)).performClick();
        ((CheckBox) drawn(rows, "Party").findViewById(R.id.checkBox_share)).performClick();
        View trip = drawn(rows, "Trip");
        // getPositionForView maps the drawn row back to its adapter position, which the item-click
        // listener receives.
        rows.performItemClick(trip, rows.getPositionForView(trip), 0);
        Screens.waitFor("the list to draw again", 20000, () -> drawn(rows, "Trip") != null);
        // All three titles are expected: two marked by their check boxes and Trip by the row tap.
        assertEquals(List.of("Holiday", "Party", "Trip"), sorted(DlnaCoreTest.titles(Dlna.browse(tv, server, "video.all").getItems())));
        // the video root lists only the folder that holds what is marked
        assertEquals(List.of("video.all"), DlnaCoreTest.ids(Dlna.browse(tv, server, "video.root").getContainers()));
    }

    static String ids(android.widget.Adapter rows) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each item must be a Map, and a missing "id" appends the text null. Rows with ids
            // video.root and video.all give "video.root video.all " with a trailing space.
            ids.append(((java.util.Map<?, ?>) rows.getItem(i)).get("id")).append(' ');
        }
        return ids.toString();
    }

    /** The row that the list draws with this title, once it is laid out. */
    static View drawn(ListView rows, String title) {
        // Advances the main looper clock 100 ms so pending layout runs. Only rows laid out as
        // children are searched, so a row not yet drawn or scrolled off gives null.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(DlnaScreensTest.text(row, R.id.share_title))) {
                return row;
            }
        }
        return null;
    }

    static List<String> sorted(List<String> values) {
        // Sorts a copy in natural String order and leaves the caller's list unchanged.
        List<String> copy = new ArrayList<>(values);
        java.util.Collections.sort(copy);
        return copy;
    }
}
