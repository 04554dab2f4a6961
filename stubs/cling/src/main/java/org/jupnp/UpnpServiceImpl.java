/*
 * Part of the stand-in for the Cling 1.0 UPnP library (see stubs/cling/pom.xml): jUPnP, relocated
 * to org.teleal.cling, with Cling 1.0'"'"'s UpnpServiceImpl: it is running once constructed,
 * and resetRouter() replaces its transport.
 */
package org.jupnp;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.controlpoint.ControlPointImpl;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.protocol.ProtocolFactoryImpl;
import org.jupnp.registry.Registry;
import org.jupnp.registry.RegistryImpl;
import org.jupnp.registry.RegistryListener;
import org.jupnp.transport.Router;
import org.jupnp.transport.RouterException;
import org.jupnp.transport.ClingRouterImpl;

public class UpnpServiceImpl implements UpnpService {
    protected final UpnpServiceConfiguration configuration;
    protected final ProtocolFactory protocolFactory;
    protected final Registry registry;
    protected final ControlPoint controlPoint;
    protected volatile Router router;

    public UpnpServiceImpl(UpnpServiceConfiguration configuration, RegistryListener... listeners) {
        this.configuration = configuration;
        protocolFactory = createProtocolFactory();
        registry = createRegistry(protocolFactory);
        for (RegistryListener listener : listeners) {
            registry.addListener(listener);
        }
        router = startRouter();
        controlPoint = createControlPoint(protocolFactory, registry);
    }

    protected ProtocolFactory createProtocolFactory() {
        return new ProtocolFactoryImpl(this);
    }

    protected Registry createRegistry(ProtocolFactory protocolFactory) {
        return new RegistryImpl(this);
    }

    protected Router createRouter(ProtocolFactory protocolFactory, Registry registry) {
        return new ClingRouterImpl(getConfiguration(), protocolFactory);
    }

    protected ControlPoint createControlPoint(ProtocolFactory protocolFactory, Registry registry) {
        return new ControlPointImpl(getConfiguration(), protocolFactory, registry);
    }

    private Router startRouter() {
        Router started = createRouter(protocolFactory, registry);
        try {
            started.enable();
        } catch (RouterException e) {
            throw new RuntimeException("the network transport did not start", e);
        }
        return started;
    }

    public UpnpServiceConfiguration getConfiguration() {
        return configuration;
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    public ProtocolFactory getProtocolFactory() {
        return protocolFactory;
    }

    public Registry getRegistry() {
        return registry;
    }

    public Router getRouter() {
        return router;
    }

    public synchronized void resetRouter() {
        shutdownRouter();
        router = startRouter();
    }

    /** Nothing to do: the service runs from its construction on. */
    public void startup() {
    }

    public synchronized void shutdown() {
        registry.shutdown();
        shutdownRouter();
        configuration.shutdown();
    }

    private void shutdownRouter() {
        try {
            router.shutdown();
        } catch (RouterException e) {
            throw new RuntimeException("the network transport did not stop", e);
        }
    }
}
