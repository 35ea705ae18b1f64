/*
 * Turns IMS registration changes into ImsRegistrationChangedEv events and posts them to its
 * registrants. There are two sources. The first is a RegistrationCallback registered at
 * construction with the ImsMmTelManager of the slot's subscription. The second is the modem status
 * passed in through onModemRegistrationStatus. Both sources go through notifyStatusChanged, which
 * neither filters nor de-duplicates events. If the slot has no valid subscription, or the callback
 * registration throws, only the modem path is left. close() unregisters the callback if one was
 * registered.
 */
package com.android.qns;

import android.content.Context;
import android.os.Handler;
import android.os.RegistrantList;
import android.telephony.AccessNetworkConstants;
import android.telephony.SubscriptionManager;
import android.telephony.ims.ImsException;
import android.telephony.ims.ImsMmTelManager;
import android.telephony.ims.ImsReasonInfo;
import android.telephony.ims.ImsRegistrationAttributes;
import android.telephony.ims.RegistrationManager;
import android.telephony.ims.stub.ImsRegistrationImplBase;
import android.util.Log;

/**
 * Tells its registrants the IMS registration changes of the slot, as AsyncResult(null,
 * ImsRegistrationChangedEv, null). They come from the host's IMS registration callback and from
 * the modem's registration status that AlternativeEventListener hands on.
 */
class ImsStatusListener {
    static final int EVENT_UNREGISTERED = 0;
    static final int EVENT_REGISTRATION_FAILED = 1;
    static final int EVENT_REGISTERED = 2;
    static final int EVENT_REGISTERING = 3;

    /** An IMS registration change; suggestedAction 3 asks to block the WLAN RAT. */
    record ImsRegistrationChangedEv(
            int event,
            int transportType,
            int suggestedAction,
            ImsReasonInfo reason,
            String pcscfAddress) {}

    private final String TAG;
    private final RegistrantList mRegistrants = new RegistrantList();
    /**
     * Stays null when there was no valid subscription or the registration failed. close() relies
     * on that to know whether there is anything to unregister.
     */
    private ImsMmTelManager mImsMmTelManager;

    final RegistrationManager.RegistrationCallback mImsRegistrationCallback =
            new RegistrationManager.RegistrationCallback() {
                @Override
                public void onRegistered(ImsRegistrationAttributes attributes) {
                    // Registered and registering carry no reason and no suggested action, which is
                    // given as 0.
                    notifyStatusChanged(EVENT_REGISTERED, attributes.getTransportType(), 0, null, null);
                }

                @Override
                public void onRegistering(ImsRegistrationAttributes attributes) {
                    notifyStatusChanged(EVENT_REGISTERING, attributes.getTransportType(), 0, null, null);
                }

                @Override
                public void onUnregistered(ImsReasonInfo info) {
                    // This overload reports no radio tech, so the transport is given as invalid.
                    notifyStatusChanged(EVENT_UNREGISTERED, AccessNetworkConstants.TRANSPORT_TYPE_INVALID, 0,
                            info, null);
                }

                @Override
                public void onUnregistered(
                        ImsReasonInfo info, int suggestedAction, int imsRadioTech) {
                    // The radio tech is mapped to a transport. For example, IWLAN gives WLAN (2),
                    // while LTE falls into the default and gives WWAN (1).
                    notifyStatusChanged(EVENT_UNREGISTERED, radioTechToTransportType(imsRadioTech),
                            suggestedAction, info, null);
                }

                @Override
                public void onTechnologyChangeFailed(int transportType, ImsReasonInfo info) {
                    // The platform already reports a transport type here, so it is passed on
                    // unchanged.
                    notifyStatusChanged(EVENT_REGISTRATION_FAILED, transportType, 0, info, null);
                }
            };

    ImsStatusListener(Context context, int slotIndex) {
        TAG = ImsStatusListener.class.getSimpleName() + "[" + slotIndex + "]";
        // The subscription is read only once. If the slot's subscription changes later, this
        // instance does not follow it.
        int subId = QnsUtils.getSubId(context, slotIndex);
        if (SubscriptionManager.isValidSubscriptionId(subId)) {
            mImsMmTelManager = ImsMmTelManager.createForSubscriptionId(subId);
            try {
                // With Runnable::run as the executor, the callbacks run directly on the thread
                // that delivers them, before being posted on to the registrants.
                mImsMmTelManager.registerImsRegistrationCallback(
                        Runnable::run, mImsRegistrationCallback);
            } catch (ImsException e) {
                Log.d(TAG, "registerImsRegistrationCallback failed: " + e);
                // Cleared so that close() does not try to unregister a callback that was never
                // registered.
                mImsMmTelManager = null;
            }
        }
    }

    private static int radioTechToTransportType(int imsRadioTech) {
        switch (imsRadioTech) {
            case ImsRegistrationImplBase.REGISTRATION_TECH_NONE:
                return AccessNetworkConstants.TRANSPORT_TYPE_INVALID;
            case ImsRegistrationImplBase.REGISTRATION_TECH_IWLAN:
            case ImsRegistrationImplBase.REGISTRATION_TECH_CROSS_SIM:
                return AccessNetworkConstants.TRANSPORT_TYPE_WLAN;
            default:
                return AccessNetworkConstants.TRANSPORT_TYPE_WWAN;
        }
    }

    /**
     * The modem's registration status: its state 1 (failed), 2 (registered) or 3 (registering)
     * is the event, on no known transport.
     */
    void onModemRegistrationStatus(AlternativeEventListener.RegistrationStatus status) {
        // regState is used directly as the event: 1, 2 and 3 match EVENT_REGISTRATION_FAILED,
        // EVENT_REGISTERED and EVENT_REGISTERING. The cause code is wrapped in an ImsReasonInfo,
        // and only this path passes on a P-CSCF address.
        notifyStatusChanged(status.regState(), AccessNetworkConstants.TRANSPORT_TYPE_INVALID, 0,
                new ImsReasonInfo(status.causeCode(), 0, null), status.selectedPcscfAddress());
    }

    private void notifyStatusChanged(int event, int transportType, int suggestedAction, ImsReasonInfo reason,
            String pcscfAddress) {
        ImsRegistrationChangedEv ev =
                new ImsRegistrationChangedEv(
                        event, transportType, suggestedAction, reason, pcscfAddress);
        Log.d(TAG, "notify " + ev);
        mRegistrants.notifyResult(ev);
    }

    void registerImsRegistrationStatusChanged(Handler h, int what) {
        mRegistrants.addUnique(h, what, null);
    }

    void unregisterImsRegistrationStatusChanged(Handler h) {
        mRegistrants.remove(h);
    }

    void close() {
        if (mImsMmTelManager != null) {
            mImsMmTelManager.unregisterImsRegistrationCallback(mImsRegistrationCallback);
        }
    }
}
