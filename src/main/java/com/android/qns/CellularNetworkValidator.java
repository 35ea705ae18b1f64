/*
 * Answers on-demand cellular validation requests for the IMS and emergency APN types by polling
 * modem data call statistics instead of probing a server. A carrier config load arrives as a
 * message on the private handler; it refreshes the subscription id and re-registers the data
 * connection state listeners and network callbacks that feed each type's NetworkValidationHelper.
 * A request starts a stats check, marks the helper in progress and queues a delayed poll message.
 * Each poll then reports success, schedules itself again, or reports failure once the helper's
 * retry budget runs out. The handler and the helpers read the helper map, poll interval and
 * subscription id directly from this object.
 */
package com.android.qns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerExecutor;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PreciseDataConnectionState;
import android.telephony.SubscriptionManager;
import android.telephony.data.ApnSetting;
import android.util.Log;
import android.util.Pair;

import com.google.android.gril.BearerStatsInfo;
import com.google.android.gril.DataCallStats;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class CellularNetworkValidator {
    /**
     * Number of stats polls per validation. The helper resets its counter to this value when it
     * enters in progress, and sizes its wake lock timeout as one interval more than this many
     * polls.
     */
    static final int VALIDATION_MAX_RETRY_COUNT = 10;

    private final String LOG_TAG;
    private static final String LOG_TAG_STATIC = "CellularNetworkValidator[s]";

    private final Context mContext;
    final ConnectivityManager mConnectivityManager;
    final HandlerExecutor mHandlerExecutor;
    final Handler mHandler;

    private final QnsCarrierConfigManager mQnsCarrierConfigManager;
    private final QnsTelephonyListener mQnsTelephonyListener;

    /**
     * Keyed by APN type. The constructor fills only the IMS and emergency entries, so a lookup for
     * any other type returns null, and the public methods treat that as an unknown type.
     */
    final Map<Integer, NetworkValidationHelper> mValidationHelperMap = new HashMap<>();
    /**
     * Stats from the most recent poll, overwritten by every poll whichever helper queued it.
     */
    DataCallStats mLastDataCallStats;
    private final int mSlotIndex;
    /**
     * Read by each helper when it builds its network request, so it must be updated before
     * registerListeners runs.
     */
    int mSubId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
    /**
     * Delay in milliseconds between polls, recomputed on each accepted request and shared by both
     * helpers. The helper also sizes its wake lock from it, so it has to be set before the status
     * becomes in progress.
     */
    int mRetryTime;
    /**
     * Lets a config reload tear down the previous registrations before adding new ones.
     */
    private boolean mListenerRegistered;
    final PowerManager mPowerManager;

    public CellularNetworkValidator(Context context, QnsCarrierConfigManager qnsConfigManager,
            QnsTelephonyListener qnsTelephonyListener, int slotIndex, Looper looper) {
        mContext = context;
        mSlotIndex = slotIndex;
        // The handler on the given looper receives config, data connection and poll events. The
        // executor built on it runs DNS query callbacks on that same thread.
        mHandler = new GoogleNetworkValidatorHandler(this, looper);
        mHandlerExecutor = new HandlerExecutor(mHandler);
        mConnectivityManager = context.getSystemService(ConnectivityManager.class);
        mQnsCarrierConfigManager = qnsConfigManager;
        mQnsTelephonyListener = qnsTelephonyListener;
        // Both helpers live as long as this object; only their listener registrations come and go.
        mValidationHelperMap.put(
                ApnSetting.TYPE_IMS, new NetworkValidationHelper(this, ApnSetting.TYPE_IMS));
        mValidationHelperMap.put(
                ApnSetting.TYPE_EMERGENCY, new NetworkValidationHelper(this, ApnSetting.TYPE_EMERGENCY));

        mPowerManager = context.getSystemService(PowerManager.class);

        LOG_TAG = CellularNetworkValidator.class.getSimpleName() + "_" + slotIndex;
        // Registration comes after every field the handler touches has been set.
        mQnsCarrierConfigManager.registerForConfigurationLoaded(
                mHandler, GoogleNetworkValidatorHandler.EVENT_CARRIER_CONFIG_LOADED
        );

        log("CellularNetworkValidator created.");
    }

    void onConfigurationLoaded() {
        // Refreshed first because registerListeners makes the helpers build network requests from
        // this id.
        mSubId = QnsUtils.getSubId(mContext, mSlotIndex);

        // Unregistering before re-registering keeps a single registration per handler and drops
        // network callbacks built with an older subscription id.
        if (mListenerRegistered) {
            unregisterListeners();
        }

        // When the config disables validation, listeners stay unregistered and the helpers get no
        // further data connection updates.
        if (isCellularValidationEnabled()) {
            registerListeners();
        }
    }

    /**
     * Runs on the handler thread for each delayed poll queued by requestNetworkValidation or by
     * itself. It reads the latest stats for the helper's data connection, then either ends
     * validation or queues the next poll mRetryTime later.
     */
    final void handleGetDataCallStats(NetworkValidationHelper nvHelper) {
        log("handleGetDataCallStats " + nvHelper);

        // The connection may have dropped or left cellular since the poll was queued. In that case
        // the status is reset to not requested rather than reported as a failure.
        if (!nvHelper.isCellularValidationCheckAvailable()) {
            log("handleGetDataCallStats invalid state.");
            nvHelper.setValidateStatus(
                    PreciseDataConnectionState.NETWORK_VALIDATION_NOT_REQUESTED);
            return;
        }

        mLastDataCallStats = GoogleQnsHelper.getDataCallStats(
                mSlotIndex, nvHelper.getDataConnectionId());

        // Missing stats give unsupported, which is not success, so it takes the retry path like a
        // failed check.
        int networkValidationStatus = getValidationStatus(mLastDataCallStats);
        if (networkValidationStatus
                == PreciseDataConnectionState.NETWORK_VALIDATION_SUCCESS) {
            nvHelper.setValidateStatus(networkValidationStatus);
            return;
        }

        // Starting from a budget of 10, polls 1 to 9 bring the counter from 9 down to 1 and
        // reschedule. Poll 10 brings it to 0 and reports failure, so at most 10 polls run, about
        // mRetryTime apart.
        if (nvHelper.decreaseRetryCount()) {
            if (nvHelper.isCellularValidationCheckAvailable()) {
                Message retryMessage =
                        mHandler.obtainMessage(GoogleNetworkValidatorHandler.EVENT_GET_DATA_CALL_STATS, nvHelper);
                mHandler.sendMessageDelayed(retryMessage, mRetryTime);
            } else {
                nvHelper.setValidateStatus(
                        PreciseDataConnectionState.NETWORK_VALIDATION_NOT_REQUESTED);
            }
        } else {
            nvHelper.setValidateStatus(
                    PreciseDataConnectionState.NETWORK_VALIDATION_FAILURE);
        }
    }

    /**
     * Any downlink packet means success; otherwise the uplink counters decide. Example: downlink
     * 0, ack-mode transmitted 5, acknowledged 3 and no unack-mode packets gives success. The same
     * numbers with acknowledged 0 give failure.
     */
    private int getValidationStatus(DataCallStats dataCallStats) {
        if (dataCallStats == null) {
            log("getValidationStatus: NETWORK_VALIDATION_UNSUPPORTED");

            return PreciseDataConnectionState.NETWORK_VALIDATION_UNSUPPORTED;
        }

        // Downlink packets count whether they were delivered to the application processor or to
        // the modem.
        int dlPacketTotalNum = dataCallStats.getDlPacketNumToAp()
                + dataCallStats.getDlPacketNumToModem();
        int ulPacketNumTransmittedOnAckMode = 0;
        int ulPacketNumAcknowledged = 0;
        int ulPacketNumTransmittedOnUnAckMode = 0;
        int ulPacketNumUnacknowledged = 0;

        // The uplink counters are taken from the last matching bearer, not summed across bearers.
        for (BearerStatsInfo bearerStats : dataCallStats.getBearerStatsList()) {
            if (bearerStats.getUlPacketNumTransmittedOnAckMode() > 0) {
                ulPacketNumTransmittedOnAckMode = bearerStats.getUlPacketNumTransmittedOnAckMode();
                ulPacketNumAcknowledged = bearerStats.getUlPacketNumAcknowledged();
            } else if (bearerStats.getUlPacketNumTransmittedOnUnAckMode() > 0) {
                ulPacketNumUnacknowledged = bearerStats.getUlPacketNumTotal()
                        - bearerStats.getUlPacketNumTransmittedOnAckMode();
                ulPacketNumTransmittedOnUnAckMode = bearerStats.getUlPacketNumTransmittedOnUnAckMode();
            }
        }

        log("getValidationStatus dlPacketNum:" + dlPacketTotalNum + " | ulPacketNumAckMode:"
                + ulPacketNumTransmittedOnAckMode + ", ulPacketNumAcknowledged:"
                + ulPacketNumAcknowledged + " | ulPacketNumUnackMode:" + ulPacketNumUnacknowledged
                + ", ulPacketNumTransmittedOnUnAckMode:" + ulPacketNumTransmittedOnUnAckMode);

        int status;
        // Success needs downlink traffic, or ack-mode uplink that was both sent and acknowledged.
        // In the ack-mode case, any counted unack-mode uplink must also show transmitted packets.
        if (dlPacketTotalNum > 0 || (ulPacketNumTransmittedOnAckMode > 0
                && ulPacketNumAcknowledged > 0 && (ulPacketNumUnacknowledged <= 0
                || ulPacketNumTransmittedOnUnAckMode > 0))) {
            status =
                    PreciseDataConnectionState.NETWORK_VALIDATION_SUCCESS;

            log("getValidationStatus: NETWORK_VALIDATION_SUCCESS");
        } else {
            status =
                    PreciseDataConnectionState.NETWORK_VALIDATION_FAILURE;

            log("getValidationStatus: NETWORK_VALIDATION_FAILURE");
        }
        return status;
    }

    /**
     * Both APN types report through one handler event; the handler routes each state by the APN
     * types it lists.
     */
    private void registerListeners() {
        log("registerListeners");

        mListenerRegistered = true;
        mQnsTelephonyListener.registerPreciseDataConnectionStateChanged(ApnSetting.TYPE_IMS, mHandler,
                GoogleNetworkValidatorHandler.EVENT_PRECISE_DATA_CONNECTION_STATE_CHANGED, null, true);
        mQnsTelephonyListener.registerPreciseDataConnectionStateChanged(ApnSetting.TYPE_EMERGENCY, mHandler,
                GoogleNetworkValidatorHandler.EVENT_PRECISE_DATA_CONNECTION_STATE_CHANGED, null, true);

        // Network callbacks are added after the state listeners, and each helper builds its
        // request from the current mSubId.
        mValidationHelperMap.get(ApnSetting.TYPE_IMS).registerNetworkCallback();
        mValidationHelperMap.get(ApnSetting.TYPE_EMERGENCY).registerNetworkCallback();
    }

    private void unregisterListeners() {
        log("unregisterListeners");

        mQnsTelephonyListener.unregisterPreciseDataConnectionStateChanged(ApnSetting.TYPE_IMS, mHandler);
        mQnsTelephonyListener.unregisterPreciseDataConnectionStateChanged(ApnSetting.TYPE_EMERGENCY, mHandler);
        mValidationHelperMap.get(ApnSetting.TYPE_IMS).unregisterNetworkCallback();
        mValidationHelperMap.get(ApnSetting.TYPE_EMERGENCY).unregisterNetworkCallback();

        mListenerRegistered = false;
    }

    /**
     * Config unregistration happens at once on the caller's thread. Listener teardown is posted,
     * so it runs on the handler thread after the messages already queued there.
     */
    public void close() {
        mQnsCarrierConfigManager.unregisterForConfigurationLoaded(mHandler);
        mHandler.post(this::closeInternal);
    }

    /**
     * Removes the same registrations as unregisterListeners, on the handler thread.
     */
    private void closeInternal() {
        log("CellularNetworkValidator closeInternal()");
        mQnsTelephonyListener.unregisterPreciseDataConnectionStateChanged(ApnSetting.TYPE_IMS, mHandler);
        mQnsTelephonyListener.unregisterPreciseDataConnectionStateChanged(ApnSetting.TYPE_EMERGENCY, mHandler);
        mValidationHelperMap.get(ApnSetting.TYPE_IMS).unregisterNetworkCallback();
        mValidationHelperMap.get(ApnSetting.TYPE_EMERGENCY).unregisterNetworkCallback();
    }

    /**
     * Synchronized on this object, so two callers cannot both pass the in-progress check. Returns
     * -1 when no check was started; otherwise it returns the code from starting the stats check,
     * where 0 means a poll was queued. Branches are tried in order: unknown type, then a disabled
     * config or non-positive timer, then a check already in progress, then a usable connection,
     * and finally not requested.
     */
    public int requestNetworkValidation(int apnType) {
        synchronized (this) {
            log("requestNetworkValidation for " + ApnSetting.getApnTypeString(apnType));

            int status = -1;
            NetworkValidationHelper nvHelper =
                    mValidationHelperMap.get(apnType);
            int validationTimer = mQnsCarrierConfigManager
                    .getNetworkValidationTimer(true);

            if (nvHelper == null) {
                log("requestNetworkValidate Invalid state: no helper for "
                        + ApnSetting.getApnTypeString(apnType));
            } else if (validationTimer <= 0 || !isCellularValidationEnabled()) {
                nvHelper.setValidateStatus(
                        PreciseDataConnectionState.NETWORK_VALIDATION_UNSUPPORTED);

                log("requestNetworkValidate NETWORK_VALIDATION_UNSUPPORTED validationTime:");
            } else if (nvHelper.getValidateStatus().getValidationStatus()
                    == PreciseDataConnectionState.NETWORK_VALIDATION_IN_PROGRESS) {

                // A request during an active check changes nothing and returns -1.
                log("requestNetworkValidate Invalid state(validation is in progress):"
                        + ApnSetting.getApnTypeString(apnType));
            } else if (nvHelper.isCellularValidationCheckAvailable()) {

                status = GoogleQnsHelper.startDataCallStatsCheck(
                        mSlotIndex, nvHelper.getDataConnectionId());
                // Interval between data call stats checks: all the polls fit in 90% of the timer.
                mRetryTime = (validationTimer * 90) / (100 * VALIDATION_MAX_RETRY_COUNT);

                // With a 3000 ms timer the interval is 3000 * 90 / 1000 = 270 ms, so ten polls end
                // by 2700 ms. A return of 0 means the stats check started.
                if (status == 0) {
                    // Set only after mRetryTime, because this call computes the wake lock timeout
                    // from it.
                    nvHelper.setValidateStatus(
                            PreciseDataConnectionState.NETWORK_VALIDATION_IN_PROGRESS);
                    // Posts a DNS query so the stats have uplink packets to count; the first poll
                    // follows one interval later.
                    nvHelper.triggerTxPacketForValidationCheck();

                    Message message =
                            mHandler.obtainMessage(GoogleNetworkValidatorHandler.EVENT_GET_DATA_CALL_STATS, nvHelper);
                    mHandler.sendMessageDelayed(message, mRetryTime);
                } else {
                    nvHelper.setValidateStatus(
                            PreciseDataConnectionState.NETWORK_VALIDATION_UNSUPPORTED);

                    log("startDataCallStatsCheck failed.");
                }
            } else {
                nvHelper.setValidateStatus(
                        PreciseDataConnectionState.NETWORK_VALIDATION_NOT_REQUESTED);

                log("requestNetworkValidate Invalid state:" + nvHelper.getDataState());
            }
            return status;
        }
    }

    /**
     * Each helper keeps a single consumer, so a new registration replaces the previous one.
     * Nothing is registered when the type is unknown or the config disables validation.
     */
    public void registerCellularNetworkValidationStatusChanged(int apnType,
            Executor executor, Consumer consumer) {
        log("registerCellularNetworkValidationStatusChanged");

        NetworkValidationHelper nvHelper = mValidationHelperMap.get(apnType);
        if (nvHelper != null && isCellularValidationEnabled()) {
            nvHelper.registerValidateStatusConsumer(new Pair<>(
                    executor, consumer));

            // A consumer registering late gets the current status at once, unless nothing has been
            // requested yet.
            if (nvHelper.getValidateStatus().getValidationStatus()
                    != PreciseDataConnectionState.NETWORK_VALIDATION_NOT_REQUESTED) {

                nvHelper.notifyValidateStatus();
            }
        }
    }

    public void unregisterCellularNetworkValidationStatusChanged(int apnType) {
        log("unregisterNetworkValidationStatusChanged "
                + ApnSetting.getApnTypeString(apnType));

        NetworkValidationHelper nvHelper = mValidationHelperMap.get(apnType);
        if (nvHelper != null) {
            nvHelper.unregisterValidateStatusConsumer();
        }
    }

    /**
     * Validation counts as enabled only when the carrier config's restricted time for validation
     * failure is positive. Requests, consumer registration and listener setup all depend on this.
     */
    private boolean isCellularValidationEnabled() {
        return mQnsCarrierConfigManager
                .getRestrictedTimeForNetworkValidationFail(1) > 0;
    }

    /**
     * Maps handler event codes to names for log lines; any other code reads as unknown.
     */
    static String networkValidatorEventToString(int event) {
        switch (event) {
            case GoogleNetworkValidatorHandler.EVENT_CARRIER_CONFIG_LOADED:
                return "EVENT_CARRIER_CONFIG_LOADED";
            case GoogleNetworkValidatorHandler.EVENT_PRECISE_DATA_CONNECTION_STATE_CHANGED:
                return "EVENT_PRECISE_DATA_CONNECTION_STATE_CHANGED";
            case GoogleNetworkValidatorHandler.EVENT_GET_DATA_CALL_STATS:
                return "EVENT_GET_DATA_CALL_STATS";
            default:
                return "UNKNOWN EVENT";
        }
    }

    /**
     * Instance logs carry the slot index in their tag; logs uses a fixed tag for static callers.
     */
    final void log(String s) {
        Log.d(LOG_TAG, s);
    }

    static void logs(String s) {
        Log.d(LOG_TAG_STATIC, s);
    }

}
