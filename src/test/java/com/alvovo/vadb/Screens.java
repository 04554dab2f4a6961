/*
 * Helpers for the Robolectric tests. boxes() points the vadb.hosts and vadb.record system
 * properties at this test's boxes and a fresh record file, and only then calls VisualAdb.LoadLib()
 * and cleanup(); sent() reads that file back, so boxes() must run first. launch() finds the
 * launcher activity through the package manager, and start() builds any activity from an intent;
 * both run the activity through setup(). threads() and looping() search the stacks of all live
 * threads, and waitFor() polls a condition while draining the main looper.
 */
package com.alvovo.vadb;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/** Starts the app's screens the way the system does, and waits for what runs on other threads. */
public class Screens {

    /**
     * Set by each boxes() call and read by sent(); it is null until the first boxes(), so sent()
     * before that throws a NullPointerException.
     */
    private static File record;

    /**
     * Puts the boxes with these ':'-separated IPs on the network (the driver stand-in's setting),
     * none connected, with an empty record of what the app sends them.
     */
    public static void boxes(String hosts) throws IOException {
        // a new process: no strict-mode policy left over from a screen of an earlier test
        android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX);
        // A null list clears the property instead of setting it, so hosts left by an earlier test
        // in the same JVM do not carry over.
        if (hosts == null) {
            System.clearProperty("vadb.hosts");
        } else {
            System.setProperty("vadb.hosts", hosts);
        }
        // Each call makes a new, empty file, so sent() shows only what was sent after the latest
        // boxes().
        record = File.createTempFile("vadb", ".record");
        record.deleteOnExit();
        System.setProperty("vadb.record", record.getPath());
        // Both properties are in place before LoadLib() and cleanup() run.
        VisualAdb.LoadLib();
        VisualAdb.cleanup();
    }

    /**
     * Starts the update server stand-in on this machine (the app's update hosts point here through
     * stubs/update/hosts) with these files, given as path and content pairs.
     */
    public static stubs.UpdateServer updateServer(String... files) throws IOException {
        // Each call gets its own temporary folder. The varargs alternate path and content:
        // ("a/b.txt", "x") writes folder/a/b.txt containing x. An odd count makes files[i + 1]
        // throw ArrayIndexOutOfBoundsException.
        File folder = Files.createTempDirectory("update").toFile();
        for (int i = 0; i < files.length; i += 2) {
            File file = new File(folder, files[i]);
            // Creates any folders named in the path. The result is ignored, so a folder that
            // already exists is fine.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), files[i + 1].getBytes("UTF-8"));
            file.deleteOnExit();
        }
        return new stubs.UpdateServer(folder, 80);
    }

    /** What the app has sent to the boxes since boxes(), a line each ("key 82", "left down"). */
    public static List<String> sent() throws IOException {
        // Rereads the whole file on every call and returns a new list that the caller may change.
        return new ArrayList<String>(Files.readAllLines(record.toPath()));
    }

    /** The manifest's launcher activity, created, started and resumed. */
    public static Activity launch() {
        // The MAIN and LAUNCHER intent is limited to the app's own package, so only its launcher
        // activity can match.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // If nothing in the manifest matches, the test fails here and the code never reaches a
        // null dereference.
        assertNotNull("no launcher in the manifest", launcher);
        try {
            // The resolved name is loaded by reflection. A class that is not an Activity makes
            // asSubclass throw ClassCastException.
            Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, main).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test instead of being a checked exception the callers must
            // declare.
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that an intent (one the app started) names. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The live threads that run code of this class, such as a runnable's run. */
    public static Set<Thread> threads(String className) {
        Set<Thread> found = new HashSet<Thread>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // The match is on the exact class name, so an inner class must be named in full,
                // as in Outer$Inner. A thread that has several matching frames is added again each
                // time, and the set keeps one copy.
                if (frame.getClassName().equals(className)) {
                    found.add(thread.getKey());
                }
            }
        }
        return found;
    }

    /** Whether a live thread is waiting in a message loop that code of this class started. */
    public static boolean looping(String className) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            boolean loop = false;
            for (StackTraceElement frame : stack) {
                // Once a Looper.loop frame is seen, loop stays true. Frames run from the innermost
                // call outward, so a later frame whose class starts with className is a caller of
                // that loop. The prefix match also takes inner classes such as className$1.
                loop |= frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop");
                if (loop && frame.getClassName().startsWith(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for at most the given real time. */
    public static void waitFor(String what, long millis, Callable<Boolean> condition) {
        // The deadline is in wall-clock time, not Robolectric's looper clock.
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                // The main looper is drained before each check, so work posted to it has run when
                // the condition is read. The condition is checked at least once, even when millis
                // is 0.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The deadline is tested after the condition, so a condition that becomes true on
                // the last pass still passes. With millis 10000 and 50 ms sleeps there are roughly
                // 200 polls.
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(50);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
