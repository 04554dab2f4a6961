/*
 * Declares what a bound client uses to reach the running UPnP stack: the Cling service, its
 * configuration, registry and control point, plus the app's data container. The two Service
 * getters depend on which renderer is current, so callers check them for null before invoking
 * actions.
 */
package org.teleal.cling.android;

import com.alvovo.vadb.upnpclient.data.TmDataContainer;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.registry.Registry;

/**
 * What UpnpClientService's binder gives the screens: Cling's Android service interface, with the
 * app's device and media lists and the current renderer's services.
 */
public interface AndroidUpnpService {

    UpnpService get();

    UpnpServiceConfiguration getConfiguration();

    Registry getRegistry();

    ControlPoint getControlPoint();

    TmDataContainer getDataContainer();

    /** The AVTransport service of the current renderer, or null when none is chosen. */
    Service getAvtransportService();

    /** The RenderingControl service of the current renderer, or null when none is chosen. */
    Service getRenderControlService();

    /** Forgets the remote devices and searches the network again. */
    void reSearchDevices();
}
