/*
 * Stand-in for a TV's media renderer (a device, not rebuilt here): a plain UPnP MediaRenderer
 * whose AVTransport keeps the URI and metadata it is given and its transport state and position
 * and sends each change of state to its subscribers, and whose RenderingControl keeps its volume
 * and mute. Tests and tries publish it on a UPnP stack of their own, on loopback.
 */
package stubs;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.internal.compat.java.beans.PropertyChangeListener;
import org.teleal.cling.internal.compat.java.beans.PropertyChangeSupport;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.gena.LocalGENASubscription;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.model.types.UnsignedIntegerTwoBytes;
import org.teleal.cling.support.avtransport.AVTransportException;
import org.teleal.cling.support.avtransport.AbstractAVTransportService;
import org.teleal.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.teleal.cling.support.avtransport.lastchange.AVTransportVariable;
import org.teleal.cling.support.connectionmanager.ConnectionManagerService;
import org.teleal.cling.support.lastchange.LastChangeAwareServiceManager;
import org.teleal.cling.support.model.Channel;
import org.teleal.cling.support.model.DeviceCapabilities;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.StorageMedium;
import org.teleal.cling.support.model.TransportAction;
import org.teleal.cling.support.model.TransportInfo;
import org.teleal.cling.support.model.TransportSettings;
import org.teleal.cling.support.model.TransportState;
import org.teleal.cling.support.renderingcontrol.AbstractAudioRenderingControl;

public class Renderer {
    private static final long DURATION_SECONDS = 300;

    /** What the renderer holds; every field is read and written by its services' threads. */
    public static class State {
        public volatile String uri;
        public volatile String metadata;
        public volatile TransportState transport = TransportState.NO_MEDIA_PRESENT;
        public volatile long positionSeconds;
        public volatile int volume = 50;
        public volatile boolean mute;
    }

    public static final State STATE = new State();

    /** How many control points are subscribed to the AVTransport's events. */
    public static final AtomicInteger SUBSCRIBERS = new AtomicInteger();

    public static class Transport extends AbstractAVTransportService {
        public Transport() {
            super(new PropertyChangeSupport(Renderer.class) {
                public void addPropertyChangeListener(PropertyChangeListener listener) {
                    super.addPropertyChangeListener(listener);
                    SUBSCRIBERS.addAndGet(listener instanceof LocalGENASubscription ? 1 : 0);
                }

                public void removePropertyChangeListener(PropertyChangeListener listener) {
                    super.removePropertyChangeListener(listener);
                    SUBSCRIBERS.addAndGet(listener instanceof LocalGENASubscription ? -1 : 0);
                }
            });
        }

        /** Sends the new transport state to the subscribers. */
        private void changed(UnsignedIntegerFourBytes id) {
            getLastChange().setEventedValue(id, new AVTransportVariable.TransportState(STATE.transport));
            getLastChange().fire(getPropertyChangeSupport());
        }

        public void setAVTransportURI(UnsignedIntegerFourBytes id, String uri, String metadata) {
            STATE.uri = uri;
            STATE.metadata = metadata;
            STATE.transport = TransportState.STOPPED;
            STATE.positionSeconds = 0;
            changed(id);
        }

        /**
         * The next URI is dropped here, while the UPnP AVTransport service keeps it and plays it
         * once the current media ends.
         */
        public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String uri, String metadata) {
        }

        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) {
            return new MediaInfo(STATE.uri, STATE.metadata);
        }

        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) {
            return new TransportInfo(STATE.transport);
        }

        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) {
            // The duration is always 300 seconds, whatever the media. The position never advances
            // with playing time; only seek, stop and a new URI change it. A real renderer's
            // AVTransport reports the media's own length and a position that moves while it plays.
            return new PositionInfo(1, ModelUtil.toTimeString(DURATION_SECONDS), STATE.metadata, STATE.uri,
                    ModelUtil.toTimeString(STATE.positionSeconds), ModelUtil.toTimeString(STATE.positionSeconds),
                    Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) {
            return new DeviceCapabilities(new StorageMedium[] {StorageMedium.NETWORK});
        }

        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) {
            return new TransportSettings();
        }

        public void stop(UnsignedIntegerFourBytes id) {
            STATE.transport = TransportState.STOPPED;
            STATE.positionSeconds = 0;
            changed(id);
        }

        public void play(UnsignedIntegerFourBytes id, String speed) throws AVTransportException {
            if (STATE.uri == null) {
                throw new AVTransportException(701, "no media to play");
            }
            STATE.transport = TransportState.PLAYING;
            changed(id);
        }

        public void pause(UnsignedIntegerFourBytes id) {
            STATE.transport = TransportState.PAUSED_PLAYBACK;
            changed(id);
        }

        public void record(UnsignedIntegerFourBytes id) {
        }

        /**
         * The unit is ignored, and the target is always read as a time string. The UPnP
         * AVTransport service reads the target by its unit, for example as a track number for
         * TRACK_NR.
         */
        public void seek(UnsignedIntegerFourBytes id, String unit, String target) {
            STATE.positionSeconds = ModelUtil.fromTimeString(target);
        }

        /**
         * Next and previous do nothing here, while in the UPnP AVTransport service they step
         * between tracks.
         */
        public void next(UnsignedIntegerFourBytes id) {
        }

        public void previous(UnsignedIntegerFourBytes id) {
        }

        public void setPlayMode(UnsignedIntegerFourBytes id, String mode) {
        }

        public void setRecordQualityMode(UnsignedIntegerFourBytes id, String mode) {
        }

        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) {
            return new TransportAction[] {TransportAction.Play, TransportAction.Stop, TransportAction.Pause, TransportAction.Seek};
        }

        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[] {new UnsignedIntegerFourBytes(0)};
        }
    }

    public static class Rendering extends AbstractAudioRenderingControl {
        public boolean getMute(UnsignedIntegerFourBytes id, String channel) {
            return STATE.mute;
        }

        public void setMute(UnsignedIntegerFourBytes id, String channel, boolean mute) {
            STATE.mute = mute;
        }

        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) {
            return new UnsignedIntegerTwoBytes(STATE.volume);
        }

        public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes volume) {
            STATE.volume = volume.getValue().intValue();
        }

        protected Channel[] getCurrentChannels() {
            return new Channel[] {Channel.Master};
        }

        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[] {new UnsignedIntegerFourBytes(0)};
        }
    }

    /** A MediaRenderer device with these services, named as given; its state starts empty. */
    @SuppressWarnings("unchecked")
    public static LocalDevice device(String name) throws Exception {
        STATE.uri = null;
        STATE.metadata = null;
        STATE.transport = TransportState.NO_MEDIA_PRESENT;
        STATE.positionSeconds = 0;
        STATE.volume = 50;
        STATE.mute = false;
        SUBSCRIBERS.set(0);
        AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
        LocalService<Transport> transport = binder.read(Transport.class);
        transport.setManager(new LastChangeAwareServiceManager<Transport>(transport, Transport.class, new AVTransportLastChangeParser()));
        LocalService<Rendering> rendering = binder.read(Rendering.class);
        rendering.setManager(new DefaultServiceManager<Rendering>(rendering, Rendering.class));
        LocalService<ConnectionManagerService> connection = binder.read(ConnectionManagerService.class);
        connection.setManager(new DefaultServiceManager<ConnectionManagerService>(connection, ConnectionManagerService.class));
        return new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(name.getBytes()))),
                new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails(name, new ManufacturerDetails("stand-in"), new ModelDetails("Renderer")),
                new LocalService[] {transport, rendering, connection});
    }
}
