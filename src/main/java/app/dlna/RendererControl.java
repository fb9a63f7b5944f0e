/*
 * Declares the operations for controlling a UPnP media renderer: most methods act on a given
 * RenderDevice to query or change playback, volume and mute state, while addListener and
 * removeListener manage DlnaCallback listeners and close ends use. The nested ActionNames and
 * ServiceTypes interfaces hold the UPnP action names and service URNs as shared string constants.
 */
package app.dlna;

import upnp.RenderDevice;
import callback.DlnaCallback;

import java.util.HashMap;

public interface RendererControl {
    void addListener(DlnaCallback l);

    void close();

    int getDuration(RenderDevice d);

    int getMaxVolume(RenderDevice d);

    String getMediaInfo(RenderDevice d);

    String getMediaUri(RenderDevice d);

    String getMute(RenderDevice d);

    /**
     * Returns position details as a map from string keys to long values, unlike getPosition, which
     * returns a single int.
     */
    HashMap<String, Long> getPositionInfo(RenderDevice d);

    int getPosition(RenderDevice d);

    String getTransportState(RenderDevice d);

    int getVolume(RenderDevice d);

    boolean isMuted(RenderDevice d);

    boolean pause(RenderDevice d);

    boolean play(RenderDevice d);

    void removeListener(DlnaCallback l);

    boolean seek(RenderDevice d, String unit, String target);

    boolean setMediaUri(RenderDevice d, String uri, String metaData);

    /**
     * Takes only a URI string, with no separate metadata argument as setMediaUri has.
     */
    boolean setNextMediaUri(RenderDevice d, String s);

    boolean setVolume(RenderDevice d, int v);

    boolean stop(RenderDevice d);

    public interface ActionNames {
        String GET_MEDIA_INFO = "GetMediaInfo";
        String GET_POSITION_INFO = "GetPositionInfo";
        String GET_TRANSPORT_INFO = "GetTransportInfo";
        String GET_VOLUME_DB_RANGE = "GetVolumeDBRange";
        String PAUSE = "Pause";
        String PLAY = "Play";
        String SEEK = "Seek";
        String SET_AV_TRANSPORT_URI = "SetAVTransportURI";
        String STOP = "Stop";

        String GET_MUTE = "GetMute";
        String SET_MUTE = "SetMute";
        String GET_VOLUME = "GetVolume";
        String SET_VOLUME = "SetVolume";
    }

    public interface ServiceTypes {
        /**
         * The trailing 1 in each URN is the service version.
         */
        String AV_TRANSPORT_URN = "urn:schemas-upnp-org:service:AVTransport:1";
        String RENDERING_CONTROL_URN = "urn:schemas-upnp-org:service:RenderingControl:1";
    }
}
