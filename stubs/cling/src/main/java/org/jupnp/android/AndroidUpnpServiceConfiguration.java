/*
 * Part of the stand-in for the Cling 1.0 UPnP library (see stubs/cling/pom.xml): Cling 1.0's
 * configuration for Android, which jUPnP lacks. The stack binds to the Wi-Fi address that the
 * WifiManager reports, and nothing else, on a fixed stream port.
 */
package org.jupnp.android;

import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.concurrent.Executors;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.jetty.JettyStreamClientImpl;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {
    public static final int STREAM_LISTEN_PORT = 8089;

    private final WifiManager wifiManager;

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
        this(wifiManager, STREAM_LISTEN_PORT);
    }

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager, int streamListenPort) {
        super(streamListenPort, NetworkAddressFactoryImpl.DEFAULT_MULTICAST_RESPONSE_LISTEN_PORT, false);
        this.wifiManager = wifiManager;
    }

    @Override
    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        final InetAddress wifi = wifiAddress(wifiManager);
        return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
            @Override
            protected boolean isUsableNetworkInterface(NetworkInterface iface) {
                return Collections.list(iface.getInetAddresses()).contains(wifi);
            }

            @Override
            protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                return address.equals(wifi);
            }
        };
    }

    @Override
    @SuppressWarnings("rawtypes")
    public StreamClient createStreamClient() {
        // The HTTP client gets threads of its own: on the protocol pool, requests waiting for their
        // responses could take every thread that would read those responses.
        return new JettyStreamClientImpl(new StreamClientConfigurationImpl(Executors.newCachedThreadPool()));
    }

    /** The IPv4 address of the Wi-Fi connection, which WifiManager gives in network byte order reversed. */
    static InetAddress wifiAddress(WifiManager wifiManager) {
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }
}
