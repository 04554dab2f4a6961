/*
 * Part of the stand-in for the Cling 1.0 UPnP library (see stubs/cling/pom.xml): jUPnP, relocated
 * to org.teleal.cling, with Cling 1.0'"'"'s resetRouter().
 */
package org.jupnp;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.registry.Registry;
import org.jupnp.transport.Router;

public interface UpnpService {

    UpnpServiceConfiguration getConfiguration();

    ControlPoint getControlPoint();

    ProtocolFactory getProtocolFactory();

    Registry getRegistry();

    Router getRouter();

    /** Replaces the network transport with a new one, for a changed network. */
    void resetRouter();

    void shutdown();

    void startup();
}
