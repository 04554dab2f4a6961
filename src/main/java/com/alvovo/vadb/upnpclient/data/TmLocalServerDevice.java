/*
 * Builds a cling LocalDevice of UPnP type MediaServer version 1. Its ContentDirectory and
 * ConnectionManager services are read from annotated classes, and each is given a manager that
 * runs its implementation. The friendly name comes from DLNAinfo, and the UDN is derived from that
 * name. The device is created once, in the constructor; getDevice returns it for registration with
 * the UPnP stack.
 */
package com.alvovo.vadb.upnpclient.data;

import android.content.Context;
import android.os.Build;

import com.alvovo.vadb.upnpclient.DLNAinfo;
import com.alvovo.vadb.upnpclient.service.TmContentDirectoryService;

import java.util.UUID;

import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.connectionmanager.ConnectionManagerService;

/**
 * This phone as a UPnP MediaServer: its ContentDirectory is TmContentDirectoryService, which
 * lists the media the share settings allow. Its name is the "dlna server name" setting (the
 * phone's model when none is set); its UDN follows from that name, so the same server keeps the
 * same identity.
 */
public class TmLocalServerDevice {
    private LocalDevice mDevice;

    @SuppressWarnings("unchecked")
    public TmLocalServerDevice(Context context) {
        // DLNAinfo must be initialised with a context before getParaStr can read the setting.
        DLNAinfo.init(context);
        String name = DLNAinfo.getParaStr(DLNAinfo.KEYNAME_SERVER_NAME);
        if (name == null || name.length() == 0) {
            // Both null and an empty setting fall back to the model name.
            name = Build.MODEL;
        }
        AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
        // The binder builds the service description, with its actions and state variables, from
        // the class's annotations.
        LocalService<TmContentDirectoryService> contentDirectory = binder.read(TmContentDirectoryService.class);
        // Without a manager the stack has no way to run the service's actions on an implementation
        // instance.
        contentDirectory.setManager(new DefaultServiceManager<TmContentDirectoryService>(contentDirectory,
                TmContentDirectoryService.class));
        LocalService<ConnectionManagerService> connectionManager = binder.read(ConnectionManagerService.class);
        connectionManager.setManager(new DefaultServiceManager<ConnectionManagerService>(connectionManager,
                ConnectionManagerService.class));
        try {
            // nameUUIDFromBytes is a name-based UUID: the same name always gives the same UDN
            // across restarts. Renaming the server gives a new UDN, so control points see a new
            // device.
            mDevice = new LocalDevice(
                    new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(("vadb media server " + name).getBytes()))),
                    new UDADeviceType("MediaServer", 1),
                    new DeviceDetails(name, new ManufacturerDetails("alvovo"), new ModelDetails("VADB Media Server")),
                    new LocalService[] {contentDirectory, connectionManager});
        } catch (ValidationException e) {
            // A description that fails validation becomes an unchecked exception, so construction
            // fails instead of leaving mDevice null.
            throw new IllegalStateException("the media server description is invalid", e);
        }
    }

    public LocalDevice getDevice() {
        return mDevice;
    }
}
