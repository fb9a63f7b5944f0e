// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): music mixing; the stand-in mixes nothing.
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.QNAudioMixingManager;

public class AudioMixingManagerImpl implements QNAudioMixingManager {
    private boolean mixing;

    @Override
    public void stopAudioMixing() {
        mixing = false;
    }
}
