package com.android.qns;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.AccessNetworkConstants;
import android.telephony.PreciseCallState;
import android.telephony.data.ApnSetting;
import android.util.Log;

import com.google.android.gril.RadioLinkConditionInfo;
import com.google.android.gril.RegistrationStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-slot manager that turns modem call, registration and radio-link events into provider
 * notifications and picks the preferred transport for the emergency APN. Its handler work runs on
 * its own handler thread.
 */
class GoogleQnsManager {

    final String TAG;
    Handler mHandler;
    Context mContext;
    final int mSlotId;
    private HandlerThread mHandlerThread;

    private BroadcastReceiver mBroadcastReceiver;
    GoogleQnsManager$QnsEventProvider mEventProvider;

    private DataConnectionStatusTracker mEmcDataConnectionStatusTracker;
    private QnsEventDispatcher mQnsEventDispatcher;
    private QnsCarrierConfigManager mQnsCarrierConfigManager;

    CellularNetworkValidator mCellularNetworkValidator;

    GoogleQnsManager$EmcInfo mEmcInfo = new GoogleQnsManager$EmcInfo(this);
    /**
     * Starts invalid. It is updated on every evaluation that gets past the early return unless the
     * supported transport type is 0, so a WWAN-only setup never changes it.
     */
    int mLastEmcAccessType = AccessNetworkConstants.TRANSPORT_TYPE_INVALID;

    GoogleQnsManager(
            Context context,
            AlternativeEventListener eventListener,
            QnsCarrierConfigManager qnsCarrierConfigManager,
            QnsTelephonyListener qnsTelephonyListener,
            QnsEventDispatcher qnsEventDispatcher,
            int slotIndex) {

        mContext = context;
        mSlotId = slotIndex;
        TAG = GoogleQnsManager.class.getSimpleName() + "[" + mSlotId + "]";
        mEventProvider = new GoogleQnsManager$QnsEventProvider(this, eventListener, slotIndex);
        mBroadcastReceiver = new GoogleQnsManager$GoogleQnsManagerBroadcastReceiver(this);

        // The handler thread must exist before the tracker and validator below, which both take
        // its looper. registerEventForEmcPdn also needs mHandler.
        initHandlerAndListener();
        // Registered after the handler exists, because onReceive posts the timeout message to
        // mHandler.
        initBroadcastReceiver();
        mQnsCarrierConfigManager = qnsCarrierConfigManager;
        mQnsEventDispatcher = qnsEventDispatcher;
        mEmcDataConnectionStatusTracker =
                new DataConnectionStatusTracker(
                        mContext,
                        qnsTelephonyListener,
                        mHandlerThread.getLooper(),
                        slotIndex,
                        ApnSetting.TYPE_EMERGENCY);
        registerEventForEmcPdn();
        GoogleQnsHelper.startGRilService(mContext);
        mCellularNetworkValidator =
                new CellularNetworkValidator(
                        mContext,
                        mQnsCarrierConfigManager,
                        qnsTelephonyListener,
                        slotIndex,
                        mHandlerThread.getLooper());
    }

    /**
     * This constructor takes the tracker and event provider from the caller and builds no
     * CellularNetworkValidator. mCellularNetworkValidator therefore stays null, and validation
     * requests through the provider return -1.
     */
    GoogleQnsManager(
            Context context,
            int slotIndex,
            DataConnectionStatusTracker dataConnectionStatusTracker,
            QnsCarrierConfigManager qnsCarrierConfigManager,
            QnsEventDispatcher qnsEventDispatcher,
            GoogleQnsManager$QnsEventProvider qnsEventProvider) {
        mContext = context;
        mSlotId = slotIndex;
        TAG = GoogleQnsManager.class.getSimpleName() + "[" + mSlotId + "]";
        mEventProvider = qnsEventProvider;
        mBroadcastReceiver = new GoogleQnsManager$GoogleQnsManagerBroadcastReceiver(this);

        initHandlerAndListener();
        initBroadcastReceiver();
        mQnsCarrierConfigManager = qnsCarrierConfigManager;
        mEmcDataConnectionStatusTracker = dataConnectionStatusTracker;
        mQnsEventDispatcher = qnsEventDispatcher;
        registerEventForEmcPdn();
        GoogleQnsHelper.startGRilService(mContext);
    }

    /**
     * Handler messages and posted emergency call-state updates run on this thread, so EmcInfo
     * changes from those paths happen in arrival order.
     */
    private void initHandlerAndListener() {
        mHandlerThread = new HandlerThread("GoogleQnsManagerThread");
        mHandlerThread.start();
        GoogleQnsManager$EventHandler handler =
                new GoogleQnsManager$EventHandler(this, mHandlerThread.getLooper());
        mHandler = handler;
        // Modem events for this slot are delivered to this handler. close() removes the listener
        // by slot id only.
        GoogleQnsHelper.addUnsolCommandListener(mSlotId, handler);
    }

