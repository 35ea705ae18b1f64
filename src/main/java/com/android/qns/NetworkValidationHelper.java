/*
 * Holds validation state for one APN type of one validator: current status, latest data connection
 * state, retry counter, a single status consumer and a timed wake lock. Status changes go through
 * setValidateStatus. Entering in progress starts the retry budget and the wake lock; a final
 * result cancels the DNS query and releases the lock; the consumer is told only when the value
 * changes. Data connection updates from the handler decide whether a check is possible and cancel
 * queued polls when the connection ends or leaves cellular. A DNS query on the tracked network
 * supplies uplink traffic for the stats check.
 */
package com.android.qns;

import android.net.DnsResolver;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TelephonyNetworkSpecifier;
import android.os.CancellationSignal;
import android.os.PowerManager;
import android.telephony.AccessNetworkConstants;
import android.telephony.PreciseDataConnectionState;
import android.telephony.TelephonyManager;
import android.telephony.data.ApnSetting;
import android.util.Pair;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

class NetworkValidationHelper {
    final CellularNetworkValidator validator;

    /**
     * Lets a final result cancel the outstanding DNS query.
     */
    CancellationSignal mCancelSignal;
    Network mNetwork;
    Pair<Executor, Consumer> mValidateStatusConsumer;
    PreciseDataConnectionState mPreciseDataConnectionState;
    ValidatorNetworkCallback mNetCallback;
    AlternativeEventListener.NetworkValidationStatus mValidateStatus;
    /**
     * Polls remaining; -1 means no validation is running.
     */
    int mValidationRetryCount = -1;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Joins the class name and the APN type string, so the IMS and emergency locks can be told
     * apart.
     */
    String wakeLockTag;

    NetworkValidationHelper(CellularNetworkValidator networkValidator, int apnType) {
        validator = networkValidator;
        mValidateStatus = new AlternativeEventListener.NetworkValidationStatus(apnType,
                PreciseDataConnectionState.NETWORK_VALIDATION_NOT_REQUESTED);

        this.wakeLockTag =
                NetworkValidationHelper.class.getSimpleName() +"_" + ApnSetting.getApnTypeString(apnType);
    }

