// Stand-in for the casting SDK's cloud (IM) player (app.cast.AirPlayPlayer), which plays through the vendor's message server: that server is not rebuilt, so its commands do nothing.
package app.cast;

import cast.PlayerCallback;

public class AirPlayPlayer extends BaseZenlerenPlayer {
    @Override
    public void prepare() {
    }

    @Override
    public void seek(int progress) {
    }

    @Override
    public void setVolume(int volume) {
    }

    @Override
    public void mute() {
    }

    @Override
    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void start() {
    }

    @Override
    public void skip() {
    }
}
