/*
 * Watches IMS registration on one SIM slot and, when registration keeps failing while the IMS data
 * network runs over WLAN, escalates recovery. It sends detection and confirmation broadcasts, asks
 * RestrictManager for temporary or permanent WLAN blocks, and reports a metrics atom. Callbacks
 * from the IMS status listener, data connection tracker, connectivity tracker, restriction
 * manager, event dispatcher and QnsTimer arrive as messages on one Handler, and the public update
 * methods post runnables to that same handler, so the shared fields are changed on its looper
 * thread. A failure is detected from a registration event or a detection timer; P-CSCF retry
 * progress, validation status, transport availability, call state and a fail counter then pick the
 * action. close() must run at the end to cancel timers and listeners.
 */
package com.android.qns;

import android.content.Context;
import android.content.Intent;
import android.net.LinkProperties;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.AccessNetworkConstants;
import android.telephony.AccessNetworkConstants.AccessNetworkType;
import android.telephony.PreciseDataConnectionState;
import android.telephony.ims.ImsMmTelManager;
import android.telephony.ims.ImsReasonInfo;
import android.telephony.ims.RegistrationManager;
import android.util.Log;

import com.android.qns.AccessNetworkEvaluator.TransportTypeAvailabilityInfo;
import com.android.qns.DataConnectionStatusTracker.DataConnectionChangedInfo;
import com.android.qns.ImsStatusListener.ImsRegistrationChangedEv;
import com.android.qns.QnsConnectivityStatusTracker.NetworkValidationStatusInfo;
import com.android.qns.atoms.AtomsVendorQnsImsRecoveryInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Keeps all recovery state in plain mutable fields with no locking, and relies on the handler's
 * looper to order every change.
 */
public class ImsRecoveryManager {
    /**
     * Handler message codes. They share one switch in handleMessage with the QnsEventDispatcher
     * codes, so any new value must not equal one of those, or the switch will not compile.
     */
    static final int EVENT_IMS_REGISTRATION_STATE_CHANGED = 2001;
    static final int EVENT_DATA_CONNECTION_STATE_CHANGED = 2002;
    static final int EVENT_NETWORK_VALIDATION_STATUS_CHANGED = 2003;
    static final int EVENT_PERMANENT_RESTRICTION_RELEASED = 2004;
    static final int EVENT_PCSCF_RETRY_TIMER_EXPIRED = 2005;
    static final int EVENT_METRICS_TIMER_EXPIRED = 2006;
    static final int EVENT_WFC_REGISTRATION_FAIL_DETECTION_TIMER_EXPIRED = 2007;
    static final int EVENT_TEMPORARY_RESTRICTION_RELEASED = 2008;

    /**
     * Explicit receiver component for every broadcast this class sends; setting the class name
     * makes each intent target only this component.
     */
    static final String SCONE_PACKAGE_NAME = "com.google.android.apps.scone";
    static final String SCONE_CLASS_NAME =
            "com.google.android.apps.scone.connectivitymonitor.CMBroadCastReceiver";

    /**
     * Action sent as soon as a registration failure over WLAN is first suspected, carrying only
     * the subscription ID.
     */
    static final String ACTION_WFC_ISSUE_DETECTED_CONFIRMATION_IN_PROGRESS =
            "com.google.android.apps.scone.connectivitymonitor"
                    + ".action.WFC_ISSUE_DETECTED_CONFIRMATION_IN_PROGRESS";

    /**
     * Action sent once recovery confirms the failure; the issue type extra tells a temporary
     * outcome from a permanent one.
     */
    static final String ACTION_WFC_ISSUE_DETECTED_CONFIRMED =
            "com.google.android.apps.scone.connectivitymonitor"
                    + ".action.WFC_ISSUE_DETECTED_CONFIRMED";

    /**
     * Values for the "wfc_issue_type" extra: notifyWfcFailure sends the first and
     * notifyWfcPermanentFailure sends the second.
     */
    static final int WFC_FAILURE_NOTIFICATION = 1;
    static final int WFC_FAILURE_PERMANENT_FAILURE = 2;

    /**
     * P-CSCF addresses seen in REGISTERING events since the last reset; isAllPcscfRetryFailed
     * compares this set with mPcscfAddressSet.
     */
    private final Set<String> mFailedPcscfAddressSet = new HashSet<>();
    /**
     * P-CSCF addresses taken from the link properties of the WLAN IMS data network when it
     * connects.
     */
    private final Set<String> mPcscfAddressSet = new HashSet<>();
    private final String TAG;
    private final Context mContext;
    private final int mSlotIndex;
    private final Handler mHandler;
    private final DataConnectionStatusTracker mDataConnectionStatusTracker;
    private final ImsStatusListener mImsStatusListener;
    private final QnsConnectivityStatusTracker mQnsConnectivityStatusTracker;
    private final QnsEventDispatcher mQnsEventDispatcher;

    /**
     * Package-visible rather than private, unlike the other collaborators.
     */
    final QnsCarrierConfigManager mQnsCarrierConfigManager;
    /**
     * Every timer id below is -1 while no timer of that kind is registered.
     */
    private final QnsTimer mQnsTimer;

    /**
     * Home and roaming WFC modes, read at construction and then updated by mode-change events;
     * mCoverage picks which one applies.
     */
    private int mSettingWfcMode;
    private int mSettingWfcRoamingMode;
    /**
     * Set from posted availability updates; handleImsRegistrationFailOverWlan does nothing while
     * WLAN is unavailable and only notifies while cellular is unavailable.
     */
    private boolean mCellularAvailable = false;
    private boolean mIwlanAvailable = false;
    /**
     * While true, registration events are only logged, WLAN counts as unavailable and the WLAN
     * connect path resets state instead of starting detection.
     */
    private boolean mIsCrossSimCalling = false;
    /**
     * Marks an open detection episode so the detection broadcast goes out once; notifyWfcFailure,
     * notifyWfcPermanentFailure, success, disconnect and full reset clear it.
     */
    private boolean mImsRegistrationFailOverWlanDetected = false;
    /**
     * Goes up when IMS registers over WWAN after a temporary WLAN block appeared, resets to 0 on
     * registration over WLAN, and triggers a permanent block once it reaches the carrier maximum.
     */
    private int mWfcRecoveryFailCount = 0;
    /**
     * Transport of the IMS data network, or TRANSPORT_TYPE_INVALID after a disconnect or
     * connection failure.
     */
    private int mImsDataNetworkTransport = AccessNetworkConstants.TRANSPORT_TYPE_INVALID;
    private int mDataConnectionState = DataConnectionStatusTracker.STATE_INACTIVE;
    /**
     * Last validation status seen for WLAN; the initial NOT_REQUESTED counts as a pass in
     * handleOnDemandDpdResult.
     */
    private int mOnDemandDpdStatus = PreciseDataConnectionState.NETWORK_VALIDATION_NOT_REQUESTED;
    /**
     * First entry of the last qualified network list, or EUTRAN when that list was empty; sent as
     * the preferred RAT extra.
     */
    private int mQualifiedNetwork = AccessNetworkType.UNKNOWN;
    // 0: home, 1: roaming
    private int mCoverage = 0;
    // 0: no ongoing call
    private int mCallType = QnsConstants.CALL_TYPE_IDLE;
    private final RestrictManager mRestrictManager;
    /**
     * Replaced as a whole, not edited, by onQualifiedNetworkChanged and by
     * isTemporaryBlockNewlyAdded.
     */
    private Set<Integer> mRestrictionsOnIwlan = new HashSet<>();
    private int mWfcRegistrationFailDetectionTimerId = -1;
    private int mPcscfTimerId = -1;
    /**
     * Once true, isAllPcscfRetryFailed returns true whatever the address sets hold, until
     * resetPcscfRetryInfo clears it.
     */
    private boolean mIsPcscfTimerExpired = false;
    /**
     * Stays true after a temporary block is first seen, until resetResults or a
     * temporary-restriction release clears it; while true it stops the suggested-action path from
     * asking for another block.
     */
    private boolean mIsTemporaryBlockNewlyAdded = false;
    // 0: no suggestion, 3: block WLAN RAT
    private int mWlanSuggestedAction = RegistrationManager.SUGGESTED_ACTION_NONE;
    /**
     * Metrics state: the timer bounds a recovery episode, and the three counters are reported and
     * then zeroed by reportAtomsVendorQnsWfcRecoveryInfo.
     */
    private int mMetricsTimerId = -1;
    private int mIwlanTemporaryBlockCount = 0;
    private int mIwlanPermanentBlockCount = 0;
    private int mWfcFailureConfirmationBroadcastCount = 0;

