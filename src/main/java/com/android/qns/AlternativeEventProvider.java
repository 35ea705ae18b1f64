package com.android.qns;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Hands the events of another source than the platform (the modem) to the slot's
 * AlternativeEventListener, and takes the listener's cellular network validation requests.
 */
abstract class AlternativeEventProvider {
    private final AlternativeEventListener mListener;

    /** The listener is the slot's own, so slotId needs no check here. */
    AlternativeEventProvider(AlternativeEventListener listener, int slotId) {
        mListener = listener;
    }

    public void notifyCallInfo(int callId, int callType, int callState) {
        mListener.onCallInfoChanged(callId, callType, callState);
    }

    public void notifyImsRegistrationStatus(AlternativeEventListener.RegistrationStatus status) {
        mListener.onImsRegistrationStatusChanged(status);
    }

    public void notifyRadioLinkConditionInfo(AlternativeEventListener.RadioLinkConditionInfo info) {
        mListener.onRadioLinkConditionChanged(info);
    }

    public void notifyMarginalCoverageInfo(boolean inMarginalCoverage, int triggerEvent) {
        mListener.onMarginalCoverageChanged(inMarginalCoverage, triggerEvent);
    }

    public void notifyEmergencyPreferredTransportType(int transportType) {
        mListener.onEmergencyPreferredTransportTypeChanged(transportType);
    }

    public void notifyTryWfcConnectionState(boolean isTrying) {
        mListener.onTryWfcConnectionStateChanged(isTrying);
    }

    /** Returns 0 when a validation started, -1 when none could. */
    public abstract int requestNetworkValidation(int apnType);

    public abstract void registerCellularNetworkValidationStatusChanged(
            int apnType, Executor executor, Consumer<Integer> statusListener);

    public abstract void unregisterCellularNetworkValidationStatusChanged(int apnType);

    public abstract void setEmergencyPreciseCallState(int callState);
}
