/*
 * Keeps the WLAN restrictions that WFC recovery sets and reports when each one is lifted.
 * blockWlanTemporarily adds the temporary restriction and schedules its release through QnsTimer
 * after the carrier's block time. blockWlanPermanently adds the permanent restriction, which stays
 * until the dispatcher reports any Wi-Fi calling mode change. Both releases run on a Handler built
 * on the given looper, and each restriction has at most one release registrant, which each
 * register call replaces.
 */
package com.android.qns;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Registrant;
import android.telephony.AccessNetworkConstants;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The restrictions on each transport that WFC recovery puts: 13 blocks WLAN for a carrier-config
 * time, 14 blocks it until the user changes the Wi-Fi calling mode. The release of each is told
 * to its one registrant.
 */
class RestrictManager {
    static final int RESTRICT_TYPE_WFC_RECOVERY_TEMPORARY = 13;
    static final int RESTRICT_TYPE_WFC_RECOVERY_PERMANENT = 14;

    /**
     * This is the handler's what for the timer. The dispatcher events it registers for are 21 to
     * 26, so the two never collide.
     */
    private static final int EVENT_TEMPORARY_BLOCK_EXPIRED = 1;

    private final String TAG;
    private final QnsCarrierConfigManager mQnsCarrierConfigManager;
    private final QnsEventDispatcher mQnsEventDispatcher;
    private final QnsTimer mQnsTimer;
    private final Handler mHandler;
    /** Only WLAN is ever restricted here. */
    private final Set<Integer> mWlanRestrictions = ConcurrentHashMap.newKeySet();
    /**
     * The value -1 means no temporary timer is pending.
     */
    private int mTemporaryBlockTimerId = -1;
    private Registrant mTemporaryBlockReleasedRegistrant;
    private Registrant mPermanentBlockReleasedRegistrant;

    RestrictManager(QnsComponents qnsComponents, Looper looper, int slotIndex) {
        TAG = RestrictManager.class.getSimpleName() + "[" + slotIndex + "]";
        mQnsCarrierConfigManager = qnsComponents.getQnsCarrierConfigManager(slotIndex);
        mQnsEventDispatcher = qnsComponents.getQnsEventDispatcher(slotIndex);
        mQnsTimer = qnsComponents.getQnsTimer();
        mHandler =
                new Handler(looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        // The id is cleared first, so a later blockWlanTemporarily does not try to
                        // cancel a timer that has already fired.
                        if (msg.what == EVENT_TEMPORARY_BLOCK_EXPIRED) {
                            mTemporaryBlockTimerId = -1;
                            release(RESTRICT_TYPE_WFC_RECOVERY_TEMPORARY,
                                    mTemporaryBlockReleasedRegistrant);
                        } else {
                            // Any change of the Wi-Fi calling mode lifts the permanent block.
                            release(RESTRICT_TYPE_WFC_RECOVERY_PERMANENT,
                                    mPermanentBlockReleasedRegistrant);
                        }
                    }
                };
        // Registering all six mode events, home and roaming, means any mode change lifts the
        // permanent block. The emergency callback events are not requested.
        mQnsEventDispatcher.registerEvent(
                List.of(
                        QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_WIFI_ONLY,
                        QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_CELLULAR_PREFERRED,
                        QnsEventDispatcher.QNS_EVENT_WFC_MODE_TO_WIFI_PREFERRED,
                        QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_ONLY,
                        QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_CELLULAR_PREFERRED,
                        QnsEventDispatcher.QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_PREFERRED),
                mHandler);
    }

    private void release(int restriction, Registrant registrant) {
        // The registrant is told only when the restriction was actually set, so a mode change with
        // no permanent block in place sends nothing.
        if (mWlanRestrictions.remove(restriction)) {
            Log.d(TAG, "release restriction " + restriction + " on WLAN");
            if (registrant != null) {
                registrant.notifyRegistrant();
            }
        }
    }

    /** Blocks WLAN for the carrier's temporary block time, then releases it. */
    void blockWlanTemporarily() {
        Log.d(TAG, "blockWlanTemporarily");
        mWlanRestrictions.add(RESTRICT_TYPE_WFC_RECOVERY_TEMPORARY);
        // A repeated block restarts the clock: the old timer is cancelled and a full new period
        // begins. For example, with a 60000 ms block time, blocks at 0 and at 30000 lead to one
        // release at 90000.
        if (mTemporaryBlockTimerId != -1) {
            mQnsTimer.unregisterTimer(mTemporaryBlockTimerId);
        }
        mTemporaryBlockTimerId =
                mQnsTimer.registerTimer(
                        mHandler.obtainMessage(EVENT_TEMPORARY_BLOCK_EXPIRED),
                        mQnsCarrierConfigManager.getWfcRecoveryTemporaryBlockTime());
    }

    /** Blocks WLAN until the Wi-Fi calling mode changes. */
    void blockWlanPermanently() {
        Log.d(TAG, "blockWlanPermanently");
        mWlanRestrictions.add(RESTRICT_TYPE_WFC_RECOVERY_PERMANENT);
    }

    Set<Integer> getRestrictions(int transportType) {
        // This returns a copy, so the caller's set does not follow later blocks or releases. Any
        // transport other than WLAN gets an empty set.
        return transportType == AccessNetworkConstants.TRANSPORT_TYPE_WLAN
                ? new HashSet<>(mWlanRestrictions)
                : new HashSet<>();
    }

    void registerWfcRecoveryTemporaryBlockReleased(Handler h, int what) {
        // This replaces any earlier registrant, so only the last Handler registered is told of the
        // release.
        mTemporaryBlockReleasedRegistrant = new Registrant(h, what, null);
    }

    void unregisterWfcRecoveryTemporaryBlockReleased() {
        mTemporaryBlockReleasedRegistrant = null;
    }

    void registerWfcRecoveryPermanentBlockReleased(Handler h, int what) {
        mPermanentBlockReleasedRegistrant = new Registrant(h, what, null);
    }

    void unregisterWfcRecoveryPermanentBlockReleased() {
        mPermanentBlockReleasedRegistrant = null;
    }

    void close() {
        mQnsEventDispatcher.unregisterEvent(mHandler);
        // QnsTimer posted its delayed runnable on this handler, so this also cancels a pending
        // temporary release, and it never fires after close.
        mHandler.removeCallbacksAndMessages(null);
    }
}
