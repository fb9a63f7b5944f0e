// Stand-in for the Qiniu RTC SDK (QNDroidRTC, vendor jar, not served): built-in beauty levels (0..1).
package com.qiniu.droid.rtc;

public class QNBeautySetting {
    private float beautyLevel;
    private float whiten;
    private float redden;
    private boolean enabled = true;

    public QNBeautySetting(float beautyLevel, float whiten, float redden) {
        this.beautyLevel = beautyLevel;
        this.whiten = whiten;
        this.redden = redden;
    }

    public float getBeautyLevel() {
        return beautyLevel;
    }

    public float getWhiten() {
        return whiten;
    }

    public float getRedden() {
        return redden;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }
}
