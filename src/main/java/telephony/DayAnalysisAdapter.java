package telephony;

/**
 * Hears one signal strength reading from SignalStrengthListener.
 */
public interface DayAnalysisAdapter {
    /** The GSM signal strength (0-31, 99 unknown). */
    void onSignalStrength(int strength);
}
