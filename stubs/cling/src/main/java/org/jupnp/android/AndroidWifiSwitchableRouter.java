/*
 * Part of the stand-in for the Cling 1.0 UPnP library (see stubs/cling/pom.xml): Cling 1.0's
 * router for Android, which jUPnP lacks. Its broadcast receiver switches the transport on while
 * Wi-Fi is connected and off while it is not; while on, it holds a multicast lock so that the
 * Wi-Fi chip passes SSDP packets.
 */
package org.jupnp.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.transport.RouterException;
import org.jupnp.transport.ClingRouterImpl;

public class AndroidWifiSwitchableRouter extends ClingRouterImpl {
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private WifiManager.MulticastLock multicastLock;

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            try {
                if (wifi != null && wifi.isConnected()) {
                    enable();
                } else {
                    disable();
                }
            } catch (RouterException e) {
                throw new IllegalStateException("switching the UPnP transport failed", e);
            }
        }
    };

    public AndroidWifiSwitchableRouter(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory,
            WifiManager wifiManager, ConnectivityManager connectivityManager) {
        super(configuration, protocolFactory);
        this.wifiManager = wifiManager;
        this.connectivityManager = connectivityManager;
    }

    public BroadcastReceiver getBroadcastReceiver() {
        return broadcastReceiver;
    }

    @Override
    public boolean enable() throws RouterException {
        synchronized (this) {
            if (multicastLock == null) {
                multicastLock = wifiManager.createMulticastLock(getClass().getSimpleName());
                multicastLock.acquire();
            }
        }
        return super.enable();
    }

    @Override
    public boolean disable() throws RouterException {
        synchronized (this) {
            if (multicastLock != null) {
                multicastLock.release();
                multicastLock = null;
            }
        }
        return super.disable();
    }
}
