/*
 * Configures the UPnP stack with a fixed stream-server port. It turns off the library's runtime
 * check, so the desktop defaults are used on Android as well. It also replaces the stream client
 * with a Jetty client that runs on its own cached thread pool.
 */
package com.alvovo.vadb.upnpclient;

import java.util.concurrent.Executors;

import org.teleal.cling.DefaultUpnpServiceConfiguration;
import org.teleal.cling.transport.impl.NetworkAddressFactoryImpl;
import org.teleal.cling.transport.impl.jetty.JettyStreamClientImpl;
import org.teleal.cling.transport.impl.jetty.StreamClientConfigurationImpl;
import org.teleal.cling.transport.spi.StreamClient;

/**
 * The UPnP stack's configuration off Wi-Fi (Ethernet, or this phone's own hotspot): every usable
 * network interface, on a fixed stream port. It runs on Android too (no runtime check).
 */
public class TmUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {
    /**
     * The local HTTP port for UPnP control and description traffic; it must be free on this host.
     */
    public static final int STREAM_LISTEN_PORT = 8090;

    public TmUpnpServiceConfiguration() {
        // The multicast response port stays the library's default; only the stream port is fixed.
        super(STREAM_LISTEN_PORT, NetworkAddressFactoryImpl.DEFAULT_MULTICAST_RESPONSE_LISTEN_PORT, false);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public StreamClient createStreamClient() {
        // The HTTP client gets threads of its own: on the protocol pool, requests waiting for their
        // responses could take every thread that would read those responses.
        return new JettyStreamClientImpl(new StreamClientConfigurationImpl(Executors.newCachedThreadPool()));
    }
}
