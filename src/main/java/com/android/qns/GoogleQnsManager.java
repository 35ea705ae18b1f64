/*
 * Bridges radio and system events for one SIM slot to an AlternativeEventProvider, and decides
 * which transport (WWAN or WLAN) to prefer for emergency data. Unsolicited modem indications,
 * emergency callback mode (ECBM) events, emergency-APN data changes and posted call-state updates
 * all arrive as messages on one HandlerThread. There, EventHandler converts call, registration,
 * radio-link and coverage data and forwards it through QnsEventProvider. Emergency-related events
 * first update the shared EmcInfo record and then run evaluateEmcAccessNetwork, which combines
 * carrier config with that record to pick and publish a preferred transport. A broadcast receiver
 * tracks WFC connection attempts with a delayed timeout message, and close() removes every
 * registration before quitting the thread.
 */
package com.android.qns;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.AccessNetworkConstants;
import android.telephony.PreciseCallState;
import android.telephony.data.ApnSetting;
import android.util.Log;

import com.google.android.gril.ImsCallInfo;
import com.google.android.gril.ImsCallModification;
import com.google.android.gril.ImsCallRing;
import com.google.android.gril.LastCallFailCause;
import com.google.android.gril.MarginalCoverageInfo;
import com.google.android.gril.RadioLinkConditionInfo;
import com.google.android.gril.RegistrationStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

class GoogleQnsManager {

    /**
     * Log tag with the slot index in brackets; the nested classes reuse it through their manager
     * field, so their logs also name the slot.
     */
    final String TAG;
    /**
     * Bound to mHandlerThread's looper. The event dispatcher, the emergency data tracker, the
     * unsolicited-command listener, the WFC timeout and the posted call-state updates all target
     * it, so their handling runs one at a time on that thread.
     */
    Handler mHandler;
    Context mContext;
    final int mSlotId;
    /**
     * Started in initHandlerAndListener and stopped only by close(); its looper is also handed to
     * the tracker and the validator.
     */
    private HandlerThread mHandlerThread;

    private BroadcastReceiver mBroadcastReceiver;
    QnsEventProvider mEventProvider;

    private DataConnectionStatusTracker mEmcDataConnectionStatusTracker;
    private QnsEventDispatcher mQnsEventDispatcher;
    private QnsCarrierConfigManager mQnsCarrierConfigManager;

    /**
     * Created only by the first constructor; the second leaves it null, which is why each use in
     * this file checks for null first.
     */
    CellularNetworkValidator mCellularNetworkValidator;

    /**
     * Emergency-session state read and written by the handler cases and by
     * evaluateEmcAccessNetwork; it is built during field initialization and keeps a back-reference
     * used only for the log tag.
     */
    EmcInfo mEmcInfo = new EmcInfo(this);
    /**
     * Transport most recently chosen for emergency data; in this file it is read only by the log
     * line of the dual-transport case.
     */
    int mLastEmcAccessType = AccessNetworkConstants.TRANSPORT_TYPE_INVALID;

    /**
     * Order matters here. initHandlerAndListener must run before the tracker and the validator are
     * built, because both take mHandlerThread's looper. The dispatcher and tracker fields must be
     * assigned before registerEventForEmcPdn registers mHandler with them.
     */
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
        mEventProvider = new QnsEventProvider(this, eventListener, slotIndex);
        mBroadcastReceiver = new GoogleQnsManagerBroadcastReceiver(this);

        initHandlerAndListener();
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
     * Takes the tracker and the event provider from the caller instead of creating them, and never
     * creates a CellularNetworkValidator. As a result, validation requests through
     * QnsEventProvider return -1 and close() skips the validator.
     */
    GoogleQnsManager(
            Context context,
            int slotIndex,
            DataConnectionStatusTracker dataConnectionStatusTracker,
            QnsCarrierConfigManager qnsCarrierConfigManager,
            QnsEventDispatcher qnsEventDispatcher,
            QnsEventProvider qnsEventProvider) {
        mContext = context;
        mSlotId = slotIndex;
        TAG = GoogleQnsManager.class.getSimpleName() + "[" + mSlotId + "]";
        mEventProvider = qnsEventProvider;
        mBroadcastReceiver = new GoogleQnsManagerBroadcastReceiver(this);

        initHandlerAndListener();
        initBroadcastReceiver();
        mQnsCarrierConfigManager = qnsCarrierConfigManager;
        mEmcDataConnectionStatusTracker = dataConnectionStatusTracker;
        mQnsEventDispatcher = qnsEventDispatcher;
        registerEventForEmcPdn();
        GoogleQnsHelper.startGRilService(mContext);
    }

