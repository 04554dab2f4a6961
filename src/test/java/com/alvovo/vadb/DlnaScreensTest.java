/*
 * Drives the DLNA client screens under Robolectric. Each test opens UpnpClient through the Dlna
 * and Screens helpers, usually brings up a renderer with Dlna.network, and checks the tabs, the
 * renderer dialog, renderer choice, pushing media and exit. The same setup helpers run before
 * every test. Renderers are found by the client's own polling, so tests reach the dialog through
 * renderDialog, which moves virtual time forward until a renderer is listed.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvovo.vadb.upnpclient.ControlRenderActivity;
import com.alvovo.vadb.upnpclient.DLNAinfo;
import com.alvovo.vadb.upnpclient.LocalMusicActivity;
import com.alvovo.vadb.upnpclient.UpnpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.UpnpService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** B4, B8, B13: the DLNA client's screen, its renderer dialog, and exit. */
@RunWith(RobolectricTestRunner.class)
public class DlnaScreensTest {
    /**
     * Renderer service started by a test through Dlna.network; it stays null in tests that start
     * none, and it is passed to Dlna.stop after every test either way.
     */
    private UpnpService tv;

    @Before
    public void phoneOnWifi() throws Exception {
        Screens.boxes(null);
        Dlna.wifi();
        MediaStoreFake.install();
    }

    @After
    public void stop() {
        Dlna.stop(tv);
    }

