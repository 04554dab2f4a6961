/*
 * Stand-in for a TV's own UPnP stack (a device, not rebuilt here), where the stand-in renderer
 * lives: on this machine's loopback address, with an HTTP server of its own (jUPnP's Jetty
 * container is one per JVM and already serves the app's stack).
 */
package stubs;

import android.net.wifi.WifiManager;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.transport.impl.ServletStreamServerConfigurationImpl;
import org.teleal.cling.transport.impl.ServletStreamServerImpl;
import org.teleal.cling.transport.spi.NetworkAddressFactory;
import org.teleal.cling.transport.spi.ServletContainerAdapter;
import org.teleal.cling.transport.spi.StreamServer;

public class TvStack {
    public static final int PORT = 8091;

    /** A running stack bound where the given Wi-Fi manager says this machine is. */
    public static UpnpService start(WifiManager wifi) {
        return new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(wifi, PORT) {
            @Override
            @SuppressWarnings("rawtypes")
            public StreamServer createStreamServer(NetworkAddressFactory addresses) {
                return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new Container(),
                        addresses.getStreamListenPort()));
            }
        });
    }

    /** One Jetty server for one stack. */
    static class Container implements ServletContainerAdapter {
        private final Server server = new Server();

        public void setExecutorService(ExecutorService executorService) {
        }

        public synchronized int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        public synchronized void registerServlet(String contextPath, Servlet servlet) {
            if (server.getHandler() == null) {
                ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
                context.setContextPath(contextPath.isEmpty() ? "/" : contextPath);
                context.addServlet(new ServletHolder(servlet), "/*");
                server.setHandler(context);
            }
        }

        public synchronized void startIfNotRunning() {
            try {
                if (!server.isStarted()) {
                    server.start();
                }
            } catch (Exception e) {
                throw new IllegalStateException("the TV's HTTP server did not start", e);
            }
        }

        public synchronized void stopIfRunning() {
            try {
                server.stop();
            } catch (Exception e) {
                throw new IllegalStateException("the TV's HTTP server did not stop", e);
            }
        }
    }
}
