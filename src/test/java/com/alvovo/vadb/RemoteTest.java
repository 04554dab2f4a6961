/*
 * Exercises the VADB remote screen. connectedRemote reaches it through the search screen as a user
 * would. unconnectedRemote opens it straight from an intent with the "hostip" extra. Presses are
 * checked through Screens.sent(), the messages the fake boxes received. Tips and the menu are
 * checked through the application's latest popup window. touch() turns coordinate pairs into one
 * gesture for the touchpad and mouse views.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/** A4, A5: the remote screen that a connect opens: its keys, the reconnect tip, the menu's pages. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    /** Connects to the box by hand, as a user does, and opens the remote it leads to. */
    static VADB connectedRemote(String host) throws Exception {
        // Sets which host answers, then connects by hand on the search screen and starts the
        // screen that the connect launches.
        Screens.boxes(host);
        SearchDevice search = SearchDeviceTest.openSearchDevice();
        SearchDeviceTest.connectByHand(search, host);
        return Screens.start(VADB.class, SearchDeviceTest.waitForStarted(search));
    }

    /** The remote for a box that is not connected (it left, or never answered). */
    static VADB unconnectedRemote(String hosts, String host) throws Exception {
        // hosts names the boxes that answer, which may differ from host; null means that none
        // answer.
        Screens.boxes(hosts);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VADB.class).putExtra("hostip", host);
        return Screens.start(VADB.class, intent);
    }

    static PopupWindow popup() {
        // The newest popup the app showed; null if none has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static TextView tip() {
        // Fails unless the tip is showing, then returns its text view.
        PopupWindow tip = popup();
        assertTrue(tip.isShowing());
        return (TextView) tip.getContentView().findViewById(R.id.textView_tips_info);
    }

    /**
     * Takes x,y pairs: the first is ACTION_DOWN, the last ACTION_UP and any between ACTION_MOVE,
     * all with one down time. Event times rise 20 ms per point because i steps by two, so three
     * points get +0, +20 and +40. A single pair sends only ACTION_DOWN.
     */
    static void touch(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void remoteKeysReachTheBox() throws Exception {
        VADB remote = connectedRemote("127.0.0.2");
        for (int id : new int[] {R.id.textView_remote_menu, R.id.textView_remote_home, R.id.textView_remote_vol_add,
                R.id.textView_remote_vol_min, R.id.textView_remote_back, R.id.textView_toolbar_back, R.id.textView_toolbar_home}) {
            remote.findViewById(id).performClick();
        }
        // One entry per click, in click order. The toolbar's back and home send the same as the
        // remote's back and home.
        assertEquals(Arrays.asList("key 82", "key 3", "key 24", "key 25", "key 4", "key 4", "key 3"), Screens.sent());
        // With the box connected, no tip is left showing.
        assertTrue(popup() == null || !popup().isShowing());
    }

    @Test
    public void turnedOrRestoredRemoteKeepsItsPagesAndKeys() throws Exception {
        VADB remote = connectedRemote("127.0.0.2");
        // Passing a copy of the current configuration imitates a turn that the screen handles
        // itself; both pager pages must remain.
        remote.onConfigurationChanged(new Configuration(remote.getResources().getConfiguration()));
        assertEquals(2, ((ViewPager) remote.findViewById(R.id.top_viewpaper)).getAdapter().getCount());

        // the system recreates the screen and its pages from the saved state
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VADB.class).putExtra("hostip", "127.0.0.2");
        // recreate() destroys the activity and rebuilds it from its saved state. The rebuilt
        // remote must still send keys.
        VADB restored = Robolectric.buildActivity(VADB.class, intent).setup().recreate().get();
        restored.findViewById(R.id.textView_remote_home).performClick();
        assertEquals(Arrays.asList("key 3"), Screens.sent());
    }

    @Test
    public void keyToAnUnconnectedBoxOffersReconnect() throws Exception {
        VADB remote = unconnectedRemote("127.0.0.2", "127.0.0.2");
        remote.findViewById(R.id.textView_remote_home).performClick();
        // A key with no connection shows the unconnected tip, with a reconnect button.
        assertEquals(remote.getString(R.string.device_unconnnected), tip().getText().toString());
        View reconnect = popup().getContentView().findViewById(R.id.device_reconnect);
        assertTrue(reconnect.isShown());

        reconnect.performClick();
        Screens.waitFor("the reconnect", 5000, () -> remote.getString(R.string.device_connnect_success).equals(tip().getText().toString()));
        remote.findViewById(R.id.textView_remote_home).performClick();
        // The press made before the reconnect shows in the sent list beside the one made after it.
        assertEquals(Arrays.asList("key 3", "key 3"), Screens.sent());
        assertTrue(VisualAdb.isServerAlive());
    }

    @Test
    public void reconnectThatFailsTimesOutAfterTenSeconds() throws Exception {
        // No box answers, so the reconnect cannot succeed.
        VADB remote = unconnectedRemote(null, "127.0.0.2");
        remote.findViewById(R.id.textView_remote_menu).performClick();
        popup().getContentView().findViewById(R.id.device_reconnect).performClick();
        assertEquals(remote.getString(R.string.device_start_connect), tip().getText().toString());
        // The real sleep lets the background attempt start. Idling the main looper for ten seconds
        // then runs the timeout.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(remote.getString(R.string.device_connnect_fail), tip().getText().toString());
        assertFalse(VisualAdb.isServerAlive());
    }

    @Test
    public void menuSwitchesToTouchpadMouseAndDigitPages() throws Exception {
        VADB remote = connectedRemote("127.0.0.2");
        // Opens the menu popup; the remote page is selected at first.
        remote.findViewById(R.id.relativelayout_shrink).performClick();
        PopupWindow menu = popup();
        assertTrue(menu.isShowing());
        View items = menu.getContentView();
        assertTrue(items.findViewById(R.id.textView_remote).isSelected());

        // touchpad: a tap is OK, a fling is a direction
        View pad = remote.findViewById(R.id.imageView1);
        // A tap, a fling right and a fling up make the first three sent entries.
        touch(pad, 100, 100, 100, 100);
        touch(pad, 100, 100, 160, 105, 220, 110);
        touch(pad, 100, 200, 95, 140, 90, 80);

        // mouse: a drag moves, a tap clicks
        items.findViewById(R.id.textView_mouse_and_keyboard).performClick();
        // The page switch is posted to the main looper, so it is run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(items.findViewById(R.id.textView_mouse_and_keyboard).isSelected());
        View mouse = remote.findViewById(R.id.test_btn);
        assertTrue(mouse.isShown());
        // The move from (100,100) to (130,120) is sent as its delta, 130-100 and 120-100, giving
        // "mouse 30.0 20.0".
        touch(mouse, 100, 100, 130, 120, 130, 120);
        touch(mouse, 50, 50, 50, 50);

        // digit pad: digits, arrows and OK are keys
        items.findViewById(R.id.textView_search_program).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.textView_digit_five, R.id.textView_digit_zero, R.id.textView_digit_left, R.id.textView_digit_ok}) {
            remote.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList("key 23", "key 22", "key 19",
                "mouse 30.0 20.0", "mouse 0.0 0.0", "left up", "left down", "left up", "left up",
                "key 12", "key 7", "key 21", "key 23"), Screens.sent());

        // install page
        items.findViewById(R.id.textView_install_software).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(remote.findViewById(R.id.install_viewpaper).isShown());
        remote.findViewById(R.id.button_stop).performClick();
    }
}
