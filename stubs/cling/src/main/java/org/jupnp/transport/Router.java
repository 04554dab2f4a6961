/*
 * Part of the stand-in for the Cling 1.0 UPnP library (see stubs/cling/pom.xml): jUPnP, relocated
 * to org.teleal.cling, with Cling 1.0'"'"'s Router.send, which throws no checked exception
 * (ClingRouterImpl answers null where jUPnP's RouterImpl throws).
 */
package org.jupnp.transport;

import java.net.InetAddress;
import java.util.List;

import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.model.NetworkAddress;
import org.jupnp.model.message.IncomingDatagramMessage;
import org.jupnp.model.message.OutgoingDatagramMessage;
import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.UpnpStream;

public interface Router {

    UpnpServiceConfiguration getConfiguration();

    ProtocolFactory getProtocolFactory();

    boolean enable() throws RouterException;

    boolean disable() throws RouterException;

    void shutdown() throws RouterException;

    boolean isEnabled() throws RouterException;

    void handleStartFailure(InitializationException ex) throws InitializationException;

    List<NetworkAddress> getActiveStreamServers(InetAddress preferredAddress) throws RouterException;

    void received(IncomingDatagramMessage msg);

    void received(UpnpStream stream);

    void send(OutgoingDatagramMessage msg) throws RouterException;

    StreamResponseMessage send(StreamRequestMessage msg);

    void broadcast(byte[] bytes) throws RouterException;
}
