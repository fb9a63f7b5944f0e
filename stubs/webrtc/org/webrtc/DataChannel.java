// Stand-in for WebRTC's org.webrtc.DataChannel: never opened by the stand-in engine.
package org.webrtc;

public class DataChannel {
}
