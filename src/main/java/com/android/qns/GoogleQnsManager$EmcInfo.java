package com.android.qns;

import android.telephony.AccessNetworkConstants;
import android.util.Log;

import com.google.android.gril.LastCallFailCause;

class GoogleQnsManager$EmcInfo {
    private int mLastCallFailCause;
    private int mCallState;
    private int mDataConnState;
    private boolean mEcbm;
    private boolean mDataConnectedToDisconnected;
    private boolean mReconnectionInProgress;
    private int mTransportType;
    final GoogleQnsManager manager;

    GoogleQnsManager$EmcInfo(GoogleQnsManager manager) {
        this.manager = manager;
        mLastCallFailCause = 0;
        mCallState = 7;
        mDataConnState = 0;
        mEcbm = false;
        mDataConnectedToDisconnected = false;
        mReconnectionInProgress = false;
        mTransportType = AccessNetworkConstants.TRANSPORT_TYPE_INVALID;
    }

    public void setLastCallFailCause(int lastCallFailCause) {
        Log.d(
                manager.TAG,
                "EmcInfo: setLastCallFailCause = "
                        + LastCallFailCause.lastCallFailCauseToString(lastCallFailCause));
        mLastCallFailCause = lastCallFailCause;
        checkAndSetReconnectionInProgress(true);
    }

    public int getLastCallFailCause() {
        return mLastCallFailCause;
    }

    public void resetState() {
        Log.d(manager.TAG, "EmcInfo: Reset state");
        mLastCallFailCause = 0;
        mDataConnectedToDisconnected = false;
        mReconnectionInProgress = false;
    }

    public void setCallState(int callState) {
        Log.d(manager.TAG, "EmcInfo: setCallState = " + callState);
        mCallState = callState;
    }

    public int getCallState() {
        return mCallState;
    }

    private void checkAndSetReconnectionInProgress(boolean isFromCallFailure) {
        int lastCallFailCauseTranportType =
                mLastCallFailCause == 3002
                        ? AccessNetworkConstants.TRANSPORT_TYPE_WLAN
                        : AccessNetworkConstants.TRANSPORT_TYPE_WWAN;
        if (isFromCallFailure) {
            if (mLastCallFailCause != 0
                    && mTransportType != AccessNetworkConstants.TRANSPORT_TYPE_INVALID
                    && mTransportType != lastCallFailCauseTranportType) {
                mReconnectionInProgress = true;
            }
        } else {
            if (mReconnectionInProgress
                    && mDataConnState == 2
                    && mTransportType == lastCallFailCauseTranportType) {
                mReconnectionInProgress = false;
            }
        }
    }

    public boolean isReconnectionInProgress() {
        return mReconnectionInProgress;
    }

    public void setDataConnState(DataConnectionStatusTracker.DataConnectionChangedInfo dataConnInfo) {
        Log.d(manager.TAG, "EmcInfo: setDataConnState = " + dataConnInfo);
        // Remember when a connection in state 2 or 3 drops to state 0
        if ((mDataConnState == 2
                        || mDataConnState == 3)
                && dataConnInfo.state() == 0) {
            mDataConnectedToDisconnected = true;
        } else if (mDataConnectedToDisconnected
                && dataConnInfo.state() == 2) {
            mDataConnectedToDisconnected = false;
        }
        mDataConnState = dataConnInfo.state();
        mTransportType = dataConnInfo.transportType();

        checkAndSetReconnectionInProgress(false);
    }

    public boolean isDataConnectedToDisconnected() {
        return mDataConnectedToDisconnected;
    }

    public void setEcbm(boolean ecbm) {
        Log.d(manager.TAG, "EmcInfo: setEcbm = " + ecbm);
        mEcbm = ecbm;
    }

    public boolean isInEcbm() {
        return mEcbm;
    }

    @Override
    public String toString() {
        return "EmcInfo { Current data connection state = "
                + DataConnectionStatusTracker.stateToString(mDataConnState)
                + ", Current data transport type = "
                + AccessNetworkConstants.transportTypeToString(mTransportType)
                + ", Data connected to disconnected = "
                + mDataConnectedToDisconnected
                + ", Last call fail cause = "
                + LastCallFailCause.lastCallFailCauseToString(mLastCallFailCause)
                + ", Reconnection in progress = "
                + mReconnectionInProgress
                + ", PS call state = "
                + QnsConstants.preciseCallStateToString(mCallState)
                + ", Ecbm = "
                + mEcbm
                + " }";
    }
}