    // To set the timestamp of the recovery started
    private long mRecoveryStartTime;

    /**
     * Builds the per-slot handler on the given looper, takes collaborators from QnsComponents, and
     * registers listeners last so every field is set before the first callback can be queued.
     */
    ImsRecoveryManager(
            int slotIndex,
            Looper looper,
            QnsComponents qnsComponents,
            DataConnectionStatusTracker dataConnectionStatusTracker,
            QnsConnectivityStatusTracker qnsConnectivityStatusTracker,
            RestrictManager restrictManager) {
        TAG = "QNS_"
                + ImsRecoveryManager.class.getSimpleName()
                + "_"
                + slotIndex;
        mContext = qnsComponents.getContext();
        mSlotIndex = slotIndex;
        // Every listener and timer callback is delivered to this handler, which is what serialises
        // access to the fields.
        mHandler = new WfcRecoveryManagerHandler(looper);
        mImsStatusListener = qnsComponents.getImsStatusListener(slotIndex);
        mQnsCarrierConfigManager = qnsComponents.getQnsCarrierConfigManager(slotIndex);
        mQnsEventDispatcher = qnsComponents.getQnsEventDispatcher(slotIndex);
        mQnsTimer = qnsComponents.getQnsTimer();
        mDataConnectionStatusTracker = dataConnectionStatusTracker;
        mQnsConnectivityStatusTracker = qnsConnectivityStatusTracker;
        mRestrictManager = restrictManager;
        // The third argument picks the mode: false for home, true for roaming.
        mSettingWfcMode = QnsUtils.getWfcMode(mContext, slotIndex, false);
        mSettingWfcRoamingMode = QnsUtils.getWfcMode(mContext, slotIndex, true);
        registerListeners();
    }
    /**
     * Register all required listeners for WFC recovery.
     */
    private void registerListeners() {
        mImsStatusListener.registerImsRegistrationStatusChanged(
                mHandler, EVENT_IMS_REGISTRATION_STATE_CHANGED);
        mDataConnectionStatusTracker.registerDataConnectionStatusChanged(
                mHandler, EVENT_DATA_CONNECTION_STATE_CHANGED);
        mQnsConnectivityStatusTracker.registerNetworkValidationStatusChanged(mHandler,
                EVENT_NETWORK_VALIDATION_STATUS_CHANGED);
        mRestrictManager.registerWfcRecoveryPermanentBlockReleased(
                mHandler, EVENT_PERMANENT_RESTRICTION_RELEASED);
        mRestrictManager.registerWfcRecoveryTemporaryBlockReleased(
                mHandler, EVENT_TEMPORARY_RESTRICTION_RELEASED);
        // Six mode events, each of which maps in handleMessage to one onWfcModeChanged call with a
        // fixed mode and roaming flag.
        List<Integer> wfcModeEvents = List.of(
                QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_WIFI_ONLY,
                QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_CELLULAR_PREFERRED,
                QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_WIFI_PREFERRED,
                QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_ONLY,
                QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_CELLULAR_PREFERRED,
                QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_PREFERRED);
        mQnsEventDispatcher.registerEvent(wfcModeEvents, mHandler);
    }

    /**
     * UnRegister all required listeners for WFC recovery.
     */
    private void unregisterListeners() {
        mImsStatusListener.unregisterImsRegistrationStatusChanged(mHandler);
        mDataConnectionStatusTracker.unRegisterDataConnectionStatusChanged(mHandler);
        mQnsConnectivityStatusTracker.unregisterNetworkValidationStatusChanged(mHandler);
        mRestrictManager.unregisterWfcRecoveryPermanentBlockReleased();
        mRestrictManager.unregisterWfcRecoveryTemporaryBlockReleased();
        mQnsEventDispatcher.unregisterEvent(mHandler);
    }

    /**
     * Runs the IWLAN barring path first, then sends the event to a success, failure or registering
     * handler only when WLAN is not under a RAT block, the IMS network is connected and cross-SIM
     * calling is off.
     */
    final void onImsRegistrationStateChanged(
            ImsRegistrationChangedEv imsRegistrationChangedEv) {
        log(
                "onImsRegistrationStateChanged info:"
                        + imsRegistrationChangedEv
                        + " on "
                        + AccessNetworkConstants.transportTypeToString(mImsDataNetworkTransport)
                        + ", mIsCrossSimCalling = "
                        + mIsCrossSimCalling);
        // Order matters: updateSuggestedAction changes state and runs only when barring is
        // supported. For example, a WLAN UNREGISTERED event that suggests a RAT block while NONE
        // is stored returns true, so a block is requested unless cross-SIM calling is on or a
        // temporary block is already latched.
        if (mQnsCarrierConfigManager.isIwlanBarringSupported()
                && updateSuggestedAction(
                    imsRegistrationChangedEv.event(),
                    imsRegistrationChangedEv.transportType(),
                    imsRegistrationChangedEv.suggestedAction())
                && mWlanSuggestedAction == RegistrationManager.SUGGESTED_ACTION_TRIGGER_RAT_BLOCK
                && !mIsCrossSimCalling
                && !mIsTemporaryBlockNewlyAdded) {
            if (!mImsRegistrationFailOverWlanDetected) {
                mImsRegistrationFailOverWlanDetected = true;
                // Sent only if no detection episode is open yet, so a repeated barring suggestion
                // does not broadcast again.
                notifyWfcFailureDetected();
            }
            // The suggestion already confirms the failure, so the pending detection timer is no
            // longer needed to decide.
            unregisterWfcRegistrationFailDetectionTimer();
            // Will act, because the detection flag is now set, unless a call is active or WLAN is
            // already permanently restricted.
            blockWlanTemporarily();
        }
        // A REGISTERED event with a different suggested action will already have cleared this
        // stored value through updateSuggestedAction, but only when barring is supported.
        if (mWlanSuggestedAction == RegistrationManager.SUGGESTED_ACTION_TRIGGER_RAT_BLOCK) {
            log("WLAN is under blocking.");
        } else if (!isImsDataNetworkConnected()) {
            log("Received unexpected IMS registration status while data network is not connected.");
        } else if (mIsCrossSimCalling) {
            log("It is using cross SIM calling, no further handling will apply");
        } else {
            switch (imsRegistrationChangedEv.event()) {
                case ImsStatusListener.EVENT_REGISTERED:
                    onImsRegistrationSucceed();
                    break;
                case ImsStatusListener.EVENT_UNREGISTERED:
                case ImsStatusListener.EVENT_REGISTRATION_FAILED:
                    onImsRegistrationFailed(
                            imsRegistrationChangedEv.reason(),
                            imsRegistrationChangedEv.transportType());
                    break;
                case ImsStatusListener.EVENT_REGISTERING:
                    // The address may be null, and onImsRegistrationRegistering ignores it then.
                    onImsRegistrationRegistering(imsRegistrationChangedEv.pcscfAddress());
                    break;
                default:
                    log("Unknown(" + imsRegistrationChangedEv.event() + ")");
            }
        }
    }

