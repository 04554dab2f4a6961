/*
 * Robolectric tests of the SearchDevice screen. Each test first sets the boxes with
 * Screens.boxes(). It then reaches SearchDevice as a user does, by paging the guide and tapping
 * its start button, and starts the activity from the intent that the tap fired. Helpers tap
 * through the phone-control choice to the auto or manual page. The tests then poll with
 * Screens.waitFor for a page to show or an activity to start, because search and connect results
 * come only after the main looper has run for a while.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A2, A3: the search screen that the guide opens: auto search, manual connect, exit. */
@RunWith(RobolectricTestRunner.class)
public class SearchDeviceTest {

    /**
     * The guide is paged to index 2 before the tap. getNextStartedActivity returns the intent the
     * click asked for, and the test starts that activity itself, because Robolectric records
     * started activities but does not launch them.
     */
    static SearchDevice openSearchDevice() {
        Activity guide = Screens.launch();
        ((ViewPager) guide.findViewById(R.id.viewpager_guide)).setCurrentItem(2);
        guide.findViewById(R.id.button_start_experience).performClick();
        Intent intent = shadowOf(guide).getNextStartedActivity();
        return Screens.start(SearchDevice.class, intent);
    }

    /** Types a box's IP on the manual page and taps the arrow. */
    static void connectByHand(SearchDevice search, String ip) {
        // The taps go phone control, then manual. The isShown check fails the test early if the
        // manual page did not appear.
        search.findViewById(R.id.btn_phone_control).performClick();
        search.findViewById(R.id.manual_search).performClick();
        assertTrue(search.findViewById(R.id.manual_view).isShown());
        ((EditText) search.findViewById(R.id.text_host_ip)).setText(ip);
        search.findViewById(R.id.imageView_go).performClick();
    }

    /**
     * Waits up to 10 s of real time for the view with this id to be shown.
     */
    static void onPage(final SearchDevice search, final int id) {
        Screens.waitFor("page " + id, 10000, () -> search.findViewById(id).isShown());
    }

    @Test
    public void autoSearchListsTheBoxesTheDriverFinds() throws Exception {
        Screens.boxes("127.0.0.2:127.0.0.3");
        SearchDevice search = openSearchDevice();
        search.findViewById(R.id.btn_phone_control).performClick();
        search.findViewById(R.id.auto_search).performClick();
        assertTrue(search.findViewById(R.id.search_view).isShown());

        onPage(search, R.id.device_view);
        ListView list = (ListView) search.findViewById(R.id.listview_device_list);
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row from the adapter rather than reading
        // one from the laid-out list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("127.0.0.3", ((TextView) row.findViewById(R.id.textView_device_name)).getText().toString());
    }

    @Test
    public void autoSearchWithoutBoxesShowsNoDevicePage() throws Exception {
        // Null clears the hosts, so the auto search finds no box.
        Screens.boxes(null);
        SearchDevice search = openSearchDevice();
        search.findViewById(R.id.btn_phone_control).performClick();
        search.findViewById(R.id.auto_search).performClick();
        onPage(search, R.id.view_no_device);
        assertFalse(search.findViewById(R.id.device_view).isShown());

        // back from the result page returns to the auto/manual choice
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Child 1 of the flipper is the auto/manual choice, as the isShown check after it
        // confirms.
        assertEquals(1, ((ViewFlipper) search.findViewById(R.id.flipper)).getDisplayedChild());
        assertTrue(search.findViewById(R.id.auto_manual_view).isShown());
    }

    @Test
    public void tappingAFoundBoxConnectsToIt() throws Exception {
        Screens.boxes("127.0.0.2");
        SearchDevice search = openSearchDevice();
        search.findViewById(R.id.btn_phone_control).performClick();
        search.findViewById(R.id.auto_search).performClick();
        onPage(search, R.id.device_view);
        ListView list = (ListView) search.findViewById(R.id.listview_device_list);
        // Position 0 with a null view runs the item-click listener as a tap on the first row
        // would.
        list.performItemClick(null, 0, 0);
        Intent vadb = waitForStarted(search);
        assertEquals("127.0.0.2", vadb.getStringExtra("hostip"));
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        Screens.boxes(null);
        SearchDevice search = openSearchDevice();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        search.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first press only shows the toast and keeps the screen open.
        assertEquals(search.getString(R.string.exit_next_time), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());

        // a press more than 3 s later starts the count again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        search.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(search.isFinishing());
        search.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(search.isFinishing());
    }

    @Test
    public void manualConnectOpensTheRemoteWithTheHost() throws Exception {
        Screens.boxes("127.0.0.2");
        SearchDevice search = openSearchDevice();
        connectByHand(search, "127.0.0.2");

        Intent vadb = waitForStarted(search);
        assertEquals(VADB.class.getName(), vadb.getComponent().getClassName());
        assertEquals("127.0.0.2", vadb.getStringExtra("hostip"));
        // The connect is expected to leave the driver's server running.
        assertTrue(VisualAdb.isServerAlive());
    }

    @Test
    public void manualConnectToAnUnknownHostTimesOut() throws Exception {
        Screens.boxes("127.0.0.2");
        SearchDevice search = openSearchDevice();
        connectByHand(search, "127.0.0.9");
        onPage(search, R.id.connect_device_view);

        // The real sleep gives work outside the main looper half a second to start. idleFor then
        // moves the looper clock 15 s on, so delayed main-thread work such as a timeout runs at
        // once.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(search.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(search.findViewById(R.id.auto_manual_view).isShown());
        // Null means the failed connect started no activity.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    static Intent waitForStarted(final Activity activity) {
        // The one-element array lets the lambda store the intent, because a lambda can capture
        // only effectively final locals. The assignment inside the condition keeps the first
        // non-null intent, which getNextStartedActivity also takes off the queue.
        final Intent[] started = new Intent[1];
        Screens.waitFor("an activity to start", 10000, () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
