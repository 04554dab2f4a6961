/*
 * Plays a local track on the stub renderer and checks that ControlRenderActivity and
 * ControlRenderNotification drive it. This covers play and pause from both sides, events from the
 * TV, mute, next and previous, seek, volume and stop. Renderer.STATE holds what the stub last
 * received, and the screen's state label shows what the app believes. The earlier map is filled
 * first, so pollers() counts only polling threads this test started; a restarted poll shows as one
 * thread, not two.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvovo.vadb.upnpclient.ControlRenderActivity;
import com.alvovo.vadb.upnpclient.ControlRenderNotification;
import com.alvovo.vadb.upnpclient.LocalMusicActivity;
import com.alvovo.vadb.upnpclient.UpnpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.TransportState;


import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import stubs.Renderer;

/** B9: the render control screen and its notification drive the renderer. */
@RunWith(RobolectricTestRunner.class)
public class RenderControlTest {
    private UpnpService tv;

    @After
    public void stop() {
        Dlna.stop(tv);
    }

    /**
     * For each poller class name, the threads that were alive before the test began.
     */
    private final Map<String, Set<Thread>> earlier = new HashMap<>();

    /** The polling threads of this class (in upnpclient) that this test started and that still run. */
    private int pollers(String className) {
        // The name given must already be in earlier: for a missing name get() returns null and
        // removeAll throws.
        Set<Thread> threads = Screens.threads("com.alvovo.vadb.upnpclient." + className);
        threads.removeAll(earlier.get(className));
        return threads.size();
    }