    /**
     * Update the suggested action if the IMS registration status is related to the WFC failure on
     * WLAN.
     */
    private boolean updateSuggestedAction(int event, int transportType, int suggestedAction) {
        switch (event) {
            case ImsStatusListener.EVENT_UNREGISTERED:
                if (transportType == AccessNetworkConstants.TRANSPORT_TYPE_WLAN) {
                    if (suggestedAction == RegistrationManager.SUGGESTED_ACTION_NONE
                            && mWlanSuggestedAction
                                    == RegistrationManager.SUGGESTED_ACTION_TRIGGER_RAT_BLOCK) {
                        log("updateSuggestedAction: WLAN RAT block is already triggered.");
                    } else if (mWlanSuggestedAction != suggestedAction) {
                        mWlanSuggestedAction = suggestedAction;
                        return true;
                    }
                }
                return false;
            case ImsStatusListener.EVENT_REGISTERED:
                if (mWlanSuggestedAction != suggestedAction) {
                    mWlanSuggestedAction = suggestedAction;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Check if WFC recovery is needed for the cause code (code) of REGISTRATION_FAILURE or
     * UNREGISTERED.
     */
    private boolean isWfcRecoveryNeededForRegistrationFailCauseCode(int causeCode) {
        // An empty carrier list means every cause code qualifies. A code not in a non-empty list
        // returns false and also cancels the detection timer as a side effect.
        int[] wfcRecoveryCauseCodes =
                mQnsCarrierConfigManager.getRegistrationFailCauseCodesForWfcRecovery();
        if (wfcRecoveryCauseCodes.length == 0) {
            return true;
        }
        if (!Arrays.stream(wfcRecoveryCauseCodes)
                .anyMatch(elem -> elem == causeCode)) {
            unregisterWfcRegistrationFailDetectionTimer();
            return false;
        }
        return true;
    }

    /**
     * Called when IMS registration state has been changed to REGISTERED.
     */
    private void onImsRegistrationSucceed() {
        unregisterWfcRegistrationFailDetectionTimer();
        // A running metrics timer means a recovery episode is open, so success is reported now;
        // the report also works out the time gap and zeroes the counters.
        if (mMetricsTimerId != -1) {
            unregisterMetricTimer();
            reportAtomsVendorQnsWfcRecoveryInfo(true);
        }
        // Passes a copy of the current set as the previous one and a fresh set from
        // RestrictManager as the new one; the call may replace mRestrictionsOnIwlan. The counter
        // rises when IMS registered over WWAN and a temporary block is latched or has just
        // appeared.
        if (mImsDataNetworkTransport == AccessNetworkConstants.TRANSPORT_TYPE_WWAN
                && isTemporaryBlockNewlyAdded(
                        new HashSet<>(mRestrictionsOnIwlan), mRestrictManager.getRestrictions(
                                AccessNetworkConstants.TRANSPORT_TYPE_WLAN))) {
            mWfcRecoveryFailCount++;
            log("Increase WFC recovery fail counter for permanent block to: " + mWfcRecoveryFailCount);
        }
        if (mImsDataNetworkTransport == AccessNetworkConstants.TRANSPORT_TYPE_WLAN) {
            // Reset the fail counter once IMS is registered over WLAN
            mWfcRecoveryFailCount = 0;
        }
        mImsRegistrationFailOverWlanDetected = false;
        // Clears the retry and validation state but keeps the fail counter, so repeated WWAN
        // fallbacks can add up toward the permanent block.
        resetResults();
    }

    /**
     * Check if temporary Wi-Fi restriction has been newly added to restrictions on Wi-Fi
     * @param previousRestrictionsOnIwlan the set of restrictions on Wi-Fi before update
     * @param newRestrictionsOnIwlan the set of restrictions on Wi-Fi after update
     * @return True if a temporary Wi-Fi restriction has already been marked as newly added, or
     *          has been newly added to restrictions on Wi-Fi
     */
    private boolean isTemporaryBlockNewlyAdded(
            Set<Integer> previousRestrictionsOnIwlan, Set<Integer> newRestrictionsOnIwlan) {
        boolean isWifiTemporaryRestrictionNewlyAdded = true;
        if (!mIsTemporaryBlockNewlyAdded) {
            mRestrictionsOnIwlan = newRestrictionsOnIwlan;
            // 13: temporary restriction on Wi-Fi
            isWifiTemporaryRestrictionNewlyAdded =
                    !previousRestrictionsOnIwlan.contains(
                                    RestrictManager.RESTRICT_TYPE_WFC_RECOVERY_TEMPORARY)
                            && mRestrictionsOnIwlan.contains(
                                    RestrictManager.RESTRICT_TYPE_WFC_RECOVERY_TEMPORARY);
        }
        return isWifiTemporaryRestrictionNewlyAdded;
    }

    /**
     * Called when IMS service is trying to register to the network.
     *
     * @param pcscfAddress the P-CSCF address where the device is trying registration on
     */
    private void onImsRegistrationRegistering(String pcscfAddress) {
        if (pcscfAddress != null) {
            mFailedPcscfAddressSet.add(pcscfAddress);
        }
    }

    /**
     * Called when IMS registration state has been changed to REGISTRATION_FAILURE or
     * UNREGISTERED.
     *
     * @param reason The reason of IMS registration failure
     * @param transportType The transport type of IMS registration failure
     */
    private void onImsRegistrationFailed(
            ImsReasonInfo reason, int transportType) {
        if (mImsDataNetworkTransport != AccessNetworkConstants.TRANSPORT_TYPE_WLAN
                || (transportType != AccessNetworkConstants.TRANSPORT_TYPE_INVALID
                        && mImsDataNetworkTransport != transportType)) {
            unregisterWfcRegistrationFailDetectionTimer();
            return;
        }
        // A null reason returns here without touching the timer or any flag.
        if (reason == null) {
            return;
        }
        if (isWfcRecoveryNeededForRegistrationFailCauseCode(reason.getCode())) {
            log(
                    "IMS registration failed over WLAN with failed P-CSCF address list: ["
                            + String.join(", ", mFailedPcscfAddressSet)
                            + "]. P-CSCF address list: ["
                            + String.join(", ", mPcscfAddressSet)
                            + "]");
            // While the detection timer is still running, the failure is only marked and
            // broadcast; the decision waits for the timer to expire, because onStateChanged also
            // skips while the timer is pending.
            if (mWfcRegistrationFailDetectionTimerId != -1) {
                if (!mImsRegistrationFailOverWlanDetected) {
                    mImsRegistrationFailOverWlanDetected = true;
                    notifyWfcFailureDetected();
                }
            } else {
                // With no timer running, the outcome depends on the state. If every retry has
                // failed, the failure is handled now. On a first failure the detection timer
                // starts and the detection broadcast goes out. On a later failure in the same
                // episode it is handled now. If the carrier timeout is 0, no timer starts, so the
                // second failure is handled at once.
                if (isAllPcscfRetryFailed()) {
                    handleImsRegistrationFailOverWlan();
                } else if (!mImsRegistrationFailOverWlanDetected) {
                    registerWfcRegistrationFailDetectionTimer();
                    mImsRegistrationFailOverWlanDetected = true;
                    notifyWfcFailureDetected();
                } else {
                    handleImsRegistrationFailOverWlan();
                }
            }
        }
    }

    /**
     * Stores the new state before the switch so isImsDataNetworkConnected sees it at once.
     * onDataNetworkConnected runs before mImsDataNetworkTransport is updated, which is why it
     * reads the transport from the event.
     */
    final void onDataConnectionStateChanged(
            DataConnectionChangedInfo dataConnectionChangedInfo) {
        log("onDataConnectionStateChanged info:" + dataConnectionChangedInfo);
        mDataConnectionState = dataConnectionChangedInfo.state();
        switch (dataConnectionChangedInfo.event()) {
            case DataConnectionStatusTracker.EVENT_DATA_CONNECTION_CONNECTED:
            case DataConnectionStatusTracker.EVENT_DATA_CONNECTION_HANDOVER_SUCCESS:
                onDataNetworkConnected(dataConnectionChangedInfo);
                mImsDataNetworkTransport =
                        dataConnectionChangedInfo.transportType();
                break;
            case DataConnectionStatusTracker.EVENT_DATA_CONNECTION_DISCONNECTED:
                onDataNetworkDisconnected();
                mImsDataNetworkTransport = AccessNetworkConstants.TRANSPORT_TYPE_INVALID;
                break;
            // After a failed handover the event's transport is taken as the transport still
            // carrying the IMS network.
            case DataConnectionStatusTracker.EVENT_DATA_CONNECTION_HANDOVER_FAILED:
                mImsDataNetworkTransport =
                        dataConnectionChangedInfo.transportType();
                break;
            case DataConnectionStatusTracker.EVENT_DATA_CONNECTION_FAILED:
                mImsDataNetworkTransport = AccessNetworkConstants.TRANSPORT_TYPE_INVALID;
                break;
            default:
        }
    }

    /**
     * Register P-CSCF addresses to be validated for WFC recovery.
     */
    private void setPcscfAddressSet(LinkProperties linkProperties) {
        Set<String> pcscfHostAddresses =
                linkProperties.getPcscfServers().stream()
                        .filter(Objects::nonNull)
                        .map(InetAddress::getHostAddress)
                        .collect(Collectors.toSet());
        mPcscfAddressSet.clear();
        mPcscfAddressSet.addAll(pcscfHostAddresses);
        log("setPcscfAddressSet: P-CSCF address list: ["
                + String.join(", ", mPcscfAddressSet) + "]");
    }

    /**
     * Called when IMS data network has been connected.
     */
    private void onDataNetworkConnected(
            DataConnectionChangedInfo dataConnectionChangedInfo) {
        if (dataConnectionChangedInfo.transportType()
                        == AccessNetworkConstants.TRANSPORT_TYPE_WWAN) {
            resetPcscfRetryInfo();
            unregisterWfcRegistrationFailDetectionTimer();
            notifyWfcFailure();
            mWlanSuggestedAction = RegistrationManager.SUGGESTED_ACTION_NONE;
        } else if (dataConnectionChangedInfo.transportType()
                        == AccessNetworkConstants.TRANSPORT_TYPE_WLAN) {
            if (!mIsCrossSimCalling) {
                setPcscfAddressSet(dataConnectionChangedInfo.linkProperties());
                registerWfcRegistrationFailDetectionTimer();
            } else {
                // Cross-SIM over WLAN does not take part in recovery, so all state is cleared,
                // including the fail counter.
                resetAllRecoveryStates();
            }
        }
    }

    /**
     * Called when all P-CSCF retries of 1st run has been failed.
     */
    private void onAllPcscfRetryFailed() {
        unregisterPcscfTimer();
        log("1st run of P-CSCF retry completed, all retries failed");
        if (mCellularAvailable) {
            blockWlanTemporarily();
        } else {
            notifyWfcFailure();
        }
    }

    /**
     * Called when network validation status has been changed.
     */
    final void onNetworkValidationStatusChanged(
            NetworkValidationStatusInfo networkValidationStatusInfo) {
        log(
                "Received NetworkValidationStatusInfo{status= "
                        + PreciseDataConnectionState.networkValidationStatusToString(
                                networkValidationStatusInfo.getStatus())
                        + ", transportType= "
                        + AccessNetworkConstants.transportTypeToString(
                                networkValidationStatusInfo.getTransportType())
                        + "}");
        if (networkValidationStatusInfo.getTransportType()
                == AccessNetworkConstants.TRANSPORT_TYPE_WLAN) {
            int previousStatus = mOnDemandDpdStatus;
            mOnDemandDpdStatus = networkValidationStatusInfo.getStatus();
            if (previousStatus != mOnDemandDpdStatus) {
                Set<Integer> pendingStatusSet =
                        Set.of(
                                PreciseDataConnectionState.NETWORK_VALIDATION_UNSUPPORTED,
                                PreciseDataConnectionState.NETWORK_VALIDATION_NOT_REQUESTED,
                                PreciseDataConnectionState.NETWORK_VALIDATION_SUCCESS);
                // Status 2 is skipped as the validation has not finished yet
                if ((!pendingStatusSet.contains(previousStatus)
                                || !pendingStatusSet.contains(mOnDemandDpdStatus))
                        && mOnDemandDpdStatus
                                != PreciseDataConnectionState.NETWORK_VALIDATION_IN_PROGRESS) {
                    onStateChanged();
                }
            }
        }
    }

    /**
     * Update restrictions on Wi-Fi.
     *
     * @param accessNetworkList a list of qualified networks for enhanced IMS routing
     * @param restrictions the set of restrictions on Wi-Fi at the instant
     */
    void updateQualifiedNetworks(List<Integer> accessNetworkList, Set<Integer> restrictions) {
        mHandler.post(
                () ->
                        onQualifiedNetworkChanged(
                                new QualifiedNetworksInfo(accessNetworkList, restrictions)));
    }

    /**
     * Called when qualified network list has been updated.
     *
     * @param qualifiedNetworksInfo information related to enhanced IMS routing
     */
    private void onQualifiedNetworkChanged(QualifiedNetworksInfo qualifiedNetworksInfo) {
        List<Integer> newAccessNetworkList = qualifiedNetworksInfo.accessNetworkList();
        Set<Integer> previousRestrictionsOnIwlan = new HashSet<>(mRestrictionsOnIwlan);
        mRestrictionsOnIwlan = qualifiedNetworksInfo.restrictionsOnWlan();
        // An empty qualified list falls back to EUTRAN for the preferred RAT extra.
        mQualifiedNetwork =
                newAccessNetworkList.isEmpty()
                        ? AccessNetworkType.EUTRAN
                        : newAccessNetworkList.getFirst();
        log(
                "updateQualifiedNetworks: "
                        + AccessNetworkType.toString(mQualifiedNetwork)
                        + ", previousRestrictionsOnWlan: " + previousRestrictionsOnIwlan
                        + ", newRestrictionsOnWlan: " + mRestrictionsOnIwlan);
        // 14: permanent restriction on Wi-Fi
        boolean isPermanentRestrictionNewlyAdded =
                !previousRestrictionsOnIwlan.contains(
                                RestrictManager.RESTRICT_TYPE_WFC_RECOVERY_PERMANENT)
                        && mRestrictionsOnIwlan.contains(
                                RestrictManager.RESTRICT_TYPE_WFC_RECOVERY_PERMANENT);
        // The result is also latched, so an already-latched block keeps the flag true even if the
        // restriction set no longer holds it.
        mIsTemporaryBlockNewlyAdded =
                isTemporaryBlockNewlyAdded(previousRestrictionsOnIwlan, mRestrictionsOnIwlan);
        log(
                "isPermanentRestrictionNewlyAdded: "
                        + isPermanentRestrictionNewlyAdded
                        + ", isTemporaryRestrictionNewlyAdded: "
                        + mIsTemporaryBlockNewlyAdded);
        if (isPermanentRestrictionNewlyAdded) {
            notifyWfcPermanentFailure();
        } else if (mIsTemporaryBlockNewlyAdded) {
            notifyWfcFailure();
        }
    }

    /**
     * Update WFC recovery related information depending on transport type availability.
     *
     * @param info updated transport type availability information
     */
    void updateTransportTypeAvailability(TransportTypeAvailabilityInfo info) {
        mHandler.post(() -> onTransportTypeAvailabilityChanged(info));
    }

    /**
     * Called when TransportTypeAvailabilityInfo has been sent via {@link
     * #updateTransportTypeAvailability(TransportTypeAvailabilityInfo)}.
     */
    private void onTransportTypeAvailabilityChanged(TransportTypeAvailabilityInfo info) {
        log("onTransportTypeAvailabilityChanged info:" + info);
        boolean reset = false;
        if (!mIsCrossSimCalling && info.isCrossSimCalling()) {
            reset = true;
        }
        mIsCrossSimCalling = info.isCrossSimCalling();
        mCoverage = info.coverage();
        if (reset) {
            resetAllRecoveryStates();
        }
        switch (info.transportType()) {
            case AccessNetworkConstants.TRANSPORT_TYPE_WWAN:
                mCellularAvailable = info.isAvailable();
                break;
            case AccessNetworkConstants.TRANSPORT_TYPE_WLAN:
                mIwlanAvailable = info.isAvailable() && !mIsCrossSimCalling;
                break;
            case AccessNetworkConstants.TRANSPORT_TYPE_INVALID:
                return;
            default:
                break;
        }
        if (isImsDataNetworkConnected()
                && mImsDataNetworkTransport == AccessNetworkConstants.TRANSPORT_TYPE_WLAN
                && !mIsCrossSimCalling) {
            onStateChanged();
        }
    }

    /**
     * Called when the timer for P-CSCF retry has been expired.
     */
    final void onPcscfTimerExpired() {
        log("WFC recovery P-CSCF timer expired");
        mPcscfTimerId = -1;
        mIsPcscfTimerExpired = true;
        if (mCellularAvailable) {
            blockWlanTemporarily();
        } else {
            notifyWfcFailure();
        }
    }

    /**
     * Called when the timer for detecting IMS registration failure over WLAN has been expired.
     */
    final void onWfcRegistrationFailDetectionTimerExpired() {
        log("WFC registration fail detection timer expired");
        registerMetricsTimer();
        mWfcRegistrationFailDetectionTimerId = -1;
        if (!mImsRegistrationFailOverWlanDetected) {
            mImsRegistrationFailOverWlanDetected = true;
            notifyWfcFailureDetected();
        }
        registerPcscfTimer();
        handleImsRegistrationFailOverWlan();
    }

    /**
     * Called when a temporary restriction on Wi-Fi has been released.
     */
    final void onTemporaryRestrictionReleased() {
        mIsTemporaryBlockNewlyAdded = false;
        mWlanSuggestedAction = RegistrationManager.SUGGESTED_ACTION_NONE;
    }

    /**
     * Reset all recovery states, including the WFC recovery fail counter.
     */
    final void resetAllRecoveryStates() {
        mImsRegistrationFailOverWlanDetected = false;
        mWfcRecoveryFailCount = 0;
        mWlanSuggestedAction = RegistrationManager.SUGGESTED_ACTION_NONE;
        resetResults();
    }

    /**
     * Update the current call type.
     *
     * @param callType the current call type
     */
    void updateCallType(int callType) {
        mHandler.post(() -> onCallTypeChanged(callType));
    }

    /**
     * Called when call type has changes.
     */
    private void onCallTypeChanged(int callType) {
        if (mCallType != callType) {
            mCallType = callType;
            if (callType == QnsConstants.CALL_TYPE_IDLE) {
                onStateChanged();
            }
        }
    }

    /**
     * Called when WFC mode has been changed.
     *
     * @param wfcMode new WFC mode
     * @param isWfcRoaming indicates if new WFC mode is for roaming or not
     */
    final void onWfcModeChanged(int wfcMode, boolean isWfcRoaming) {
        if (isWfcRoaming) {
            mSettingWfcRoamingMode = wfcMode;
        } else {
            mSettingWfcMode = wfcMode;
        }
        if (isWfcRecoveryBasedOnWfcPreference()) {
            onStateChanged();
        }
    }

    /**
     * Called when result of on-demand DPD has been received successfully.
     */
    private void onDemandDpdSucceed() {
        int currentWfcMode;
        if (mCoverage == 0) {
            currentWfcMode = mSettingWfcMode;
        } else {
            currentWfcMode = mSettingWfcRoamingMode;
        }
        if (!isWfcRecoveryBasedOnWfcPreference()
                || currentWfcMode == ImsMmTelManager.WIFI_MODE_CELLULAR_PREFERRED) {
            blockWlanTemporarily();
        }
        if (currentWfcMode == ImsMmTelManager.WIFI_MODE_WIFI_PREFERRED && isAllPcscfRetryFailed()) {
            onAllPcscfRetryFailed();
        }
    }

    /**
     * Called when IMS data network has been disconnected.
     */
    private void onDataNetworkDisconnected() {
        mImsRegistrationFailOverWlanDetected = false;
        resetPcscfRetryInfo();
        mOnDemandDpdStatus = PreciseDataConnectionState.NETWORK_VALIDATION_NOT_REQUESTED;
        unregisterWfcRegistrationFailDetectionTimer();
    }

    /**
     * Called when state has been changed.
     */
    private void onStateChanged() {
        if ((mImsRegistrationFailOverWlanDetected || isAllPcscfRetryFailed())
                && mWfcRegistrationFailDetectionTimerId == -1) {
            log("State changed, triggering IMS registration failure check");
            handleImsRegistrationFailOverWlan();
        }
    }

    /**
     * Called when IMS registration failure over WLAN has been detected.
     */
    private void handleImsRegistrationFailOverWlan() {
        if (mCallType != QnsConstants.CALL_TYPE_IDLE) {
            log("Wait until call end to perform WFC recovery");
            return;
        }
        log(
                "handleImsRegistrationFailOverWlan mIwlanAvailable: "
                        + mIwlanAvailable
                        + ", mCellularAvailable: "
                        + mCellularAvailable
                        + ", mWfcRecoveryFailCount: "
                        + mWfcRecoveryFailCount);
        if (!mIwlanAvailable) {
            return;
        }
        if (!mCellularAvailable) {
            if (isAllPcscfRetryFailed()) {
                onAllPcscfRetryFailed();
            }
            return;
        }
        if (mWfcRecoveryFailCount >= getMaximumAttemptForWfcRecoveryFailureOnWlan()
                && getMaximumAttemptForWfcRecoveryFailureOnWlan() != 0) {
            blockWlanPermanently();
        } else {
            handleOnDemandDpdResult();
        }
    }

    /**
     * Handle on-demand DPD result.
     */
    private void handleOnDemandDpdResult() {
        if (mOnDemandDpdStatus == PreciseDataConnectionState.NETWORK_VALIDATION_UNSUPPORTED
                || mOnDemandDpdStatus == PreciseDataConnectionState.NETWORK_VALIDATION_NOT_REQUESTED
                || mOnDemandDpdStatus == PreciseDataConnectionState.NETWORK_VALIDATION_SUCCESS) {
            onDemandDpdSucceed();
        }
    }

    /**
     * Perform temporary WLAN blocking as a WFC recovery action.
     */
    private void blockWlanTemporarily() {
        if (mImsRegistrationFailOverWlanDetected || isAllPcscfRetryFailed()) {
            if (mCallType != QnsConstants.CALL_TYPE_IDLE) {
                log("Wait until call end to block WLAN");
                return;
            }
            // Skipped while Wi-Fi is permanently restricted
            if (!mRestrictionsOnIwlan.contains(
                    RestrictManager.RESTRICT_TYPE_WFC_RECOVERY_PERMANENT)) {
                log("Block WLAN temporarily");
                mIwlanTemporaryBlockCount++;
                mRestrictManager.blockWlanTemporarily();
            }
        }
    }

    /**
     * Perform permanent WLAN blocking as a WFC recovery action.
     */
    private void blockWlanPermanently() {
        log("Block WLAN permanently as maximum recovery attempts reached");
        mIwlanPermanentBlockCount++;
        mRestrictManager.blockWlanPermanently();
    }

    /**
     * Send out a WFC_ISSUE_DETECTED_CONFIRMATION_IN_PROGRESS broadcast with the
     * sub ID set. The destination package and class name must be set for the intent.
     */
    private void notifyWfcFailureDetected() {
        Intent intent = new Intent();
        intent.setClassName(SCONE_PACKAGE_NAME, SCONE_CLASS_NAME);
        intent.setAction(ACTION_WFC_ISSUE_DETECTED_CONFIRMATION_IN_PROGRESS);
        intent.putExtra("sub_id", getSubscriptionId());
        log(
                "notifyWfcFailureDetected: broadcast intent: "
                        + intent
                        + ", sub_id: "
                        + intent.getIntExtra("sub_id", -1));
        mContext.sendBroadcast(intent);
    }

    /**
     * Send out a WFC_ISSUE_DETECTED_CONFIRMED broadcast with the following keys:
     * - sub ID;
     * - WFC issue type set to WFC_FAILURE_NOTIFICATION; and
     * - the preferred RAT.
     * The destination package and class name must be set for the intent.
     */
    private void notifyWfcFailure() {
        if (mImsRegistrationFailOverWlanDetected) {
            mImsRegistrationFailOverWlanDetected = false;
            Intent intent = new Intent(ACTION_WFC_ISSUE_DETECTED_CONFIRMED);
            intent.setClassName(SCONE_PACKAGE_NAME, SCONE_CLASS_NAME);
            intent.putExtra("sub_id", getSubscriptionId());
            intent.putExtra("wfc_issue_type", WFC_FAILURE_NOTIFICATION);
            intent.putExtra("wfc_issue_preferred_rat", mQualifiedNetwork);
            log(
                    "notifyWfcFailure: broadcast intent: "
                            + intent
                            + ", sub_id: "
                            + intent.getIntExtra("sub_id", -1)
                            + ", wfc_issue_type: "
                            + intent.getIntExtra("wfc_issue_type", -1)
                            + ", wfc_issue_preferred_rat: "
                            + intent.getIntExtra(
                                    "wfc_issue_preferred_rat",
                                    -1));
            mContext.sendBroadcast(intent);
            mWfcFailureConfirmationBroadcastCount++;
        }
    }

    /**
     * Send out a WFC_ISSUE_DETECTED_CONFIRMED broadcast with the following keys:
     * - sub ID;
     * - WFC issue type set to WFC_FAILURE_PERMANENT_FAILURE; and
     * - the preferred RAT.
     * The destination package and class name must be set for the intent.
     */
    private void notifyWfcPermanentFailure() {
        if (mImsRegistrationFailOverWlanDetected) {
            mImsRegistrationFailOverWlanDetected = false;
            Intent intent = new Intent(ACTION_WFC_ISSUE_DETECTED_CONFIRMED);
            intent.setClassName(SCONE_PACKAGE_NAME, SCONE_CLASS_NAME);
            intent.putExtra("sub_id", getSubscriptionId());
            intent.putExtra("wfc_issue_type", WFC_FAILURE_PERMANENT_FAILURE);
            intent.putExtra("wfc_issue_preferred_rat", mQualifiedNetwork);
            log(
                    "notifyWfcPermanentFailure: broadcast intent: "
                            + intent
                            + ", sub_id: "
                            + intent.getIntExtra("sub_id", -1)
                            + ", wfc_issue_type: "
                            + intent.getIntExtra("wfc_issue_type", -1)
                            + ", wfc_issue_preferred_rat: "
                            + intent.getIntExtra(
                                    "wfc_issue_preferred_rat",
                                    -1));
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Reset the P-CSCF retry information and the P-CSCF timer.
     */
    private void resetPcscfRetryInfo() {
        mFailedPcscfAddressSet.clear();
        mPcscfAddressSet.clear();
        unregisterPcscfTimer();
        mIsPcscfTimerExpired = false;
    }

    /**
     * Reset all recovery states except those for permanent block.
     */
    private void resetResults() {
        mIsTemporaryBlockNewlyAdded = false;
        resetPcscfRetryInfo();
        mOnDemandDpdStatus = PreciseDataConnectionState.NETWORK_VALIDATION_NOT_REQUESTED;
        unregisterWfcRegistrationFailDetectionTimer();
    }

    /**
     * Get IMS data network connection state.
     *
     * @return true if IMS network is connected, otherwise false
     */
    private boolean isImsDataNetworkConnected() {
        return mDataConnectionState == DataConnectionStatusTracker.STATE_CONNECTED
                || mDataConnectionState == DataConnectionStatusTracker.STATE_HANDOVER;
    }

    /**
     * Get current subscription ID.
     */
    private int getSubscriptionId() {
        return QnsUtils.getSubId(mContext, mSlotIndex);
    }

    /**
     * Get maximum attempt for WFC recovery failure on WLAN.
     */
    private int getMaximumAttemptForWfcRecoveryFailureOnWlan() {
        return mQnsCarrierConfigManager.getMaximumAttemptForWfcRecoveryFailureOnWlan();
    }

    /**
     * Check if WFC recovery depends on the WFC preference.
     */
    private boolean isWfcRecoveryBasedOnWfcPreference() {
        return mQnsCarrierConfigManager.isWfcRecoveryBasedOnWfcPreference();
    }

    /**
     * Check if all IMS retries are failed.
     *
     * @return true if all retries are failed, otherwise false
     */
    private boolean isAllPcscfRetryFailed() {
        return (!mPcscfAddressSet.isEmpty() && mFailedPcscfAddressSet.equals(mPcscfAddressSet))
                || mIsPcscfTimerExpired;
    }

    Handler getHandler() {
        return mHandler;
    }

    /**
     * Used only for logging in handleMessage; unknown codes are shown with their number.
     */
    static String eventToString(int event) {
        switch (event) {
            case EVENT_IMS_REGISTRATION_STATE_CHANGED:
                return "EVENT_IMS_REGISTRATION_STATE_CHANGED";
            case EVENT_DATA_CONNECTION_STATE_CHANGED:
                return "EVENT_DATA_CONNECTION_STATE_CHANGED";
            case EVENT_NETWORK_VALIDATION_STATUS_CHANGED:
                return "EVENT_NETWORK_VALIDATION_STATUS_CHANGED";
            case EVENT_PERMANENT_RESTRICTION_RELEASED:
                return "EVENT_PERMANENT_RESTRICTION_RELEASED";
            case EVENT_PCSCF_RETRY_TIMER_EXPIRED:
                return "EVENT_PCSCF_TIMER_EXPIRED";
            case EVENT_METRICS_TIMER_EXPIRED:
                return "EVENT_METRICS_TIMER_EXPIRED";
            case EVENT_WFC_REGISTRATION_FAIL_DETECTION_TIMER_EXPIRED:
                return "EVENT_WFC_REGISTRATION_FAIL_DETECTION_TIMER_EXPIRED";
            case EVENT_TEMPORARY_RESTRICTION_RELEASED:
                return "EVENT_TEMPORARY_RESTRICTION_RELEASED";
            case QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_WIFI_ONLY:
                return "QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_WIFI_ONLY";
            case QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_WIFI_PREFERRED:
                return "QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_WIFI_PREFERRED";
            case QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_CELLULAR_PREFERRED:
                return "QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_CELLULAR_PREFERRED";
            case QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_ONLY:
                return "QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_ONLY";
            case QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_PREFERRED:
                return "QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_PREFERRED";
            case QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_CELLULAR_PREFERRED:
                return "QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_CELLULAR_PREFERRED";
            default:
                return "Unknown(" + event + ")";
        }
    }

    final void log(String s) {
        Log.d(TAG, s);
    }

    /**
     * Register timer for WFC registration fail detection.
     */
    private void registerWfcRegistrationFailDetectionTimer() {
        if (mWfcRegistrationFailDetectionTimerId != -1) {
            unregisterWfcRegistrationFailDetectionTimer();
        }
        int timeout = mQnsCarrierConfigManager.getMaximumWfcRegistrationFailDetectionTime();
        if (timeout != 0) {
            Message message =
                    mHandler.obtainMessage(
                            EVENT_WFC_REGISTRATION_FAIL_DETECTION_TIMER_EXPIRED);
            mWfcRegistrationFailDetectionTimerId = mQnsTimer.registerTimer(message, timeout);
            log(
                    "Register WFC registration fail detection timer, timerId:"
                            + mWfcRegistrationFailDetectionTimerId);
        }
    }

    /**
     * Unregister timer for WFC registration fail detection.
     */
    private void unregisterWfcRegistrationFailDetectionTimer() {
        if (mWfcRegistrationFailDetectionTimerId != -1 && mQnsTimer != null) {
            log(
                    "Unregister WFC registration fail detection timer, timerId:"
                            + mWfcRegistrationFailDetectionTimerId);
            mQnsTimer.unregisterTimer(mWfcRegistrationFailDetectionTimerId);
            mWfcRegistrationFailDetectionTimerId = -1;
        }
    }

    /**
     * Register timer for P-CSCF retry.
     */
    private void registerPcscfTimer() {
        if (mPcscfTimerId != -1) {
            unregisterPcscfTimer();
        }
        int timeout = mQnsCarrierConfigManager.getMaximumPcscfRetryTime();
        if (timeout > 0) {
            Message message =
                    mHandler.obtainMessage(
                            EVENT_PCSCF_RETRY_TIMER_EXPIRED);
            mPcscfTimerId = mQnsTimer.registerTimer(message, timeout);
            log("Register P-CSCF timer, timerId: " + mPcscfTimerId);
        }
    }

    /**
     * Unregister timer for P-CSCF retry.
     */
    private void unregisterPcscfTimer() {
        if (mPcscfTimerId != -1 && mQnsTimer != null) {
            log("Unregister P-CSCF timer, timerId: " + mPcscfTimerId);
            mQnsTimer.unregisterTimer(mPcscfTimerId);
            mPcscfTimerId = -1;
        }
    }

    /**
     * Register timer for metrics reporting.
     */
    private void registerMetricsTimer() {
        if (mMetricsTimerId == -1) {
            Message message =
                    mHandler.obtainMessage(EVENT_METRICS_TIMER_EXPIRED);
            mMetricsTimerId = mQnsTimer.registerTimer(message, 15 * 60 * 1000);
            log("Register timer for metrics reporting, timerId: " + mMetricsTimerId);
            mRecoveryStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Unregister timer for metrics reporting.
     */
    private void unregisterMetricTimer() {
        if (mQnsTimer != null && mMetricsTimerId != -1) {
            log("Unregister timer for metrics reporting, timerId: " + mMetricsTimerId);
            mQnsTimer.unregisterTimer(mMetricsTimerId);
            mMetricsTimerId = -1;
        }
    }

    /**
     * Get time gaps between recovery start and success.
    */
    private int getRecoveryTimeGap() {
        long recoveryDuration = SystemClock.elapsedRealtime() - mRecoveryStartTime;
        mRecoveryStartTime = -1;
        if (recoveryDuration <= 10 * 1000) {
            return 1; // TIME_GAP_10S
        } else if (recoveryDuration <= 30 * 1000) {
            return 2; // TIME_GAP_10_30S
        } else if (recoveryDuration <= 60 * 1000) {
            return 3; // TIME_GAP_30_60S
        } else if (recoveryDuration <= 180 * 1000) {
            return 4; // TIME_GAP_1_3MIN
        } else if (recoveryDuration <= 300 * 1000) {
            return 5; // TIME_GAP_3_5MIN
        } else if (recoveryDuration <= 420 * 1000) {
            return 6; // TIME_GAP_5_7MIN
        } else if (recoveryDuration <= 540 * 1000) {
            return 7; // TIME_GAP_7_9MIN
        } else if (recoveryDuration <= 660 * 1000) {
            return 8; // TIME_GAP_9_11MIN
        } else if (recoveryDuration <= 780 * 1000) {
            return 9; // TIME_GAP_11_13MIN
        } else if (recoveryDuration <= 900 * 1000) {
            return 10; // TIME_GAP_13_15MIN
        } else {
            return 11; // TIME_GAP_15MIN_ABOVE
        }
    }

    /**
     * Report WFC recovery metrics using VendorAtom.
     */
    final void reportAtomsVendorQnsWfcRecoveryInfo(boolean isRecoverySuccessful) {
        new AtomsVendorQnsImsRecoveryInfo(
                isRecoverySuccessful,
                mDataConnectionState,
                mImsDataNetworkTransport,
                mCoverage == 0 ? mSettingWfcMode : mSettingWfcRoamingMode,
                mCoverage == 1,
                mCellularAvailable,
                mIwlanAvailable,
                mOnDemandDpdStatus,
                getRecoveryTimeGap(),
                mIwlanTemporaryBlockCount,
                mIwlanPermanentBlockCount,
                mPcscfAddressSet.size(),
                mFailedPcscfAddressSet.size(),
                mWfcFailureConfirmationBroadcastCount)
        .reportVendorAtom();
        resetMetricFields();
    }

    /**
     * Reset the fields for metric reporting.
     */
    private void resetMetricFields() {
        mIwlanTemporaryBlockCount = 0;
        mIwlanPermanentBlockCount = 0;
        mWfcFailureConfirmationBroadcastCount = 0;
    }

    /**
     * Unregister all timers.
     */
    private void unregisterTimers() {
        unregisterPcscfTimer();
        unregisterWfcRegistrationFailDetectionTimer();
        unregisterMetricTimer();
    }

    /**
     * Called when {@link ImsRecoveryManager} is no longer being used in the current state.
     */
    void close() {
        unregisterTimers();
        unregisterListeners();
        mHandler.removeCallbacksAndMessages(null);
        log("closed");
    }

    /**
     * The list of qualified networks and the restrictions on WLAN.
     */
    record QualifiedNetworksInfo(List<Integer> accessNetworkList, Set<Integer> restrictionsOnWlan) {}

    /**
     * Runs every registered event on the looper given to the constructor.
     */
    class WfcRecoveryManagerHandler extends Handler {
        WfcRecoveryManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            log("handleMessage: " + eventToString(msg.what));
            // When the carrier does not support recovery, every message is dropped, including
            // timer expiries. Runnables posted by the update methods skip handleMessage, so they
            // still update state.
            if (!mQnsCarrierConfigManager.isWfcRecoverySupported()) {
                log("WFC recovery not supported, ignoring event.");
                return;
            }
            // The cast runs for every message, but the result is read only in the three listener
            // cases that carry a payload.
            AsyncResult ar = (AsyncResult) msg.obj;
            switch (msg.what) {
                case QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_WIFI_ONLY:
                    onWfcModeChanged(ImsMmTelManager.WIFI_MODE_WIFI_ONLY, false);
                    break;
                case QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_WIFI_PREFERRED:
                    onWfcModeChanged(ImsMmTelManager.WIFI_MODE_WIFI_PREFERRED, false);
                    break;
                case QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_CELLULAR_PREFERRED:
                    onWfcModeChanged(ImsMmTelManager.WIFI_MODE_CELLULAR_PREFERRED, false);
                    break;
                case QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_ONLY:
                    onWfcModeChanged(ImsMmTelManager.WIFI_MODE_WIFI_ONLY, true);
                    break;
                case QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_PREFERRED:
                    onWfcModeChanged(ImsMmTelManager.WIFI_MODE_WIFI_PREFERRED, true);
                    break;
                case QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_CELLULAR_PREFERRED:
                    onWfcModeChanged(ImsMmTelManager.WIFI_MODE_CELLULAR_PREFERRED, true);
                    break;
                case EVENT_IMS_REGISTRATION_STATE_CHANGED:
                    onImsRegistrationStateChanged((ImsRegistrationChangedEv) ar.result);
                    break;
                case EVENT_DATA_CONNECTION_STATE_CHANGED:
                    onDataConnectionStateChanged((DataConnectionChangedInfo) ar.result);
                    break;
                case EVENT_NETWORK_VALIDATION_STATUS_CHANGED:
                    onNetworkValidationStatusChanged(
                            (NetworkValidationStatusInfo) ar.result);
                    break;
                case EVENT_PERMANENT_RESTRICTION_RELEASED:
                    resetAllRecoveryStates();
                    break;
                case EVENT_PCSCF_RETRY_TIMER_EXPIRED:
                    onPcscfTimerExpired();
                    break;
                case EVENT_METRICS_TIMER_EXPIRED:
                    // The timer has fired, so its id is cleared before the failure report and will
                    // not be cancelled later.
                    mMetricsTimerId = -1;
                    reportAtomsVendorQnsWfcRecoveryInfo(false);
                    break;
                case EVENT_WFC_REGISTRATION_FAIL_DETECTION_TIMER_EXPIRED:
                    onWfcRegistrationFailDetectionTimerExpired();
                    break;
                case EVENT_TEMPORARY_RESTRICTION_RELEASED:
                    onTemporaryRestrictionReleased();
                    break;
                default:
                    break;
            }
        }
    }
}