    /**
     * The request matches cellular networks on the validator's current subscription that have the
     * IMS or emergency capability. For any other APN type no request is built and no callback is
     * registered. Callbacks run on the validator's handler.
     */
    void registerNetworkCallback() {
        NetworkRequest.Builder builder = new NetworkRequest.Builder().addTransportType(
                NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.setNetworkSpecifier(new TelephonyNetworkSpecifier.Builder().setSubscriptionId(validator.mSubId).build());

        NetworkRequest networkRequest = null;
        if (mValidateStatus.getApnType() == ApnSetting.TYPE_IMS) {
            networkRequest = builder.addCapability(
                    NetworkCapabilities.NET_CAPABILITY_IMS).build();
        } else if (mValidateStatus.getApnType() == ApnSetting.TYPE_EMERGENCY) {
            networkRequest = builder.addCapability(
                    NetworkCapabilities.NET_CAPABILITY_EIMS).build();
        }

        if (networkRequest != null) {
            mNetCallback = new ValidatorNetworkCallback(this);

            validator.log("register NetworkCallback for "
                    + ApnSetting.getApnTypeString(mValidateStatus.getApnType()) + " subId:" + validator.mSubId);
            validator.mConnectivityManager.registerNetworkCallback(
                    networkRequest, mNetCallback, validator.mHandler);
        }
    }

    /**
     * Clearing the field afterwards makes a second call do nothing.
     */
    void unregisterNetworkCallback() {
        if (mNetCallback != null) {
            validator.log("unregister NetworkCallback for "
                    + ApnSetting.getApnTypeString(mValidateStatus.getApnType()));
            validator.mConnectivityManager.unregisterNetworkCallback(mNetCallback);
            mNetCallback = null;
        }
    }

    void setValidateStatus(int newStatus) {
        validator.log("NetworkValidationHelper["
                + ApnSetting.getApnTypeString(mValidateStatus.getApnType())
                + "] setValidateStatus:"
                + PreciseDataConnectionState.networkValidationStatusToString(newStatus)
                + ", current:"
                + PreciseDataConnectionState.networkValidationStatusToString(mValidateStatus.getValidationStatus()));

        // Entering in progress resets the budget to 10 and takes a fresh partial wake lock timed
        // one interval beyond all polls. With a 270 ms interval the timeout is 270 * 11 = 2970 ms.
        if(newStatus == PreciseDataConnectionState.NETWORK_VALIDATION_IN_PROGRESS) {
            this.mValidationRetryCount = CellularNetworkValidator.VALIDATION_MAX_RETRY_COUNT;

            // A lock from an earlier validation that ended without a final result is still held.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            this.mWakeLock = validator.mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
            int wakeLockTimeout = validator.mRetryTime * (this.mValidationRetryCount + 1);
            mWakeLock.acquire(wakeLockTimeout);

            validator.log("Acquire wakelock for " + wakeLockTag
                    + ", wakeLockTime:" + wakeLockTimeout
                    + ", retryTime:" + validator.mRetryTime);
        }

        // Only success and failure cancel the query and release the lock.
        if (newStatus == PreciseDataConnectionState.NETWORK_VALIDATION_SUCCESS
                || newStatus== PreciseDataConnectionState.NETWORK_VALIDATION_FAILURE) {
            if(mCancelSignal != null) {
                mCancelSignal.cancel();
            }
            if(mWakeLock != null) {
                // A timed lock that has already expired makes release throw. The exception is
                // logged, and the reference is then kept because the assignment below is skipped.
                try{
                    mWakeLock.release();

                    this.mWakeLock = null;
                    validator.log("Release wakelock for " + wakeLockTag);
                } catch (RuntimeException e) {
                    validator.log("Exception releasing wakelock, system may release before this."+e);
                }
            }
        }

        // Consumers hear only real changes; setting the current status again is logged but not
        // sent.
        if (mValidateStatus.getValidationStatus() != newStatus) {
            mValidateStatus.setValidationStatus(newStatus);
            notifyValidateStatus();
        }
    }

    /**
     * Only one consumer is kept; a new one replaces the old.
     */
    void registerValidateStatusConsumer(Pair<Executor, Consumer> consumer) {
        mValidateStatusConsumer = consumer;
    }
    void unregisterValidateStatusConsumer() {
        mValidateStatusConsumer = null;
    }

    /**
     * The consumer receives the bare status integer on its own executor.
     */
    void notifyValidateStatus() {
        if (mValidateStatusConsumer != null) {
            validator.log("notifyValidateStatus " + mValidateStatus);

            mValidateStatusConsumer.first.execute(()
                    -> mValidateStatusConsumer.second
                    .accept(mValidateStatus.getValidationStatus()));
        }
    }

    AlternativeEventListener.NetworkValidationStatus getValidateStatus() {
        return mValidateStatus;
    }

    /**
     * Runs on the handler thread for each data connection update. A connection that becomes
     * connected on cellular resets the status to not requested when it was unrecorded, connecting,
     * or in a handover from WLAN. That reset notifies directly, without the wake lock handling of
     * setValidateStatus. Connected on another transport, or disconnected, clears the budget and
     * drops queued polls.
     */
    void setPreciseDataConnectionState(PreciseDataConnectionState state) {
        if (state == null) {
            return;
        }
        validator.log("setPreciseDataConnectionState" + state);
        if (state.getState() == TelephonyManager.DATA_CONNECTED) {
            if (state.getTransportType() == AccessNetworkConstants.TRANSPORT_TYPE_WWAN) {
                if ((mPreciseDataConnectionState == null)
                        || (mPreciseDataConnectionState.getState() == TelephonyManager.DATA_CONNECTING)
                        || (mPreciseDataConnectionState.getState() == TelephonyManager.DATA_HANDOVER_IN_PROGRESS
                        && mPreciseDataConnectionState.getTransportType()
                        == AccessNetworkConstants.TRANSPORT_TYPE_WLAN)) {
                    mValidateStatus
                            .setValidationStatus(PreciseDataConnectionState.NETWORK_VALIDATION_NOT_REQUESTED);
                    notifyValidateStatus();
                }
            } else {
                mValidationRetryCount = -1;
                // Removing by event code drops every queued poll on the shared handler, including
                // one queued for the other APN type.
                validator.mHandler.removeMessages(
                        GoogleNetworkValidatorHandler.EVENT_GET_DATA_CALL_STATS);
            }
        } else if(state.getState() == TelephonyManager.DATA_DISCONNECTED) {
            mValidationRetryCount = -1;
            validator.mHandler.removeMessages(
                    GoogleNetworkValidatorHandler.EVENT_GET_DATA_CALL_STATS);
        }

        // Stored last, so the checks above compare against the previous state.
        mPreciseDataConnectionState = state;
    }

    /**
     * Returns true while polls remain; a count already at 1 or below gives false.
     */
    boolean decreaseRetryCount() {
        mValidationRetryCount--;
        validator.log("decreaseRetryCount remained count:" + mValidationRetryCount);
        return mValidationRetryCount > 0;
    }

    /**
     * With no recorded state, the connection counts as disconnected.
     */
    int getDataState() {
        return mPreciseDataConnectionState == null ?
                TelephonyManager.DATA_DISCONNECTED : mPreciseDataConnectionState.getState();
    }

    /**
     * A check needs a recorded cellular connection that is connected or in handover and whose link
     * properties list at least one DNS server.
     */
    boolean isCellularValidationCheckAvailable() {
        boolean available = mPreciseDataConnectionState != null
                && mPreciseDataConnectionState.getTransportType()
                == AccessNetworkConstants.TRANSPORT_TYPE_WWAN
                && mPreciseDataConnectionState.getLinkProperties() != null
                && !mPreciseDataConnectionState.getLinkProperties().getDnsServers().isEmpty()
                && (getDataState() == TelephonyManager.DATA_CONNECTED
                || getDataState() == TelephonyManager.DATA_HANDOVER_IN_PROGRESS);
        validator.log("isCellularValidationCheckAvailable for " + mValidateStatus.getApnType()
                + ": " + available + ", mPreciseDataConnectionState:" + mPreciseDataConnectionState);
        return available;
    }

    /**
     * Returns -1 when no connection has been recorded.
     */
    int getDataConnectionId() {
        return (mPreciseDataConnectionState == null ? -1 : mPreciseDataConnectionState.getId());
    }

    /**
     * Posted so the query is started on the handler thread.
     */
    public void triggerTxPacketForValidationCheck() {
        validator.mHandler.post(this::triggerTxPacketInternal);
    }

    private void triggerTxPacketInternal() {
        // Without a network no query is sent, and the stats can count only traffic that is already
        // flowing.
        if(mNetwork == null) {
            validator.log("unavailable to send Tx packets.");
            return;
        }
        mCancelSignal = new CancellationSignal();

        // No retry and no cache lookup make the query go to the network once. The cancel signal
        // lets a final status abort it, and the callback runs on the handler executor.
        DnsResolver.getInstance().query(this.mNetwork, "@ !",
                DnsResolver.FLAG_NO_RETRY | DnsResolver.FLAG_NO_CACHE_LOOKUP,
                validator.mHandlerExecutor, mCancelSignal, new ValidatorDnsCallback(this));

        validator.log("DNS query to make Tx packet for network validation check.");
    }
}