    @Test
    public void controlsAndNotificationReachTheRenderer() throws Exception {
        // Snapshot taken before anything starts, so threads left by earlier tests are not counted.
        for (String poller : new String[] {"ControlRenderActivity$TransportStateUpdater", "ControlRenderActivity$PositionUpdater",
                "ControlRenderNotification$TransportStateUpdater"}) {
            earlier.put(poller, Screens.threads("com.alvovo.vadb.upnpclient." + poller));
        }
        Screens.boxes(null);
        Dlna.wifi();
        MediaStoreFake store = MediaStoreFake.install();
        String one = store.add("music", "one.mp3", "audio/mpeg", "One", "Singer", "Album", "1".getBytes()).getPath();
        String two = store.add("music", "two.mp3", "audio/mpeg", "Two", "Singer", "Album", "2".getBytes()).getPath();
        Dlna.saved("current render device", "Living Room TV", "current render device type", "Renderer");
        UpnpClient client = Dlna.openClient();
        tv = Dlna.network("Living Room TV");
        Screens.waitFor("the renderer", 20000, () -> Dlna.serviceKnows("render", "Living Room TV"));

        // play the first track; the service opens the control screen
        LocalMusicActivity music = Screens.start(LocalMusicActivity.class,
                shadowOf(shadowOf(client.getTabHost()).getSpecByTag("local_music")).getContentAsIntent());
        AbsListView tracks = DlnaLocalMediaTest.shownList(music, R.id.listView_media_list);
        Screens.waitFor("both tracks", 20000, () -> tracks.getCount() == 2);
        // The list order is not fixed, so the row of "One" is found by its title.
        int first = "One".equals(DlnaLocalMediaTest.row(tracks, 0, "title")) ? 0 : 1;
        DlnaLocalMediaTest.tapAndExpectPlaying(tracks, first, one);
        Intent open = null;
        // Skips started screens until the control screen; the loop ends with null if none was
        // started.
        while ((open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !ControlRenderActivity.class.getName().equals(open.getComponent().getClassName())) {
        }
        ControlRenderActivity control = Screens.start(ControlRenderActivity.class, open);
        TextView state = (TextView) control.findViewById(R.id.textView_player);
        String playing = "Player: " + control.getString(R.string.current_render_state_playing);
        String paused = "Player: " + control.getString(R.string.current_render_state_pause);
        // The label must first show playing before the toggles are checked.
        Dlna.until("the playing state", () -> state.getText().toString().equals(playing));

        control.findViewById(R.id.button_play_pause).performClick();
        Dlna.until("pause", () -> Renderer.STATE.transport == TransportState.PAUSED_PLAYBACK);
        Dlna.until("the paused state", () -> state.getText().toString().equals(paused));
        control.findViewById(R.id.button_play_pause).performClick();
        Dlna.until("play again", () -> Renderer.STATE.transport == TransportState.PLAYING);
        Dlna.until("the playing state again", () -> state.getText().toString().equals(playing));

        // the screen subscribes to the renderer's events: a pause on the TV itself shows
        Dlna.until("the subscription", () -> Renderer.SUBSCRIBERS.get() == 1);
        @SuppressWarnings("unchecked")
        LocalService<Renderer.Transport> transport = tv.getRegistry().getLocalDevices().iterator().next()
                .findService(new UDAServiceType("AVTransport"));
        transport.getManager().getImplementation().pause(new UnsignedIntegerFourBytes(0));
        Dlna.until("the TV's pause", () -> state.getText().toString().equals(paused));
        control.findViewById(R.id.button_play_pause).performClick();
        Dlna.until("play once more", () -> Renderer.STATE.transport == TransportState.PLAYING);

        // a play on the TV after a pause here restarts the position polling; each poller runs once
        control.findViewById(R.id.button_play_pause).performClick();
        Dlna.until("the paused state once more", () -> state.getText().toString().equals(paused));
        // The TV plays after a pause made here. The label must follow, and each screen poller must
        // still run as a single thread.
        transport.getManager().getImplementation().play(new UnsignedIntegerFourBytes(0), "1");
        Dlna.until("the TV's play", () -> state.getText().toString().equals(playing));
        Dlna.until("one poller of each kind", () -> pollers("ControlRenderActivity$TransportStateUpdater") == 1
                && pollers("ControlRenderActivity$PositionUpdater") == 1);

        // the volume button mutes the renderer and unmutes it
        control.findViewById(R.id.button_volumn).performClick();
        // The same button mutes, then unmutes.
        Dlna.until("mute", () -> Renderer.STATE.mute);
        control.findViewById(R.id.button_volumn).performClick();
        Dlna.until("unmute", () -> !Renderer.STATE.mute);

        control.findViewById(R.id.button_next).performClick();
        // Next moves from "one" to "two" and previous moves back, matched by path suffix.
        Dlna.until("the next track", () -> Renderer.STATE.uri.endsWith(two));
        control.findViewById(R.id.button_previous).performClick();
        Dlna.until("the previous track", () -> Renderer.STATE.uri.endsWith(one));

        SeekBar position = (SeekBar) control.findViewById(R.id.seekBar_play_progress);
        position.setProgress(50);
        // setProgress does not end a drag, so the listener's onStopTrackingTouch is called as a
        // release would call it. Progress 50 must reach the stub as position 150 seconds.
        shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
        Dlna.until("the seek", () -> Renderer.STATE.positionSeconds == 150);
        SeekBar volume = (SeekBar) control.findViewById(R.id.seekBar_volumn);
        // The bar first shows the stub's volume of 50 before the test moves it to 70.
        Dlna.until("the renderer's volume on the bar", () -> volume.getProgress() == 50);
        volume.setProgress(70);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        Dlna.until("the volume", () -> Renderer.STATE.volume == 70);

        // the notification that the screen started has the same controls
        Dlna.until("the notification", () -> Dlna.notification != null);
        Dlna.until("the notification's pause", () -> {
            // Broadcasts again on every try. Since each broadcast toggles, the wait stops at the
            // first check that finds the stub paused.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ControlRenderNotification.ACTION_NOTIFICATION_PLAY_PAUSE));
            Thread.sleep(500);
            return Renderer.STATE.transport == TransportState.PAUSED_PLAYBACK;
        });
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ControlRenderNotification.ACTION_NOTIFICATION_PLAY_NEXT));
        Dlna.until("the notification's next", () -> Renderer.STATE.uri.endsWith(two));
        // The notification's poller also runs as a single thread.
        Dlna.until("one poller of the notification", () -> pollers("ControlRenderNotification$TransportStateUpdater") == 1);

        control.findViewById(R.id.button_stop).performClick();
        Dlna.until("stop", () -> Renderer.STATE.transport == TransportState.STOPPED);
        // Stop also finishes the control screen.
        assertTrue(control.isFinishing());
    }
}
