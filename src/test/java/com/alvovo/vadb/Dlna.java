/*
 * Test helpers that bring the app under Robolectric into the state a real phone reaches: Wi-Fi up,
 * saved preferences, UpnpClientService created and bound, and a second Cling stack on the same
 * host acting as a TV. The static service and notification controllers are shared by the helpers
 * and the tests. A test therefore calls wifi and saved, then openClient, then network, and finally
 * stop, which clears both fields for the next test. Robolectric only records started-service
 * intents, so deliverStarted and until hand them to the services by hand.
 */
package com.alvovo.vadb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import android.content.SharedPreferences;

import com.alvovo.vadb.upnpclient.ControlRenderNotification;
import com.alvovo.vadb.upnpclient.DLNAinfo;
import com.alvovo.vadb.upnpclient.UpnpClient;
import com.alvovo.vadb.upnpclient.UpnpClientService;
import com.alvovo.vadb.upnpclient.data.TmDevice;
import com.alvovo.vadb.upnpclient.data.TmDevicesContainer;

import org.teleal.cling.UpnpService;
import org.teleal.cling.android.AndroidUpnpService;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.Renderer;
import stubs.TvStack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * The host's part for the DLNA screens: this phone's network, and the services that the system
 * would create when the app binds or starts them.
 */
public class Dlna {
    /**
     * Set by serve and cleared by stop; serviceKnows, deliverStarted and stop read it, so serve
     * must have run first.
     */
    public static ServiceController<UpnpClientService> service;

    /** Wi-Fi connected, with this machine's loopback address as the phone's. */
    public static void wifi() throws Exception {
        // a new process: the app's settings wrapper opens this run's preferences again
        java.lang.reflect.Field sp = DLNAinfo.class.getDeclaredField("sp");
        // setAccessible lets the reflective write past the field's access modifier; set takes null
        // as its target because the field is static.
        sp.setAccessible(true);
        sp.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The per-type entry and the active network are the same CONNECTED Wi-Fi info, so code
        // that asks either way sees Wi-Fi connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wm).setConnectionInfo(info);
    }

    /**
     * Creates UpnpClientService, as the system does when the app first binds it, and hands its
     * binder to every binding the app makes.
     */
    public static UpnpClientService serve() {
        Application app = RuntimeEnvironment.getApplication();
        // create runs only onCreate. onBind is then called by hand so that this one binder can be
        // registered for bindService, and every binding the app makes reaches this same instance.
        service = Robolectric.buildService(UpnpClientService.class).create();
        IBinder binder = service.get().onBind(new Intent(app, UpnpClientService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpnpClientService.class), binder);
        return service.get();
    }

    /**
     * Built by deliverStarted on the first intent for ControlRenderNotification and reused for
     * later starts; stop destroys it and clears the field.
     */
    public static ServiceController<ControlRenderNotification> notification;

