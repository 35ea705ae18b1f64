/*
 * Follows the precise data connection state of one APN type and turns it into connection events.
 * Updates arrive from QnsTelephonyListener as messages on a Handler that runs on the given Looper.
 * onPreciseDataConnectionStateChanged compares each report against the last notified state and
 * transport in mState and mTransportType. Reports that do not change either are ignored. Every
 * change goes through notifyStatusChanged, which updates both fields and then posts the info to
 * the registrants. close() stops the incoming updates.
 */
package com.android.qns;

import android.annotation.IntDef;
import android.content.Context;
import android.net.LinkProperties;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RegistrantList;
import android.telephony.AccessNetworkConstants;
import android.telephony.PreciseDataConnectionState;
import android.telephony.TelephonyManager;
import android.telephony.data.ApnSetting;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Follows the data connection of one APN type on a slot and tells its registrants each change,
 * with AsyncResult(null, DataConnectionChangedInfo, null).
 */
public class DataConnectionStatusTracker {
    static final int STATE_INACTIVE = 0;
    static final int STATE_CONNECTING = 1;
    static final int STATE_CONNECTED = 2;
    static final int STATE_HANDOVER = 3;

    static final int EVENT_DATA_CONNECTION_DISCONNECTED = 0;
    static final int EVENT_DATA_CONNECTION_STARTED = 1;
    static final int EVENT_DATA_CONNECTION_CONNECTED = 2;
    static final int EVENT_DATA_CONNECTION_FAILED = 3;
    static final int EVENT_DATA_CONNECTION_HANDOVER_STARTED = 4;
    static final int EVENT_DATA_CONNECTION_HANDOVER_SUCCESS = 5;
    static final int EVENT_DATA_CONNECTION_HANDOVER_FAILED = 6;

    /**
     * This code belongs to the private Handler only, so it does not clash with the public EVENT_
     * constants that share its value.
     */
    private static final int EVENT_PRECISE_DATA_CONNECTION_STATE_CHANGED = 1;

