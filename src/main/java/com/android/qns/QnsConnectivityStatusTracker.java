/*
 * Turns the IMS APN's precise data connection states into network validation status events.
 * Reports arrive from QnsTelephonyListener as messages on a Handler on the given Looper. Each
 * report becomes a status and transport pair. That pair is posted to the registrants only when its
 * status or transport differs from the last one posted. close() stops the incoming reports.
 */
package com.android.qns;

import android.os.AsyncResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RegistrantList;
import android.telephony.PreciseDataConnectionState;
import android.telephony.data.ApnSetting;

/**
 * Tells its registrants each change of the IMS data network's validation status, with the
 * transport it is on, as AsyncResult(null, NetworkValidationStatusInfo, null).
 */
class QnsConnectivityStatusTracker {
    private static final int EVENT_PRECISE_DATA_CONNECTION_STATE_CHANGED = 1;

    private final QnsTelephonyListener mQnsTelephonyListener;
    private final Handler mHandler;
    private final RegistrantList mRegistrants = new RegistrantList();
    /**
     * Null until the first report, so the first report is always passed on.
     */
    private NetworkValidationStatusInfo mLastInfo;

    /** The validation status of the IMS data network and its transport type. */
    static class NetworkValidationStatusInfo {
        private final int mStatus;
        private final int mTransportType;

        NetworkValidationStatusInfo(int status, int transportType) {
            mStatus = status;
            mTransportType = transportType;
        }

        int getStatus() {
            return mStatus;
        }

        int getTransportType() {
            return mTransportType;
        }
    }

    QnsConnectivityStatusTracker(QnsTelephonyListener qnsTelephonyListener, Looper looper) {
        mQnsTelephonyListener = qnsTelephonyListener;
        mHandler =
                new Handler(looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        // msg.what is not checked, because the constructor's registration is the
                        // only thing that sends to this Handler.
                        onPreciseDataConnectionStateChanged(
                                (PreciseDataConnectionState) ((AsyncResult) msg.obj).result);
                    }
                };
        mQnsTelephonyListener.registerPreciseDataConnectionStateChanged(
                ApnSetting.TYPE_IMS, mHandler, EVENT_PRECISE_DATA_CONNECTION_STATE_CHANGED, null,
                true);
    }

    private void onPreciseDataConnectionStateChanged(PreciseDataConnectionState state) {
        NetworkValidationStatusInfo info =
                new NetworkValidationStatusInfo(
                        state.getNetworkValidationStatus(), state.getTransportType());
        // For example, the same status reported twice on WWAN is posted once. The same status then
        // reported on WLAN is posted again, because the transport changed.
        if (mLastInfo == null
                || mLastInfo.getStatus() != info.getStatus()
                || mLastInfo.getTransportType() != info.getTransportType()) {
            mLastInfo = info;
            mRegistrants.notifyResult(info);
        }
    }

    void registerNetworkValidationStatusChanged(Handler h, int what) {
        mRegistrants.addUnique(h, what, null);
    }

    void unregisterNetworkValidationStatusChanged(Handler h) {
        mRegistrants.remove(h);
    }

    void close() {
        // The last posted info and the registrants are kept after close.
        mQnsTelephonyListener.unregisterPreciseDataConnectionStateChanged(
                ApnSetting.TYPE_IMS, mHandler);
    }
}