    /**
     * Hands the intents that the app started to its services: UpnpClientService, and the render
     * notification, which is created on its first start.
     */
    public static void deliverStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Each getNextStartedService call removes one intent from the queue, so an intent is
        // delivered once even though until runs this on every poll.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (UpnpClientService.class.getName().equals(name)) {
                service.get().onStartCommand(started, 0, 1);
            } else if (ControlRenderNotification.class.getName().equals(name)) {
                if (notification == null) {
                    notification = Robolectric.buildService(ControlRenderNotification.class, started).create();
                }
                // withIntent swaps in the intent just drained, so each startCommand sees the
                // latest start rather than the one the controller was built with.
                notification.withIntent(started).startCommand(0, 1);
            }
        }
    }

    /** The settings a user saved earlier (the "device_info" preferences), as key and value pairs. */
    public static void saved(Object... settings) throws Exception {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("device_info", Context.MODE_PRIVATE).edit();
        // Arguments alternate key and value: saved("a", true, "b", "1") writes boolean a and
        // string b. An odd count throws ArrayIndexOutOfBoundsException at the last key, and a
        // value that is neither Boolean nor String fails the cast.
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) {
                editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            } else {
                editor.putString((String) settings[i], (String) settings[i + 1]);
            }
        }
        // commit writes synchronously, so the app sees the values as soon as this returns.
        editor.commit();
    }

    /** Another UPnP stack on this machine (a TV's control point), publishing the stand-in renderer. */
    public static UpnpService network(String rendererName) throws Exception {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        UpnpService tv = TvStack.start(wm);
        // With null, the TV stack publishes no renderer and only acts as a control point.
        if (rendererName != null) {
            tv.getRegistry().addDevice(Renderer.device(rendererName));
        }
        // Searching at once sends a discovery request, so the TV's registry fills with devices
        // already on the network rather than only those announcing later.
        tv.getControlPoint().search();
        return tv;
    }

    /** Opens the DLNA client from the start screen, with the service the system creates for it. */
    public static UpnpClient openClient() throws Exception {
        serve();
        SearchDevice search = SearchDeviceTest.openSearchDevice();
        search.findViewById(R.id.btn_muti_screen).performClick();
        // The click only records an activity start; Screens.start builds UpnpClient from that
        // recorded intent.
        return Screens.start(UpnpClient.class, org.robolectric.Shadows.shadowOf(search).getNextStartedActivity());
    }

    /** The service's list of devices of a kind ("render", "server"), by friendly name. */
    public static boolean serviceKnows(String kind, String name) {
        // The binder is cast to AndroidUpnpService, so this reads the same container the screens
        // use; any kind other than "render" reads the server list.
        TmDevicesContainer devices = ((AndroidUpnpService) service.get().onBind(null)).getDataContainer().getDevicesContainer();
        for (TmDevice device : kind.equals("render") ? devices.getRenderDevices() : devices.getServerDevices()) {
            if (name.equals(device.getDevice().getDetails().getFriendlyName())) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the condition holds, handing the app's started intents to its services meanwhile. */
    public static void until(String what, java.util.concurrent.Callable<Boolean> condition) {
        // Each poll first delivers pending started intents, because the app may start its service
        // while the condition is awaited, and then checks the condition against the 20000 limit
        // passed to Screens.waitFor.
        Screens.waitFor(what, 20000, () -> {
            deliverStarted();
            return condition.call();
        });
    }

    /** Ends the service and waits until its stack has shut down (it does so on a thread of its own). */
    public static void stop(UpnpService tv) {
        // The notification goes first, then the service, and the TV stack last.
        if (notification != null) {
            notification.destroy();
            notification = null;
        }
        if (service != null) {
            // The binder is taken before destroy so its get() can still be polled afterwards; get
            // returning null is what counts as the stack having shut down.
            AndroidUpnpService binder = (AndroidUpnpService) service.get().onBind(null);
            service.destroy();
            Screens.waitFor("the UPnP stack to shut down", 20000, () -> binder.get() == null);
            service = null;
        }
        // tv is null when a test stopped everything itself or failed before network.
        if (tv != null) {
            tv.shutdown();
        }
    }

    /** The phone's media server as the TV's control point sees it. */
    public static Device phoneServer(UpnpService tv) {
        // A one-element array lets the lambda store what it found, because captured locals must be
        // effectively final.
        final Device[] found = new Device[1];
        Screens.waitFor("the phone's media server", 20000, () -> {
            for (Device device : tv.getRegistry().getDevices(new org.teleal.cling.model.types.UDADeviceType("MediaServer"))) {
                // Only a RemoteDevice is another stack's server, here the phone's; if several
                // match, the last one seen is kept.
                if (device instanceof org.teleal.cling.model.meta.RemoteDevice) {
                    found[0] = device;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Only the first page of up to 999 entries comes back; use page to read past it.
     */
    public static DIDLContent browse(UpnpService tv, Device server, String id) throws Exception {
        // the most entries a control point asks for by default
        return page(tv, server, id, 0, 999).didl();
    }

    /**
     * total is the server's TotalMatches, which can exceed the number of entries in didl when the
     * server pages.
     */
    public record Page(DIDLContent didl, long total) {
    }

    /** A page of a browse as a control point asks for it: max entries from first, and the total the server reports. */
    public static Page page(UpnpService tv, Device server, String id, long first, long max) throws Exception {
        Service directory = server.findService(new UDAServiceType("ContentDirectory"));
        CompletableFuture<Page> result = new CompletableFuture<>();
        // The control point runs Browse asynchronously; the future carries the callback's result
        // back to the waiting thread.
        tv.getControlPoint().execute(new Browse(directory, id, BrowseFlag.DIRECT_CHILDREN, "*", first, max) {
            public void received(ActionInvocation invocation, DIDLContent didl) {
                // TotalMatches arrives as an UnsignedIntegerFourBytes, whose getValue gives the
                // count as a long.
                result.complete(new Page(didl, ((org.teleal.cling.model.types.UnsignedIntegerFourBytes)
                        invocation.getOutput("TotalMatches").getValue()).getValue()));
            }

            // Progress statuses are ignored; only received or failure completes the future.
            public void updateStatus(Status status) {
            }

            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                result.completeExceptionally(new AssertionError("browse " + id + ": " + message));
            }
        });
        // Waits up to 20 seconds. A failure surfaces as an ExecutionException wrapping the
        // AssertionError, and no answer as a TimeoutException.
        return result.get(20, TimeUnit.SECONDS);
    }

}
