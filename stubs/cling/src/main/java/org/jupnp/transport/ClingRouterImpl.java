/*
 * Part of the stand-in for the Cling 1.0 UPnP library (see stubs/cling/pom.xml): jUPnP's router
 * with Cling 1.0's send, which answers null instead of throwing when the transport fails.
 */
package org.jupnp.transport;

import org.jupnp.UpnpServiceConfiguration;
import org.slf4j.LoggerFactory;
import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.protocol.ProtocolFactory;

public class ClingRouterImpl extends RouterImpl {

    public ClingRouterImpl(UpnpServiceConfiguration configuration, ProtocolFactory protocolFactory) {
        super(configuration, protocolFactory);
    }

    @Override
    public StreamResponseMessage send(StreamRequestMessage msg) {
        try {
            return super.send(msg);
        } catch (RouterException e) {
            LoggerFactory.getLogger(ClingRouterImpl.class).warn("no response to " + msg, e);
            return null;
        }
    }
}
