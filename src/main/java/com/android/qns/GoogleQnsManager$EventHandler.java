package com.android.qns;

import android.os.AsyncResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PreciseCallState;
import android.util.Log;

import com.google.android.gril.ImsCallInfo;
import com.google.android.gril.ImsCallModification;
import com.google.android.gril.ImsCallRing;
import com.google.android.gril.MarginalCoverageInfo;
import com.google.android.gril.RadioLinkConditionInfo;
import com.google.android.gril.RegistrationStatus;

/**
 * Message codes 18, 19 and 20 must match registerEventForEmcPdn. Code 100 must match the delayed
 * message sent by the broadcast receiver.
 */
final class GoogleQnsManager$EventHandler extends Handler {
    final GoogleQnsManager manager;

    GoogleQnsManager$EventHandler(GoogleQnsManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        AsyncResult ar;
        switch (msg.what) {
            case 1: // Last call fail cause
                manager.mEmcInfo.setLastCallFailCause(msg.arg1);
                // Passing true lets the result be reported even with force reconnection on. In
                // dual-transport mode, a cause of 3002 then selects WLAN.
                manager.evaluateEmcAccessNetwork(true);
                break;

            // Fires 125 s after a positive try status unless a negative status removes it first.
            case 100: // WFC connection attempt timed out
                manager.mEventProvider.notifyTryWfcConnectionState(false);
                break;

            case 18: // Emergency data connection state changed
                ar = (AsyncResult) msg.obj;
                DataConnectionStatusTracker.DataConnectionChangedInfo dataConnectionChangedInfo =
                        (DataConnectionStatusTracker.DataConnectionChangedInfo) ar.result;
                manager.mEmcInfo.setDataConnState(dataConnectionChangedInfo);
                manager.evaluateEmcAccessNetwork();
                break;

            case 19: // ECBM entered
                manager.mEmcInfo.setEcbm(true);
                manager.evaluateEmcAccessNetwork();
                break;

            case 20: // ECBM exited
                manager.mEmcInfo.setEcbm(false);
                manager.evaluateEmcAccessNetwork();
                break;

            case 2:
                ImsCallInfo callInfo = (ImsCallInfo) msg.obj;
                Log.d(manager.TAG, "EVENT_UNSOL_IMS_CALL_INFO");

                int callState = callInfo.callState;
                int qnsCallType = manager.convertCallTypeToQnsCallType(callInfo.callType);
                int preciseCallState = manager.convertCallStateToPreciseCallState(callState);

                // Idle call types are not forwarded. An unknown modem state is forwarded as
                // NOT_VALID.
                if (qnsCallType != QnsConstants.CALL_TYPE_IDLE) {
                    manager.mEventProvider.notifyCallInfo(
                            callInfo.callId, qnsCallType, preciseCallState);
                }
                // Call info can only set ECBM, never clear it. Leaving ECBM comes only from event
                // 20.
                if (qnsCallType == QnsConstants.CALL_TYPE_EMERGENCY && callInfo.ecbm) {
                    manager.mEmcInfo.setEcbm(callInfo.ecbm);
                    manager.evaluateEmcAccessNetwork();
                }
                break;

            case 5:
                ImsCallRing callRing = (ImsCallRing) msg.obj;
                Log.d(
                        manager.TAG,
                        "EVENT_UNSOL_IMS_CALL_RING, mtCallReleaseCause = "
                                + callRing.mtCallReleaseCause);

                // A ring with a non-zero release cause is dropped without notification.
                if (callRing.mtCallReleaseCause != 0) {
                    return;
                }

                qnsCallType = manager.convertCallTypeToQnsCallType(callRing.callType);
                if (qnsCallType != QnsConstants.CALL_TYPE_IDLE) {
                    manager.mEventProvider.notifyCallInfo(
                            callRing.callId,
                            qnsCallType,
                            PreciseCallState.PRECISE_CALL_STATE_INCOMING);
                }
                break;

            case 8:
                RegistrationStatus registrationStatus = (RegistrationStatus) msg.obj;
                manager.handleRegistrationStatus(registrationStatus);
                break;

            case 7:
                RadioLinkConditionInfo radioLinkConditionInfo =
                        (RadioLinkConditionInfo) msg.obj;
                manager.handleRadioLinkConditionInfo(radioLinkConditionInfo);
                break;

            case 6:
                MarginalCoverageInfo marginalCoverageInfo = (MarginalCoverageInfo) msg.obj;
                manager.mEventProvider.notifyMarginalCoverageInfo(
                        marginalCoverageInfo.inMarginalCoverage,
                        marginalCoverageInfo.marginalCoverageTriggerEvent);
                break;

            // Every modification is reported as ACTIVE, as video when isVtCall is set and
            // otherwise as voice. The call type is not checked, so an emergency call is reported
            // here as voice or video.
            case 4:
                ImsCallModification callModification = (ImsCallModification) msg.obj;
                Log.d(manager.TAG, "EVENT_UNSOL_IMS_CALL_MODIFICATION");
                int qnsType = QnsConstants.CALL_TYPE_VOICE;
                int qnsState = PreciseCallState.PRECISE_CALL_STATE_ACTIVE;

                if (callModification.isVtCall) {
                    qnsType = QnsConstants.CALL_TYPE_VIDEO;
                }
                manager.mEventProvider.notifyCallInfo(callModification.callId, qnsType, qnsState);
                break;
            default:
                Log.d(manager.TAG, "Unhandled event = " + msg.what);
                break;
        }
    }
}