    /**
     * Starts the dedicated looper thread and registers the same EventHandler as this slot's
     * unsolicited-command listener, so modem indications are dispatched by message code in
     * EventHandler.handleMessage.
     */
    private void initHandlerAndListener() {
        mHandlerThread = new HandlerThread("GoogleQnsManagerThread");
        mHandlerThread.start();
        EventHandler handler =
                new EventHandler(this, mHandlerThread.getLooper());
        mHandler = handler;
        // The registration is keyed by slot, and close() removes it by the same slot id.
        GoogleQnsHelper.addUnsolCommandListener(mSlotId, handler);
    }

    /**
     * Listens only for the WFC connection-attempt action. The permission argument means only
     * senders holding MODIFY_PHONE_STATE are delivered. The null scheduler means onReceive runs on
     * the main thread, not on mHandlerThread.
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
     * The ECBM events reach EventHandler under their dispatcher constants. The tracker's emergency
     * data changes reach it under message code 18, the case that updates EmcInfo's data state.
     */
    private void registerEventForEmcPdn() {
        Log.d(TAG, "Register events of ECBM and data state for emergency APN.");

        List<Integer> events = new ArrayList<>();
        // ECBM entered / exited
        events.add(QnsEventDispatcher.QNS_EVENT_EMERGENCY_CALLBACK_MODE_ON);
        events.add(QnsEventDispatcher.QNS_EVENT_EMERGENCY_CALLBACK_MODE_OFF);
        mQnsEventDispatcher.registerEvent(events, mHandler);
        // Emergency data connection state changed
        mEmcDataConnectionStatusTracker.registerDataConnectionStatusChanged(mHandler, 18);
    }

    /**
     * Bits are tested in priority order: emergency (8), then video (2), then audio (1), so a mixed
     * mask takes the first match. For example, 3 gives VIDEO, 9 gives EMERGENCY, and 0 or a mask
     * with only other bits gives IDLE, which callers treat as "do not report".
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
        // Several inputs collapse onto one value: 1, 7 and 8 all yield HOLDING. Any value outside
        // 0 to 8 is logged and mapped to NOT_VALID rather than throwing.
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
     * Each optional sub-report is flattened. When radioLinkDegradation or blerInd is null, its
     * has-flag stays false and its numbers stay 0, so the listener must check the flags before
     * reading the values. The result is always forwarded, even when both parts are null.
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
     * Only regState 1, 2 or 3 is copied into the listener's RegistrationStatus and forwarded; any
     * other value is logged and dropped.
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

    /**
     * Used by the data, ECBM and call-state paths. Passing false means a dual-transport result is
     * published only if force reconnection is off or this evaluation finds the session over.
     */
    void evaluateEmcAccessNetwork() {
        evaluateEmcAccessNetwork(false);
    }

    void evaluateEmcAccessNetwork(boolean callDisconnected) {
        boolean forceReconnectionEnabled =
                mQnsCarrierConfigManager.isForceReconnectionForDomainSelectionEnabled();
        // With force reconnection off, an active emergency data connection is left to the other
        // evaluator and nothing is sent. With it on, evaluation continues even while the
        // connection is active.
        if (!forceReconnectionEnabled && mEmcDataConnectionStatusTracker.isActiveState()) {
            Log.d(
                    TAG,
                    "The RAT decision of emergency PDN in active state is handled by"
                            + " AccessNetworkEvaluator.");
            return;
        }

        int transportType =
                mQnsCarrierConfigManager.getQnsSupportedTransportType(ApnSetting.TYPE_EMERGENCY);
        // Default result. It stays WWAN for the WWAN-only config, for an unrecognised config
        // value, and in the dual-transport case unless the last fail cause is 3002.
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
                    // Resetting also zeroes the last fail cause, so the check just below then
                    // keeps WWAN. For example, when a session ends after a 3002 failure, the
                    // published choice is WWAN, not WLAN.
                    mEmcInfo.resetState();
                    callDisconnected = true;
                }