    /** The state of the followed data connection; 2 and 3 count as connected. */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_INACTIVE, STATE_CONNECTING, STATE_CONNECTED, STATE_HANDOVER})
    public @interface DataConnectionState {}

    /** A change of the followed data connection. */
    record DataConnectionChangedInfo(
            int event, int state, int transportType, LinkProperties linkProperties) {}

    private final String TAG;
    private final QnsTelephonyListener mQnsTelephonyListener;
    private final int mApnType;
    private final Handler mHandler;
    private final RegistrantList mRegistrants = new RegistrantList();
    /**
     * Holds the last notified state and transport, and notifyStatusChanged is the only place that
     * changes them.
     */
    private int mState = STATE_INACTIVE;
    private int mTransportType = AccessNetworkConstants.TRANSPORT_TYPE_INVALID;

    DataConnectionStatusTracker(
            Context context,
            QnsTelephonyListener qnsTelephonyListener,
            Looper looper,
            int slotIndex,
            int apnType) {
        TAG = DataConnectionStatusTracker.class.getSimpleName()
                + "[" + ApnSetting.getApnTypeString(apnType) + "][" + slotIndex + "]";
        mQnsTelephonyListener = qnsTelephonyListener;
        mApnType = apnType;
        mHandler =
                new Handler(looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == EVENT_PRECISE_DATA_CONNECTION_STATE_CHANGED) {
                            onPreciseDataConnectionStateChanged(
                                    (PreciseDataConnectionState) ((AsyncResult) msg.obj).result);
                        }
                    }
                };
        mQnsTelephonyListener.registerPreciseDataConnectionStateChanged(
                apnType, mHandler, EVENT_PRECISE_DATA_CONNECTION_STATE_CHANGED, null, true);
    }

    /**
     * Works as a small state machine. CONNECTING counts only when starting from inactive.
     * CONNECTED either ends a connection setup or a handover, or marks a change of transport.
     * HANDOVER_IN_PROGRESS counts only while connected. DISCONNECTED ends everything else. A
     * repeated report leaves the state where it is.
     */
    private void onPreciseDataConnectionStateChanged(PreciseDataConnectionState state) {
        int transportType = state.getTransportType();
        switch (state.getState()) {
            case TelephonyManager.DATA_CONNECTING:
                if (mState == STATE_INACTIVE) {
                    notifyStatusChanged(EVENT_DATA_CONNECTION_STARTED, STATE_CONNECTING, transportType, state);
                }
                break;
            case TelephonyManager.DATA_CONNECTED:
                // The handover result is judged by its transport. For example, suppose the
                // connection was on WWAN (1) when the handover began, so mTransportType stayed 1.
                // CONNECTED on WLAN (2) then gives HANDOVER_SUCCESS with transport 2, while
                // CONNECTED on 1 gives HANDOVER_FAILED.
                if (mState == STATE_HANDOVER) {
                    notifyStatusChanged(transportType != mTransportType
                                    ? EVENT_DATA_CONNECTION_HANDOVER_SUCCESS
                                    : EVENT_DATA_CONNECTION_HANDOVER_FAILED,
                            STATE_CONNECTED, transportType, state);
                } else if (mState != STATE_CONNECTED) {
                    notifyStatusChanged(EVENT_DATA_CONNECTION_CONNECTED, STATE_CONNECTED, transportType, state);
                } else if (transportType != mTransportType) {
                    // The connection was already connected and its transport changed with no
                    // HANDOVER_IN_PROGRESS report before it, so this is still counted as a
                    // successful handover.
                    notifyStatusChanged(EVENT_DATA_CONNECTION_HANDOVER_SUCCESS,
                            STATE_CONNECTED, transportType, state);
                }
                break;
            case TelephonyManager.DATA_HANDOVER_IN_PROGRESS:
                if (mState == STATE_CONNECTED) {
                    // The transport from before the handover is kept, not the reported one, so
                    // that the CONNECTED case can later tell whether the transport actually
                    // changed.
                    notifyStatusChanged(EVENT_DATA_CONNECTION_HANDOVER_STARTED,
                            STATE_HANDOVER, mTransportType, state);
                }
                break;
            case TelephonyManager.DATA_DISCONNECTED:
                // A disconnect during connection setup counts as a failed setup. A disconnect from
                // connected or handover counts as a plain disconnect. In both cases the transport
                // goes back to invalid.
                if (mState == STATE_CONNECTING) {
                    notifyStatusChanged(EVENT_DATA_CONNECTION_FAILED, STATE_INACTIVE,
                            AccessNetworkConstants.TRANSPORT_TYPE_INVALID, state);
                } else if (mState != STATE_INACTIVE) {
                    notifyStatusChanged(EVENT_DATA_CONNECTION_DISCONNECTED, STATE_INACTIVE,
                            AccessNetworkConstants.TRANSPORT_TYPE_INVALID, state);
                }
                break;
            // Any other data state, such as suspended, leaves the state untouched and tells no
            // one.
            default:
                break;
        }
    }

    private void notifyStatusChanged(int event, int state, int transportType, PreciseDataConnectionState dc) {
        mState = state;
        mTransportType = transportType;
        DataConnectionChangedInfo info =
                new DataConnectionChangedInfo(event, state, transportType, dc.getLinkProperties());
        Log.d(TAG, "notify " + info);
        mRegistrants.notifyResult(info);
    }

    /** True while the data connection is connected, or in handover. */
    boolean isActiveState() {
        return mState == STATE_CONNECTED || mState == STATE_HANDOVER;
    }

    void registerDataConnectionStatusChanged(Handler h, int what) {
        mRegistrants.addUnique(h, what, null);
    }

    void unRegisterDataConnectionStatusChanged(Handler h) {
        mRegistrants.remove(h);
    }

    /**
     * After this call no more updates arrive. The registrants are kept, and the state stays at its
     * last value.
     */
    void close() {
        mQnsTelephonyListener.unregisterPreciseDataConnectionStateChanged(mApnType, mHandler);
    }

    static String stateToString(int state) {
        switch (state) {
            case STATE_INACTIVE:
                return "STATE_INACTIVE";
            case STATE_CONNECTING:
                return "STATE_CONNECTING";
            case STATE_CONNECTED:
                return "STATE_CONNECTED";
            case STATE_HANDOVER:
                return "STATE_HANDOVER";
            default:
                // Values outside the four states are shown with their number, for example
                // UNKNOWN(7).
                return "UNKNOWN(" + state + ")";
        }
    }
}
