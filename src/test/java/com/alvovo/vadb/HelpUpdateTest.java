/*
 * Exercises the help screen reached from SearchDevice, and the app's update check against
 * UpdateServer. Screens.updateServer is given pairs of path and content, and the field update
 * holds the running server so teardown can stop it. The static helpers open the help activity,
 * click rows in its side lists and search a view tree for visible text. The update tests wait for
 * background work to show its result and then for the worker threads to end.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvovo.vadb.slidemenu.SlidingHelpMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.UpdateServer;

/** A10, A11: the help screen and its About page, and the update offer on start. */
@RunWith(RobolectricTestRunner.class)
public class HelpUpdateTest {
    /**
     * Path of the version list the app fetches; in these tests its content is a JSON array of
     * verCode and verName.
     */
    private static final String VERSION_JSON = "android_update/client/remotectl_update_version.json";
    /**
     * Path of the change notes that the About page shows after the newest version.
     */
    private static final String NOTES = "android_update/client/remotectl_modify.txt";
    private UpdateServer update;

    @After
    public void stopServer() {
        // update is null when a test starts no server.
        if (update != null) update.stop();
    }

    /**
     * Taps help on SearchDevice and starts SlidingHelpMenu from the intent that tap fired. Idling
     * runs work posted at startup before the test reads the screen.
     */
    static SlidingHelpMenu openHelp() throws Exception {
        Screens.boxes(null);
        SearchDevice search = SearchDeviceTest.openSearchDevice();
        search.findViewById(R.id.btn_help).performClick();
        SlidingHelpMenu help = Screens.start(SlidingHelpMenu.class, shadowOf(search).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return help;
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. A match counts
     * only if it is shown, and a hidden match does not end the search, so later siblings are still
     * checked.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String title(SlidingHelpMenu help) {
        return ((TextView) help.findViewById(R.id.textView_title)).getText().toString();
    }

    /**
     * Passes a freshly inflated row as the clicked view and reuses position as the row id. The
     * idle afterwards lets the page swap run before the title is read.
     */
    static void pick(SlidingHelpMenu help, int list, int position) {
        ListView items = (ListView) help.findViewById(list);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuItemsShowTheirHelpPages() throws Exception {
        SlidingHelpMenu help = openHelp();
        View content = help.findViewById(R.id.help_content_fragment);
        // The help screen opens on the voice page before anything is picked.
        assertEquals(help.getString(R.string.man_voice), title(help));
        assertTrue(shows(content, help.getString(R.string.man_voice_step1)));

        pick(help, R.id.menu_control_list, 2);
        assertEquals(help.getString(R.string.man_install), title(help));
        assertTrue(shows(content, help.getString(R.string.man_install_step1)));

        pick(help, R.id.menu_multi_screen, 0);
        assertEquals(help.getString(R.string.man_multi_screen), title(help));
        assertTrue(shows(content, help.getString(R.string.man_multi_screen_step1)));

        // the menu icon slides the content aside to uncover the menu
        View above = help.findViewById(R.id.imageView_menu);
        // Walks up from the menu icon to the direct child of SlidingMenu, which is the layer that
        // moves. A positive translationX after the click shows that it slid right.
        while (!(above.getParent() instanceof SlidingMenu)) {
            above = (View) above.getParent();
        }
        help.findViewById(R.id.imageView_menu).performClick();
        assertTrue(above.getTranslationX() > 0);
    }

    @Test
    public void aboutShowsThisAndTheNewestVersionWithItsNotes() throws Exception {
        // The server reports verCode 2 while the app shows V1.0, so the About page must show both
        // versions plus the notes text "Faster search".
        update = Screens.updateServer(VERSION_JSON, "[{\"verCode\":\"2\",\"verName\":\"2.0\"}]", NOTES, "Faster search");
        SlidingHelpMenu help = openHelp();
        pick(help, R.id.menu_about_list, 0);
        assertEquals("软件信息", title(help));
        TextView about = (TextView) help.findViewById(R.id.about_software);
        // The newest version comes from a background fetch, so the test waits for its label before
        // comparing the full text. The last wait holds until Screens.looping no longer reports
        // ViewContentFragment, so the worker cannot run into the next test.
        Screens.waitFor("the newest version", 10000, () -> about.getText().toString().contains("最新版本"));
        assertEquals("当前版本：V1.0\n最新版本：V2.0\n更新：Faster search\n", about.getText().toString());
        Screens.waitFor("the about page's thread to end", 5000, () -> !Screens.looping(ViewContentFragment.class.getName()));
    }

    @Test
    public void startOffersANewerVersionAndInstallsIt() throws Exception {
        update = Screens.updateServer(VERSION_JSON, "[{\"verCode\":\"2\",\"verName\":\"2.0\"}]",
                "android_update/client/MoonsRemoteControl.apk", "new app");
        SearchDevice search = SearchDeviceTest.openSearchDevice();
        // Opening SearchDevice alone starts the check; the offer dialog appears once the server
        // answers with a newer verCode.
        Screens.waitFor("the update offer", 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("2.0"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The one-element array lets the lambda keep the intent it found. getNextStartedActivity
        // removes the intent from the queue, so it has to be kept on the very poll that sees it.
        final Intent[] install = new Intent[1];
        Screens.waitFor("the installer", 10000, () -> (install[0] = shadowOf(search.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer's data URI must point at the downloaded file, whose bytes must equal what
        // the server served as the APK.
        assertEquals("new app", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void startSaysNothingWhenTheServerHasNoNewerVersion() throws Exception {
        // verCode 1 matches the running version, so no offer is expected.
        update = Screens.updateServer(VERSION_JSON, "[{\"verCode\":\"1\",\"verName\":\"1.0\"}]");
        SearchDeviceTest.openSearchDevice();
        // No event marks "no dialog", so a fixed two-second pause gives the check time to finish,
        // and idling then runs anything it posted.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
        Screens.waitFor("the update check's thread to end", 5000, () -> !Screens.looping(SearchDevice.class.getName()));
    }
}
