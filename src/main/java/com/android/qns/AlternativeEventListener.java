/*
 * Passes modem-side events on to the Handlers registered for each event code. Each on* method
 * wraps its values in one of the records here, or boxes them, and hands them to notifyEvent.
 * notifyEvent looks up the RegistrantList kept for that event code and posts the result to every
 * Handler in it. Registration and lookup share the instance lock, while the posting itself happens
 * outside it. The IMS registration status takes one more step: after the registrants, it is also
 * passed to the ImsStatusListener given at construction.
 */
package com.android.qns;

import android.os.Handler;
import android.os.RegistrantList;
import android.telephony.PreciseDataConnectionState;
import android.telephony.data.ApnSetting;
import android.util.SparseArray;

/**
 * Takes the events that the slot's AlternativeEventProvider hands on and passes each kind to the
 * Handlers registered for it, as AsyncResult(null, value, null). The modem's IMS registration
 * status also goes to the slot's ImsStatusListener.
 */
class AlternativeEventListener {
    /** Result: CallInfo. */
    static final int EVENT_CALL_INFO_CHANGED = 1;
    /** Result: RegistrationStatus. */
    static final int EVENT_IMS_REGISTRATION_STATUS_CHANGED = 2;
    /** Result: RadioLinkConditionInfo. */
    static final int EVENT_RADIO_LINK_CONDITION_CHANGED = 3;
    /** Result: MarginalCoverageInfo. */
    static final int EVENT_MARGINAL_COVERAGE_CHANGED = 4;
    /** Result: the Integer transport type. */
    static final int EVENT_EMERGENCY_PREFERRED_TRANSPORT_TYPE_CHANGED = 5;
    /** Result: the Boolean trying state. */
    static final int EVENT_TRY_WFC_CONNECTION_STATE_CHANGED = 6;

    private final ImsStatusListener mImsStatusListener;
    /**
     * Holds one RegistrantList per event code. Each list is created on the first registration for
     * its code and stays in the map even after its last Handler unregisters.
     */
    private final SparseArray<RegistrantList> mRegistrants = new SparseArray<>();

    record CallInfo(int callId, int callType, int callState) {}

    record MarginalCoverageInfo(boolean inMarginalCoverage, int triggerEvent) {}

    /** A flag false means that part was not reported and its values are not to be read. */
    record RadioLinkConditionInfo(
            boolean hasRadioLinkDegradation,
            boolean isDegraded,
            int degradationEvent,
            boolean hasBlerInd,
            int uplinkBlerStatus,
            int downlinkBlerStatus) {}

    /** regState 1 registration failed, 2 registered, 3 registering. */
    record RegistrationStatus(
            int regState, int causeCode, String selectedPcscfAddress, String[] pcscfAddressList) {}

    /** The cellular validation status of an APN type. */
    static class NetworkValidationStatus {
        private final int mApnType;
        /**
         * Unlike the APN type, this can be changed after construction through setValidationStatus.
         */
        private int mValidationStatus;

        NetworkValidationStatus(int apnType, int validationStatus) {
            mApnType = apnType;
            mValidationStatus = validationStatus;
        }

        int getApnType() {
            return mApnType;
        }

        int getValidationStatus() {
            return mValidationStatus;
        }

        void setValidationStatus(int validationStatus) {
            mValidationStatus = validationStatus;
        }

        @Override
        public String toString() {
            return "NetworkValidationStatus{apnType="
                    + ApnSetting.getApnTypeString(mApnType)
                    + ", validationStatus="
                    + PreciseDataConnectionState.networkValidationStatusToString(
                            mValidationStatus)
                    + "}";
        }
    }

    AlternativeEventListener(ImsStatusListener imsStatusListener) {
        mImsStatusListener = imsStatusListener;
    }

    /**
     * addUnique keeps a single entry per Handler, so registering the same Handler again for an
     * event does not make it receive that event twice.
     */
    synchronized void registerForEvent(int event, Handler h, int what) {
        RegistrantList registrants = mRegistrants.get(event);
        if (registrants == null) {
            registrants = new RegistrantList();
            mRegistrants.put(event, registrants);
        }
        registrants.addUnique(h, what, null);
    }

    /**
     * Does nothing for an event code that was never registered or a Handler that is not in its
     * list.
     */
    synchronized void unregisterForEvent(int event, Handler h) {
        RegistrantList registrants = mRegistrants.get(event);
        if (registrants != null) {
            registrants.remove(h);
        }
    }

    /**
     * The lock covers only the SparseArray lookup. An event code that nobody has registered for is
     * dropped without any notice.
     */
    private void notifyEvent(int event, Object result) {
        RegistrantList registrants;
        synchronized (this) {
            registrants = mRegistrants.get(event);
        }
        if (registrants != null) {
            registrants.notifyResult(result);
        }
    }

    void onCallInfoChanged(int callId, int callType, int callState) {
        notifyEvent(EVENT_CALL_INFO_CHANGED, new CallInfo(callId, callType, callState));
    }

    void onImsRegistrationStatusChanged(RegistrationStatus status) {
        notifyEvent(EVENT_IMS_REGISTRATION_STATUS_CHANGED, status);
        // Registrants of this listener are told first. The ImsStatusListener then turns the same
        // status into its own registration event.
        mImsStatusListener.onModemRegistrationStatus(status);
    }

    void onRadioLinkConditionChanged(RadioLinkConditionInfo info) {
        notifyEvent(EVENT_RADIO_LINK_CONDITION_CHANGED, info);
    }

    void onMarginalCoverageChanged(boolean inMarginalCoverage, int triggerEvent) {
        notifyEvent(EVENT_MARGINAL_COVERAGE_CHANGED,
                new MarginalCoverageInfo(inMarginalCoverage, triggerEvent));
    }

    void onEmergencyPreferredTransportTypeChanged(int transportType) {
        // The int is boxed to an Integer, which is the result type documented for this event.
        notifyEvent(EVENT_EMERGENCY_PREFERRED_TRANSPORT_TYPE_CHANGED, transportType);
    }

    void onTryWfcConnectionStateChanged(boolean isTrying) {
        notifyEvent(EVENT_TRY_WFC_CONNECTION_STATE_CHANGED, isTrying);
    }
}
