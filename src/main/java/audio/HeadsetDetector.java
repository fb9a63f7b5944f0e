package audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;

/**
 * Whether a Bluetooth headset can take over the microphone: the phone offers SCO audio outside
 * calls and a headset is connected.
 */
public class HeadsetDetector {

    public boolean hasBluetoothScoDevice(AudioManager audioManager) {
        return audioManager != null && audioManager.isBluetoothScoAvailableOffCall();
    }

    public boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            return adapter != null && adapter.isEnabled()
                    && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
        } catch (SecurityException e) {
            // no Bluetooth permission: no headset is used
            return false;
        }
    }
}
