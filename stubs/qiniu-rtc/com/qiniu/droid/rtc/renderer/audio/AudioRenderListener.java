// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): audio route changes.
package com.qiniu.droid.rtc.renderer.audio;

import com.qiniu.droid.rtc.model.QNAudioDevice;

public interface AudioRenderListener {
    void onAudioDeviceChanged(QNAudioDevice newAudioDevice);
}
