/*
 * Registers a precise data connection callback for the slot's subscription at construction and
 * fans each state out by APN type. A state whose APN setting carries several types is stored as
 * the last state of each type and sent to the registrants of each type. A registration can replay
 * the stored state, so a late registrant catches up. The two maps are guarded by the instance
 * lock, while notifications are sent outside it.
 */
package com.android.qns;

import android.content.Context;
import android.os.Handler;
import android.os.Registrant;
import android.os.RegistrantList;
import android.telephony.PreciseDataConnectionState;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

/**
 * Listens to the slot's precise data connection states and routes each one to the registrants of
 * every APN type that the connection carries.
 */
class QnsTelephonyListener {
    private final String TAG;
    private final TelephonyManager mTelephonyManager;
    /**
     * Maps APN type to registrants. A list is created on the first registration for a type and is
     * kept even after all its registrants are removed.
     */
    private final SparseArray<RegistrantList> mApnTypeRegistrants = new SparseArray<>();
    /**
     * Holds the last state seen for each APN type, including states of ended connections, so a
     * notifyNow registration replays whatever arrived last.
     */
    private final SparseArray<PreciseDataConnectionState> mLastStates = new SparseArray<>();
    final QnsTelephonyCallback mTelephonyCallback = new QnsTelephonyCallback();

    class QnsTelephonyCallback extends TelephonyCallback
            implements TelephonyCallback.PreciseDataConnectionStateListener {
        @Override
        public void onPreciseDataConnectionStateChanged(PreciseDataConnectionState state) {
            Log.d(TAG, "onPreciseDataConnectionStateChanged: " + state);
            // A state with no APN setting cannot be mapped to any type, so it is neither stored
            // nor sent.
            if (state.getApnSetting() == null) {
                return;
            }
            for (int apnType : state.getApnSetting().getApnTypes()) {
                RegistrantList registrants;
                // The lock covers only the map reads and writes. notifyResult runs after the lock
                // is released, so registration calls do not wait on the notifications.
                synchronized (QnsTelephonyListener.this) {
                    mLastStates.put(apnType, state);
                    registrants = mApnTypeRegistrants.get(apnType);
                }
                if (registrants != null) {
                    registrants.notifyResult(state);
                }
            }
        }
    }

    QnsTelephonyListener(Context context, int slotIndex) {
        TAG = QnsTelephonyListener.class.getSimpleName() + "[" + slotIndex + "]";
        // The subscription id is looked up once, at construction. If the slot has no subscription,
        // the manager is created for INVALID_SUBSCRIPTION_ID.
        mTelephonyManager =
                context.getSystemService(TelephonyManager.class)
                        .createForSubscriptionId(QnsUtils.getSubId(context, slotIndex));
        // Runnable::run delivers callbacks on the thread that reports them, which is why the maps
        // need the lock.
        mTelephonyManager.registerTelephonyCallback(Runnable::run, mTelephonyCallback);
    }

    /**
     * Sends h what with AsyncResult(userObj, state, null) for each state of a connection that
     * carries apnType; with notifyNow, the last known state is sent at once.
     */
    synchronized void registerPreciseDataConnectionStateChanged(
            int apnType, Handler h, int what, Object userObj, boolean notifyNow) {
        RegistrantList registrants = mApnTypeRegistrants.get(apnType);
        if (registrants == null) {
            registrants = new RegistrantList();
            mApnTypeRegistrants.put(apnType, registrants);
        }
        Registrant registrant = new Registrant(h, what, userObj);
        registrants.add(registrant);
        PreciseDataConnectionState lastState = mLastStates.get(apnType);
        if (notifyNow && lastState != null) {
            // Only the new registrant receives the replayed state; existing registrants are not
            // notified again.
            registrant.notifyResult(lastState);
        }
    }

    synchronized void unregisterPreciseDataConnectionStateChanged(int apnType, Handler h) {
        RegistrantList registrants = mApnTypeRegistrants.get(apnType);
        if (registrants != null) {
            // This removes the Handler's registration for this APN type only; its registrations
            // for other types stay.
            registrants.remove(h);
        }
    }

    void close() {
        mTelephonyManager.unregisterTelephonyCallback(mTelephonyCallback);
    }
}