                // Same cause-to-transport rule as EmcInfo.checkAndSetReconnectionInProgress: cause
                // 3002 selects WLAN, and every other cause keeps WWAN.
                if (mEmcInfo.getLastCallFailCause() == 3002) {
                    accessNetwork = AccessNetworkConstants.TRANSPORT_TYPE_WLAN;
                }
                break;
            // An unrecognised config value falls back to WWAN. Unlike case 0, it is still
            // published below, because only transportType 0 is excluded there.
            default:
                Log.d(
                        TAG,
                        "evaluateEmcAccessNetwork: only allow WWAN due to invalid supported"
                                + " transport type = "
                                + transportType);
                break;
        }

        // With the WWAN-only config nothing is published, and mLastEmcAccessType is not updated.
        if (transportType != 0
                && accessNetwork != AccessNetworkConstants.TRANSPORT_TYPE_INVALID) {
            mLastEmcAccessType = accessNetwork;
            // WLAN-only and unrecognised configs always publish. The dual-transport config
            // publishes only when force reconnection is off or callDisconnected is true. Example
            // with config 2 and force reconnection on: a fail-cause event with 3002 (case 1 passes
            // true) publishes WLAN, while a later ECBM-off event that does not end the session
            // recomputes WLAN but sends nothing.
            if (transportType != 2
                    || (!forceReconnectionEnabled)
                    || callDisconnected) {
                mEventProvider.notifyEmergencyPreferredTransportType(accessNetwork);
            }
        }
    }

    /**
     * Unregisters each source that posts to mHandler before stopping the thread, and removes this
     * slot's unsolicited listener. quitSafely still delivers messages already due but drops
     * delayed ones not yet due, such as an unexpired WFC timeout.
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

    /**
     * Mutable record of the emergency session: last fail cause, emergency call state,
     * emergency-APN data state and transport, ECBM flag, and two derived flags
     * (connected-to-disconnected, reconnection in progress). Its setters are called in this file
     * only from mHandlerThread, either in handler cases or in the runnable posted by
     * QnsEventProvider.
     */
    static class EmcInfo {
        private int mLastCallFailCause;
        private int mCallState;
        private int mDataConnState;
        private boolean mEcbm;
        private boolean mDataConnectedToDisconnected;
        private boolean mReconnectionInProgress;
        private int mTransportType;
        final GoogleQnsManager manager;

        EmcInfo(GoogleQnsManager manager) {
            this.manager = manager;
            mLastCallFailCause = 0;
            mCallState = PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED;
            mDataConnState = DataConnectionStatusTracker.STATE_INACTIVE;
            mEcbm = false;
            mDataConnectedToDisconnected = false;
            mReconnectionInProgress = false;
            mTransportType = AccessNetworkConstants.TRANSPORT_TYPE_INVALID;
        }

        /**
         * Recording a failure immediately reruns the reconnection check in failure mode, so a
         * cause that points at a transport other than the current data transport starts a
         * reconnection.
         */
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

        /**
         * Clears only the per-session results. Call state, data state, transport and ECBM are
         * kept, so the next evaluation still sees current conditions.
         */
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

        /**
         * Cause 3002 maps to WLAN and any other cause to WWAN. In failure mode, a reconnection
         * starts when a cause is set, the data transport is known, and the two differ; for
         * example, data on WWAN with cause 3002 gives true. In data mode, the flag clears only
         * once data is CONNECTED on that same transport, such as WLAN connected while 3002 is
         * still stored.
         */
        private void checkAndSetReconnectionInProgress(boolean isFromCallFailure) {
            int lastCallFailCauseTransportType =
                    mLastCallFailCause == 3002
                            ? AccessNetworkConstants.TRANSPORT_TYPE_WLAN
                            : AccessNetworkConstants.TRANSPORT_TYPE_WWAN;
            if (isFromCallFailure) {
                if (mLastCallFailCause != 0
                        && mTransportType != AccessNetworkConstants.TRANSPORT_TYPE_INVALID
                        && mTransportType != lastCallFailCauseTransportType) {
                    mReconnectionInProgress = true;
                }
            } else {
                if (mReconnectionInProgress
                        && mDataConnState == DataConnectionStatusTracker.STATE_CONNECTED
                        && mTransportType == lastCallFailCauseTransportType) {
                    mReconnectionInProgress = false;
                }
            }
        }

        public boolean isReconnectionInProgress() {
            return mReconnectionInProgress;
        }

        /**
         * The transition check must compare against the previous mDataConnState, before it is
         * overwritten. CONNECTED or HANDOVER to INACTIVE sets the flag, INACTIVE to CONNECTED
         * clears it, and other transitions leave it unchanged.
         */
        public void setDataConnState(
                DataConnectionStatusTracker.DataConnectionChangedInfo dataConnInfo) {
            Log.d(manager.TAG, "EmcInfo: setDataConnState = " + dataConnInfo);
            // Remember when a connection in state 2 or 3 drops to state 0
            if ((mDataConnState == DataConnectionStatusTracker.STATE_CONNECTED
                            || mDataConnState == DataConnectionStatusTracker.STATE_HANDOVER)
                    && dataConnInfo.state() == DataConnectionStatusTracker.STATE_INACTIVE) {
                mDataConnectedToDisconnected = true;
            } else if (mDataConnectedToDisconnected
                    && dataConnInfo.state() == DataConnectionStatusTracker.STATE_CONNECTED) {
                mDataConnectedToDisconnected = false;
            }
            // State is overwritten only after the transition check. The reconnection check then
            // runs in data mode with the new state and transport.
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

    /**
     * Single dispatcher for every message sent to mHandler. Codes come from the event dispatcher,
     * the tracker registration, the unsolicited listener and the local WFC timeout, so each one
     * must map to exactly one case here.
     */
    static final class EventHandler extends Handler {
        final GoogleQnsManager manager;

        EventHandler(GoogleQnsManager manager, Looper looper) {
            super(looper);
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // Last call fail cause
                    // Passing true makes the dual-transport result publish even when force
                    // reconnection is on.
                    manager.mEmcInfo.setLastCallFailCause(msg.arg1);
                    manager.evaluateEmcAccessNetwork(true);
                    break;

                case 100: // WFC connection attempt timed out
                    // Reached only if 125 seconds pass after a TRY_STATUS 1 broadcast with no
                    // later broadcast removing this message. It reports the attempt as failed.
                    manager.mEventProvider.notifyTryWfcConnectionState(false);
                    break;

                case 18: // Emergency data connection state changed
                    // The tracker wraps its DataConnectionChangedInfo in an AsyncResult. The cast
                    // relies on code 18 being sent only by the registration in
                    // registerEventForEmcPdn.
                    AsyncResult ar = (AsyncResult) msg.obj;
                    DataConnectionStatusTracker.DataConnectionChangedInfo
                            dataConnectionChangedInfo =
                                    (DataConnectionStatusTracker.DataConnectionChangedInfo)
                                            ar.result;
                    manager.mEmcInfo.setDataConnState(dataConnectionChangedInfo);
                    manager.evaluateEmcAccessNetwork();
                    break;

                case QnsEventDispatcher.QNS_EVENT_EMERGENCY_CALLBACK_MODE_ON: // ECBM entered
                    manager.mEmcInfo.setEcbm(true);
                    manager.evaluateEmcAccessNetwork();
                    break;

                case QnsEventDispatcher.QNS_EVENT_EMERGENCY_CALLBACK_MODE_OFF: // ECBM exited
                    manager.mEmcInfo.setEcbm(false);
                    manager.evaluateEmcAccessNetwork();
                    break;

                case 2:
                    ImsCallInfo callInfo = (ImsCallInfo) msg.obj;
                    Log.d(manager.TAG, "EVENT_UNSOL_IMS_CALL_INFO");

                    int callState = callInfo.callState;
                    int qnsCallType = manager.convertCallTypeToQnsCallType(callInfo.callType);
                    int preciseCallState = manager.convertCallStateToPreciseCallState(callState);

                    // Idle call types are not reported.
                    if (qnsCallType != QnsConstants.CALL_TYPE_IDLE) {
                        manager.mEventProvider.notifyCallInfo(
                                callInfo.callId, qnsCallType, preciseCallState);
                    }
                    // ECBM is only ever set to true here, never cleared; leaving ECBM arrives
                    // through the dispatcher's ECBM-off event.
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

                    // A nonzero release cause ends handling with no report. Otherwise the ring is
                    // always reported as INCOMING.
                    if (callRing.mtCallReleaseCause != 0) {
                        return;
                    }

                    // Reuses the qnsCallType local declared in case 2, since all cases of a Java
                    // switch share one scope.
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

                case 4:
                    ImsCallModification callModification = (ImsCallModification) msg.obj;
                    Log.d(manager.TAG, "EVENT_UNSOL_IMS_CALL_MODIFICATION");
                    // A modification is always reported as ACTIVE; its type is VIDEO when isVtCall
                    // is set and VOICE otherwise.
                    int qnsType = QnsConstants.CALL_TYPE_VOICE;
                    int qnsState = PreciseCallState.PRECISE_CALL_STATE_ACTIVE;

                    if (callModification.isVtCall) {
                        qnsType = QnsConstants.CALL_TYPE_VIDEO;
                    }
                    manager.mEventProvider.notifyCallInfo(
                            callModification.callId, qnsType, qnsState);
                    break;
                default:
                    Log.d(manager.TAG, "Unhandled event = " + msg.what);
                    break;
            }
        }
    }

    /**
     * onReceive runs on the main thread. Sending or removing messages on mHandler from there works
     * because a Handler accepts messages from any thread.
     */
    static class GoogleQnsManagerBroadcastReceiver extends BroadcastReceiver {
        final GoogleQnsManager manager;

        GoogleQnsManagerBroadcastReceiver(GoogleQnsManager manager) {
            super();
            this.manager = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(manager.TAG, "onReceive: " + intent);
            switch (action) {
                case "com.google.android.wfcactivation.TRY_WFC_CONNECTION":
                    // A missing SUB_ID defaults to -1 and is compared with the slot's current
                    // subscription id; a mismatch drops the broadcast.
                    int subId = intent.getIntExtra("SUB_ID", -1);
                    int sudId = QnsUtils.getSubId(manager.mContext, manager.mSlotId);
                    if (subId != sudId) {
                        Log.d(manager.TAG, "Inent subId: " + subId + ", sudId: " + sudId);
                        return;
                    }
                    // Only TRY_STATUS 1 counts as true; a missing or any other value is false.
                    // True reports at once and arms the 125000 ms timeout as message 100, while
                    // false cancels any pending timeout.
                    boolean status = intent.getIntExtra("TRY_STATUS", 0) == 1;
                    manager.mEventProvider.notifyTryWfcConnectionState(status);
                    if (status) {
                        manager.mHandler.sendEmptyMessageDelayed(100, 125000L);
                    } else {
                        manager.mHandler.removeMessages(100);
                    }
            }
        }
    }

    /**
     * Event provider whose overrides send network-validation requests and listener registration to
     * the manager's CellularNetworkValidator when one exists; the emergency call-state override
     * feeds EmcInfo.
     */
    static class QnsEventProvider extends AlternativeEventProvider {
        final GoogleQnsManager manager;

        QnsEventProvider(
                GoogleQnsManager manager,
                AlternativeEventListener listener,
                int slotId) {
            super(listener, slotId);
            this.manager = manager;
        }

        @Override
        public int requestNetworkValidation(int apnType) {
            Log.d(manager.TAG, "requestNetworkValidate: " + ApnSetting.getApnTypeString(apnType));
            if (manager.mCellularNetworkValidator != null) {
                return manager.mCellularNetworkValidator.requestNetworkValidation(apnType);
            } else {
                // Returned when no validator exists, as with the second constructor.
                return -1;
            }
        }

        @Override
        public void registerCellularNetworkValidationStatusChanged(
                int apnType, Executor executor, Consumer<Integer> statusListener) {
            if (manager.mCellularNetworkValidator != null) {
                manager.mCellularNetworkValidator.registerCellularNetworkValidationStatusChanged(
                        apnType, executor, statusListener);
            }
        }

        @Override
        public void unregisterCellularNetworkValidationStatusChanged(int apnType) {
            if (manager.mCellularNetworkValidator != null) {
                manager.mCellularNetworkValidator
                        .unregisterCellularNetworkValidationStatusChanged(apnType);
            }
        }

        @Override
        public void setEmergencyPreciseCallState(int callState) {
            // Posting moves the state update and the reevaluation onto mHandlerThread, in order
            // with the other emergency events. The stored call state feeds the IDLE check in
            // evaluateEmcAccessNetwork.
            manager.mHandler.post(
                    () -> {
                        manager.mEmcInfo.setCallState(callState);
                        manager.evaluateEmcAccessNetwork();
                    });
        }
    }
}
