/*
 * One-shot phone listener: on the first signal-strength update it passes the GSM signal strength
 * to the callback, then unregisters itself with LISTEN_NONE, so later updates never reach the
 * callback.
 */
package telephony;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public final class SignalStrengthListener extends PhoneStateListener {

    public final DayAnalysisAdapter callback;
    public final TelephonyManager telephonyManager;

    public SignalStrengthListener(DayAnalysisAdapter callback, TelephonyManager telephonyManager) {
        this.callback = callback;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        if (signalStrength != null) {
            callback.onSignalStrength(signalStrength.getGsmSignalStrength());
        }
        // Unregisters even when signalStrength is null, in which case the callback gets nothing.
        telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
    }
}
