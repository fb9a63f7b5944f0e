// Stand-in for WebRTC's org.webrtc.GlTextureFrameBuffer: keeps a size; no GL texture is made.
package org.webrtc;

public class GlTextureFrameBuffer {
    private final int pixelFormat;
    private int width;
    private int height;

    public GlTextureFrameBuffer(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Always 0; WebRTC returns the texture setSize allocates.
     */
    public int getTextureId() {
        return 0;
    }

    public void release() {
        width = 0;
        height = 0;
    }
}