    /**
     * Only senders holding MODIFY_PHONE_STATE can deliver this action. The receiver is exported so
     * that other apps can send it.
     */
    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.google.android.wfcactivation.TRY_WFC_CONNECTION");
        mContext.registerReceiver(
                mBroadcastReceiver,
                intentFilter,
                Manifest.permission.MODIFY_PHONE_STATE,
                /* scheduler= */ null,
                Context.RECEIVER_EXPORTED);
    }

    /**
     * The codes 18, 19 and 20 must match the cases in the event handler.
     */
    private void registerEventForEmcPdn() {
        Log.d(TAG, "Register events of ECBM and data state for emergency APN.");

        List<Integer> events = new ArrayList<>();
        // ECBM entered / exited
        events.add(19);
        events.add(20);
        mQnsEventDispatcher.registerEvent(events, mHandler);
        // Emergency data connection state changed
        mEmcDataConnectionStatusTracker.registerDataConnectionStatusChanged(mHandler, 18);
    }

    /**
     * The call type is a bit mask, and emergency wins over video, which wins over audio. For
     * example, 11 (8|2|1) gives emergency and 3 (2|1) gives video. A mask with none of bits 1, 2
     * or 8 maps to idle.
     */
    int convertCallTypeToQnsCallType(int callType) {
        if (isEmergencyCall(callType)) {
            return QnsConstants.CALL_TYPE_EMERGENCY;
        } else if (hasVideo(callType)) {
            return QnsConstants.CALL_TYPE_VIDEO;
        } else if (hasAudio(callType)) {
            return QnsConstants.CALL_TYPE_VOICE;
        }

        return QnsConstants.CALL_TYPE_IDLE;
    }

    // Maps the modem call state to a PreciseCallState value.
    int convertCallStateToPreciseCallState(int callState) {
        // States 7 and 8 fold into HOLDING like state 1. Any other unknown value is logged and
        // mapped to NOT_VALID.
        switch (callState) {
            case 0:
                return PreciseCallState.PRECISE_CALL_STATE_ACTIVE;
            case 1:
                return PreciseCallState.PRECISE_CALL_STATE_HOLDING;
            case 2:
                return PreciseCallState.PRECISE_CALL_STATE_DIALING;
            case 3:
                return PreciseCallState.PRECISE_CALL_STATE_ALERTING;
            case 4:
                return PreciseCallState.PRECISE_CALL_STATE_INCOMING;
            case 5:
                return PreciseCallState.PRECISE_CALL_STATE_WAITING;
            case 6:
                return PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED;
            case 7:
                return PreciseCallState.PRECISE_CALL_STATE_HOLDING;
            case 8:
                return PreciseCallState.PRECISE_CALL_STATE_HOLDING;
            default:
                Log.d(TAG, "Invalid call state = " + callState);
                return PreciseCallState.PRECISE_CALL_STATE_NOT_VALID;
        }
    }

    private boolean isEmergencyCall(int types) {
        return (types & 8) != 0;
    }

    private boolean hasAudio(int types) {
        return (types & 1) != 0;
    }

    private boolean hasVideo(int types) {
        return (types & 2) != 0;
    }

    /**
     * Either part of the info may be null. A missing part is sent with its has-flag false and its
     * values left at false or 0, so listeners must check the flags before reading the values.
     */
    void handleRadioLinkConditionInfo(RadioLinkConditionInfo radioLinkConditionInfo) {
        boolean isDegraded = false;
        int degradationEvent = 0;
        boolean hasRadioLinkDegradation = false;

        boolean hasBlerInd = false;
        int uplinkBlerStatus = 0;
        int downlinkBlerStatus = 0;

        RadioLinkConditionInfo.RadioLinkDegradation radioLinkDegradation =
                radioLinkConditionInfo.radioLinkDegradation;
        if (radioLinkDegradation != null) {
            isDegraded = radioLinkDegradation.isDegraded;
            degradationEvent = radioLinkDegradation.degradationEvent;
            hasRadioLinkDegradation = true;
        }

        RadioLinkConditionInfo.BlerInd blerInd = radioLinkConditionInfo.blerInd;
        if (blerInd != null) {
            uplinkBlerStatus = blerInd.uplinkBlerStatus;
            downlinkBlerStatus = blerInd.downlinkBlerStatus;
            hasBlerInd = true;
        }

        AlternativeEventListener.RadioLinkConditionInfo qnsRadioLinkConditionInfo =
                new AlternativeEventListener.RadioLinkConditionInfo(
                        hasRadioLinkDegradation,
                        isDegraded,
                        degradationEvent,
                        hasBlerInd,
                        uplinkBlerStatus,
                        downlinkBlerStatus);

        mEventProvider.notifyRadioLinkConditionInfo(qnsRadioLinkConditionInfo);
    }

    /**
     * Only registration states 1, 2 and 3 are forwarded. Every other state is logged and dropped.
     */
    void handleRegistrationStatus(RegistrationStatus registrationStatus) {
        int regState = registrationStatus.regState;
        if ((regState == 1) || (regState == 2) || (regState == 3)) {
            AlternativeEventListener.RegistrationStatus qnsRegistrationStatus =
                    new AlternativeEventListener.RegistrationStatus(
                            registrationStatus.regState,
                            registrationStatus.causeCode,
                            registrationStatus.selectedPcscfAddress,
                            registrationStatus.pcscfAddressList);
            mEventProvider.notifyImsRegistrationStatus(qnsRegistrationStatus);
        } else {
            Log.d(TAG, "Unhandle registration status: " + registrationStatus.regState);
        }
    }

    void evaluateEmcAccessNetwork() {
        evaluateEmcAccessNetwork(false);
    }

    /**
     * callDisconnected lets the chosen transport be reported even when dual transport and force
     * reconnection are both in effect. Without it, that combination records the choice but does
     * not notify.
     */
    void evaluateEmcAccessNetwork(boolean callDisconnected) {
        boolean forceReconnectionEnabled =
                mQnsCarrierConfigManager.isForceReconnectionForDomainSelectionEnabled();
        // With force reconnection off, an active emergency PDN is left to the other evaluator.
        // With it on, evaluation continues even while the PDN is active.
        if (!forceReconnectionEnabled && mEmcDataConnectionStatusTracker.isActiveState()) {
            Log.d(
                    TAG,
                    "The RAT decision of emergency PDN in active state is handled by"
                            + " AccessNetworkEvaluator.");
            return;
        }

        int transportType =
                mQnsCarrierConfigManager.getQnsSupportedTransportType(ApnSetting.TYPE_EMERGENCY);
        // WWAN is the default, so an unrecognised supported transport type still resolves to WWAN.
        int accessNetwork = AccessNetworkConstants.TRANSPORT_TYPE_WWAN;

        switch (transportType) {
            case 0: // WWAN only
                Log.d(
                        TAG,
                        "evaluateEmcAccessNetwork: only allow WWAN due to supported transport type"
                                + " = "
                                + transportType);
                accessNetwork = AccessNetworkConstants.TRANSPORT_TYPE_WWAN;
                break;
            case 1: // WLAN only
                Log.d(
                        TAG,
                        "evaluateEmcAccessNetwork: only allow WLAN due to supported transport type"
                                + " = "
                                + transportType);
                accessNetwork = AccessNetworkConstants.TRANSPORT_TYPE_WLAN;
                break;
            case 2: // WWAN and WLAN
                Log.d(
                        TAG,
                        "evaluateEmcAccessNetwork: "
                                + mEmcInfo.toString()
                                + ", Last EMC access network type = "
                                + AccessNetworkConstants.transportTypeToString(
                                        mLastEmcAccessType)
                                + ", Force reconnection enabled = "
                                + forceReconnectionEnabled);

                // The emergency session counts as over only if every condition holds: data went
                // from connected to out of service, no reconnection is pending (checked only with
                // force reconnection on), the device is not in ECBM, and the call state was
                // reported as IDLE. The initial DISCONNECTED state does not match. When it counts
                // as over, the state is cleared and the result is sent as a disconnect.
                if (mEmcInfo.isDataConnectedToDisconnected()
                        && ((!forceReconnectionEnabled)
                                || (forceReconnectionEnabled
                                && (!mEmcInfo.isReconnectionInProgress())))
                        && (!mEmcInfo.isInEcbm())
                        && (mEmcInfo.getCallState() == PreciseCallState.PRECISE_CALL_STATE_IDLE)) {
                    mEmcInfo.resetState();
                    callDisconnected = true;
                }

                // This runs after the reset above, so a reset in the same pass clears the fail
                // cause and the result stays WWAN.
                if (mEmcInfo.getLastCallFailCause() == 3002) {
                    accessNetwork = AccessNetworkConstants.TRANSPORT_TYPE_WLAN;
                }
                break;
            default:
                Log.d(
                        TAG,
                        "evaluateEmcAccessNetwork: only allow WWAN due to invalid supported"
                                + " transport type = "
                                + transportType);
                break;
        }

        // WWAN-only configurations never record or notify. The invalid-type branch does record and
        // notify WWAN.
        if (transportType != 0
                && accessNetwork != AccessNetworkConstants.TRANSPORT_TYPE_INVALID) {
            mLastEmcAccessType = accessNetwork;
            if (transportType != 2
                    || (!forceReconnectionEnabled)
                    || callDisconnected) {
                mEventProvider.notifyEmergencyPreferredTransportType(accessNetwork);
            }
        }
    }

    /**
     * Undoes the registrations made by the constructors. The validator is closed only when one was
     * created.
     */
    void close() {
        mContext.unregisterReceiver(mBroadcastReceiver);
        mQnsEventDispatcher.unregisterEvent(mHandler);
        mEmcDataConnectionStatusTracker.unRegisterDataConnectionStatusChanged(mHandler);
        if (mCellularNetworkValidator != null) {
            mCellularNetworkValidator.close();
        }
        GoogleQnsHelper.removeUnsolCommandListener(mSlotId);
        // Lets the validator's posted cleanup run first.
        mHandlerThread.quitSafely();
    }
}
