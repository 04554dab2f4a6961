/*
 * Checks the input paths from the remote screen VADB to the box. Typed text and program search
 * reach BoxServer as messages prefixed "txt--" and "cmd--". On-screen keyboard keys show up in
 * Screens.sent. Voice input is fed through the speech.heard system property and is expected to
 * turn keywords into key events and other words into commands. Teardown closes whichever servers a
 * test started and clears the property, so heard words never carry into a later test.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.BoxServer;
import stubs.UpdateServer;

/** A6, A7, A8: text from the phone, the on-screen keyboard, and voice control. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
    /**
     * BoxServer is created before connecting, and only in tests that check what the box receives;
     * otherwise it stays null.
     */
    private BoxServer box;
    private UpdateServer update;

    @After
    public void stopServers() throws Exception {
        if (box != null) box.close();
        if (update != null) update.stop();
        System.clearProperty("speech.heard");
    }

    @Test
    public void phoneTextAndProgramSearchReachTheBoxServer() throws Exception {
        box = new BoxServer("127.0.0.2", BoxServer.PORT);
        VADB remote = RemoteTest.connectedRemote("127.0.0.2");
        remote.findViewById(R.id.textView_toolbar_input).performClick();
        assertTrue(remote.findViewById(R.id.phone_input).getVisibility() == View.VISIBLE);
        EditText text = (EditText) remote.findViewById(R.id.editText_phone_input);
        text.setText("hello tv");
        remote.findViewById(R.id.button_send_input).performClick();
        // Sending clears the field, which is the only sign on screen that the text went out.
        assertEquals("", text.getText().toString());

        // The shrink button opens a popup holding the program search entry. Idling lets the search
        // field appear before text is typed into it.
        remote.findViewById(R.id.relativelayout_shrink).performClick();
        RemoteTest.popup().getContentView().findViewById(R.id.textView_search_program).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) remote.findViewById(R.id.editText_search_program)).setText("news");
        remote.findViewById(R.id.imageView_search_program).performClick();
        // Order matters: the typed text arrives first as "txt--hello tv", then the search term as
        // "cmd--news".
        assertEquals(Arrays.asList("txt--hello tv", "cmd--news"), box.received(2, 5000));
    }

    @Test
    public void textToAnUnconnectedBoxIsNotSent() throws Exception {
        box = new BoxServer("127.0.0.2", BoxServer.PORT);
        VADB remote = RemoteTest.unconnectedRemote("127.0.0.2", "127.0.0.2");
        remote.findViewById(R.id.textView_toolbar_input).performClick();
        ((EditText) remote.findViewById(R.id.editText_phone_input)).setText("hello");
        remote.findViewById(R.id.button_send_input).performClick();
        assertEquals(remote.getString(R.string.device_unconnnected), RemoteTest.tip().getText().toString());
        // With the remote unconnected, box.received(1, 500) must come back empty, and only the
        // device_unconnnected tip appears.
        assertTrue(box.received(1, 500).isEmpty());
    }

    @Test
    public void virtualKeyboardKeysReachTheBox() throws Exception {
        VADB remote = RemoteTest.connectedRemote("127.0.0.2");
        remote.findViewById(R.id.textView_toolbar_keyboard).performClick();
        ViewGroup keyboard = (ViewGroup) remote.findViewById(R.id.device_keyboard);
        assertTrue(keyboard.isShown());
        // Expected records: "a" and "1" as character codes 97 and 49, Space as char 32, Del and
        // Enter as Android key codes 67 (KEYCODE_DEL) and 66 (KEYCODE_ENTER), and ".com" as one
        // text entry.
        for (String key : new String[] {"a", "1", "Space", "Del", "Enter", ".com"}) {
            key(keyboard, key).performClick();
        }
        assertEquals(Arrays.asList("char 97", "char 49", "char 32", "key 67", "key 66", "text .com"), Screens.sent());
        remote.findViewById(R.id.textView_toolbar_keyboard).performClick();
        assertFalse(keyboard.isShown());
    }

    /**
     * Scans row by row for the first button whose label equals label. Every row child is cast to
     * Button, and a missing label fails the test with an AssertionError.
     */
    static Button key(ViewGroup keyboard, String label) {
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (label.equals(((Button) row.getChildAt(j)).getText().toString())) {
                    return (Button) row.getChildAt(j);
                }
            }
        }
        throw new AssertionError("no key " + label);
    }

    static void say(VADB remote, String words) {
        // The words are set before the touch on the voice view; the tests depend on that order to
        // feed what is heard.
        System.setProperty("speech.heard", words);
        View voice = remote.findViewById(R.id.textView_voice);
        RemoteTest.touch(voice, 10, 10, 10, 10);
    }

    @Test
    public void spokenKeywordsAreKeysAndOtherWordsCommands() throws Exception {
        box = new BoxServer("127.0.0.2", BoxServer.PORT);
        // Installing a package under this name counts as having speech recognition present; the
        // next test leaves it out to get the install offer.
        PackageInfo speech = new PackageInfo();
        speech.packageName = "com.iflytek.speechcloud";
        VADB remote = RemoteTest.connectedRemote("127.0.0.2");
        shadowOf(remote.getPackageManager()).installPackage(speech);

        // The first two phrases are expected as keys 4 (KEYCODE_BACK) and 24 (KEYCODE_VOLUME_UP).
        // The third is not a keyword and goes to the box as a "cmd--" command. Empty speech only
        // shows the voice_nodata tip.
        say(remote, "返回");
        Screens.waitFor("the back key", 5000, () -> Screens.sent().contains("key 4"));
        say(remote, "volume up");
        Screens.waitFor("the volume key", 5000, () -> Screens.sent().contains("key 24"));
        say(remote, "天气预报");
        Screens.waitFor("the command", 5000, () -> box.received(1, 0).size() == 1);
        assertEquals(Arrays.asList("cmd--天气预报"), box.received(1, 0));
        say(remote, "");
        Screens.waitFor("the no-data tip", 5000, () -> remote.getString(R.string.voice_nodata).equals(RemoteTest.tip().getText().toString()));
        // Only the two key events are recorded; the command and the empty phrase add nothing to
        // Screens.sent.
        assertEquals(Arrays.asList("key 4", "key 24"), Screens.sent());
    }

    @Test
    public void withoutSpeechServiceVoiceOffersItsInstall() throws Exception {
        // The server holds only the speech service APK, and no speech package is installed.
        update = Screens.updateServer("android_update/client/SpeechService.apk", "speech service apk");
        VADB remote = RemoteTest.connectedRemote("127.0.0.2");
        say(remote, "返回");
        // The download offer is read at once, without a wait, because the touch shows it directly.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(remote.getString(R.string.download_confirm_msg), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming the first offer leads to a second dialog, recognised as a latest dialog other
        // than the first. Its positive button starts the download and the installer.
        Screens.waitFor("the update offer", 10000, () -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] install = new Intent[1];
        Screens.waitFor("the installer", 10000, () -> (install[0] = shadowOf(remote.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("speech service apk", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath()), "UTF-8"));
        // Speech never ran, so no key may have been sent.
        assertTrue(Screens.sent().isEmpty());
    }
}