    /** The renderer dialog once it lists a renderer (UpnpClient polls the search each second). */
    static Dialog renderDialog() {
        // Each poll advances the paused main looper by one second of virtual time, so the client's
        // one-second search timer gets to fire. The condition checks that the list exists before
        // casting it, because the latest dialog may be some other dialog or may still be empty.
        Screens.waitFor("the renderer dialog", 20000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.renderslist_list) != null
                    && ((ListView) dialog.findViewById(R.id.renderslist_list)).getCount() > 0;
        });
        // Fetched again after the wait, because the lambda can only answer true or false, not hand
        // back the dialog it accepted.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws ClassCastException if the view under id is not a TextView, and NullPointerException
     * if row has no view with that id.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void clientShowsItsTabsAndTheRenderersFound() throws Exception {
        UpnpClient client = Dlna.openClient();
        tv = Dlna.network("Living Room TV");
        List<String> tabs = new ArrayList<>();
        // Labels are read from each spec's indicator view, looked up by tag, so the expected list
        // pairs each tag with its label rather than with a tab position.
        for (String tag : new String[] {"local_music", "local_video", "local_photo", "remote_device"}) {
            TabHost.TabSpec spec = shadowOf(client.getTabHost()).getSpecByTag(tag);
            tabs.add(text(shadowOf(spec).getIndicatorAsView(), R.id.textView_indicator));
        }
        assertEquals(List.of("Music", "Video", "Photos", "Servers"), tabs);

        Dialog dialog = renderDialog();
        ListView renderers = (ListView) dialog.findViewById(R.id.renderslist_list);
        // getView(0, null, ...) inflates a new row for the first renderer instead of reading a row
        // already laid out on screen.
        assertEquals("Living Room TV", text(renderers.getAdapter().getView(0, null, renderers), R.id.name));
        assertEquals("Players found: 1", text(dialog.getWindow().getDecorView(), R.id.textView_current_renders_number));

        // refresh searches again; the buttons open the control and settings screens
        client.findViewById(R.id.imageView_search_server).performClick();
        assertTrue(client.findViewById(R.id.search_background).isShown());
        client.findViewById(R.id.control_btn).performClick();
        assertEquals(ControlRenderActivity.class.getName(), shadowOf(client).getNextStartedActivity().getComponent().getClassName());
        client.findViewById(R.id.settings_btn).performClick();
        assertEquals("com.alvovo.vadb.upnpclient.SettingsActivity", shadowOf(client).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closedClientLetsGoOfItsServiceAndItsMessages() throws Exception {
        Dlna.serve();
        SearchDevice search = SearchDeviceTest.openSearchDevice();
        search.findViewById(R.id.btn_muti_screen).performClick();
        // The client is built from the intent SearchDevice fired for its multi-screen button, so
        // it starts with the same extras a user tap would give it.
        ActivityController<UpnpClient> client = Robolectric.buildActivity(UpnpClient.class, shadowOf(search).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Running the full pause, stop and destroy sequence lets the client release what it holds.
        // Idling afterwards flushes anything it posts during teardown.
        client.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // One unbound connection shows that the client's service binding was released, and
        // released only once.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        // A next scheduled task time of Duration.ZERO means the main looper has no delayed task
        // left, so no message from the client outlives it.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void clientWithoutNetworkSaysSoAndCloses() throws Exception {
        Screens.boxes(null);
        SearchDevice search = SearchDeviceTest.openSearchDevice();
        // Wi-Fi network info is cleared after SearchDevice is open and before the client starts,
        // so the client starts with no network.
        shadowOf((android.net.ConnectivityManager) search.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
        search.findViewById(R.id.btn_muti_screen).performClick();
        UpnpClient client = Screens.start(UpnpClient.class, shadowOf(search).getNextStartedActivity());
        assertEquals(client.getString(R.string.network_unconnected), ShadowToast.getTextOfLatestToast());
        assertTrue(client.isFinishing());
    }

    @Test
    public void choosingARendererMakesItCurrentAndSavesIt() throws Exception {
        Dlna.openClient();
        tv = Dlna.network("Living Room TV");
        ListView renderers = (ListView) renderDialog().findViewById(R.id.renderslist_list);
        // Adapter items are HashMaps whose "select" entry holds each row's state, "unselected" or
        // "selected".
        assertEquals("unselected", ((java.util.HashMap<?, ?>) renderers.getAdapter().getItem(0)).get("select"));
        // A null view is enough here, because performItemClick passes only the position on to the
        // list's item click listener.
        renderers.performItemClick(null, 0, 0);
        assertEquals("selected", ((java.util.HashMap<?, ?>) renderers.getAdapter().getItem(0)).get("select"));
        assertEquals("Living Room TV", DLNAinfo.getParaStr("current render device"));
        assertEquals("Renderer", DLNAinfo.getParaStr("current render device type"));

        // pushResults gathers the outcomes of later pushes. The wait ends as soon as any result
        // arrives, and then stubs.Renderer.STATE must hold the URI that was pushed.
        List<Integer> results = DlnaCoreTest.pushResults();
        DlnaCoreTest.push("http://127.0.0.1:1037/holiday.mp4", "");
        Screens.waitFor("the push", 20000, () -> !results.isEmpty());
        assertEquals("http://127.0.0.1:1037/holiday.mp4", stubs.Renderer.STATE.uri);
    }

    @Test
    public void exitFromTheMenuClosesTheDlnaScreens() throws Exception {
        UpnpClient client = Dlna.openClient();
        Activity control = Screens.start(ControlRenderActivity.class, new Intent(client, ControlRenderActivity.class));
        // The exit item is passed straight to onOptionsItemSelected. Idling then runs any finish
        // work it posted, for both the client and the control screen above it.
        client.onOptionsItemSelected(new RoboMenuItem(R.id.menu_exit));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isFinishing());
        assertTrue(control.isFinishing());

        // Exit on the control screen, and in the Music tab, closes the client as well
        Intent musicTab = shadowOf(shadowOf(client.getTabHost()).getSpecByTag("local_music")).getContentAsIntent();
        // For each screen, a new client is started and then the screen itself. The screen's own
        // exit menu item must finish that new client. The Music tab is started from the tab's
        // content intent, so it is built the way the TabHost would build it.
        for (Class<? extends Activity> type : List.of(ControlRenderActivity.class, LocalMusicActivity.class)) {
            UpnpClient again = Screens.start(UpnpClient.class, new Intent(client, UpnpClient.class));
            Activity screen = Screens.start(type, type == LocalMusicActivity.class ? musicTab : new Intent(client, type));
            shadowOf(screen).clickMenuItem(R.id.menu_exit);
            shadowOf(Looper.getMainLooper()).idle();
            // The message is the screen's class name, so a failure shows which screen left the
            // client open.
            assertTrue(type.getSimpleName(), again.isFinishing());
        }
    }
}
