/*
 * Holds the call-type numbers, a source-only annotation that limits an int to the three Wi-Fi
 * calling mode preferences, and a helper that turns a precise call state into a name for logs.
 */
package com.android.qns;

import android.annotation.IntDef;
import android.telephony.PreciseCallState;
import android.telephony.ims.ImsMmTelManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Constants shared by the QNS classes. */
public class QnsConstants {
    /** 0 means no ongoing call, as ImsRecoveryManager reads it. */
    static final int CALL_TYPE_IDLE = 0;
    static final int CALL_TYPE_VOICE = 1;
    static final int CALL_TYPE_VIDEO = 2;
    static final int CALL_TYPE_EMERGENCY = 3;

    /** The Wi-Fi calling mode preference of a subscription. */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
        // The SOURCE retention means only tools such as lint check these values, and nothing of
        // the annotation remains at run time, so any int can still be passed.
        ImsMmTelManager.WIFI_MODE_WIFI_ONLY,
        ImsMmTelManager.WIFI_MODE_CELLULAR_PREFERRED,
        ImsMmTelManager.WIFI_MODE_WIFI_PREFERRED
    })
    public @interface WfcModePreference {}

    /**
     * Maps a PreciseCallState value to a log name. Any value outside the nine listed states comes
     * back with its number, so 42 gives NOT_VALID(42) and no exception is thrown.
     */
    static String preciseCallStateToString(int state) {
        switch (state) {
            case PreciseCallState.PRECISE_CALL_STATE_IDLE:
                return "IDLE";
            case PreciseCallState.PRECISE_CALL_STATE_ACTIVE:
                return "ACTIVE";
            case PreciseCallState.PRECISE_CALL_STATE_HOLDING:
                return "HOLDING";
            case PreciseCallState.PRECISE_CALL_STATE_DIALING:
                return "DIALING";
            case PreciseCallState.PRECISE_CALL_STATE_ALERTING:
                return "ALERTING";
            case PreciseCallState.PRECISE_CALL_STATE_INCOMING:
                return "INCOMING";
            case PreciseCallState.PRECISE_CALL_STATE_WAITING:
                return "WAITING";
            case PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED:
                return "DISCONNECTED";
            case PreciseCallState.PRECISE_CALL_STATE_DISCONNECTING:
                return "DISCONNECTING";
            default:
                return "NOT_VALID(" + state + ")";
        }
    }
}
