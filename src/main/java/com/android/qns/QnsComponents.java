/*
 * Keeps, per slot index, the config manager, event dispatcher, telephony listener, IMS status
 * listener and alternative event listener that the slot's parts share. createQnsComponents fills
 * one slot and closeComponents closes and forgets it. Between those calls the getters return the
 * slot's instances, and at any other time they return null. The AlternativeEventListener is built
 * with the slot's ImsStatusListener, so modem registration status reaches it. The single QnsTimer
 * lives as long as this object, and every map access takes the instance lock.
 */
package com.android.qns;

import android.content.Context;
import android.util.SparseArray;

/** The components that the parts of each slot share, and the one timer of all slots. */
class QnsComponents {
    private final Context mContext;
    private final QnsTimer mQnsTimer = new QnsTimer();
    private final SparseArray<QnsCarrierConfigManager> mQnsCarrierConfigManagers =
            new SparseArray<>();
    private final SparseArray<QnsEventDispatcher> mQnsEventDispatchers = new SparseArray<>();
    private final SparseArray<QnsTelephonyListener> mQnsTelephonyListeners = new SparseArray<>();
    private final SparseArray<ImsStatusListener> mImsStatusListeners = new SparseArray<>();
    private final SparseArray<AlternativeEventListener> mAlternativeEventListeners =
            new SparseArray<>();

    QnsComponents(Context context) {
        mContext = context;
    }

    /** Creates the slot's shared components. */
    synchronized void createQnsComponents(int slotIndex) {
        mQnsCarrierConfigManagers.put(slotIndex, new QnsCarrierConfigManager(mContext, slotIndex));
        mQnsEventDispatchers.put(slotIndex, new QnsEventDispatcher(mContext, slotIndex));
        mQnsTelephonyListeners.put(slotIndex, new QnsTelephonyListener(mContext, slotIndex));
        // Built before the AlternativeEventListener, which needs it.
        ImsStatusListener imsStatusListener = new ImsStatusListener(mContext, slotIndex);
        mImsStatusListeners.put(slotIndex, imsStatusListener);
        mAlternativeEventListeners.put(slotIndex, new AlternativeEventListener(imsStatusListener));
    }

    /** Closes the slot's shared components and forgets them. */
    synchronized void closeComponents(int slotIndex) {
        // The slot must have been created first. Otherwise get returns null and this call throws
        // NullPointerException.
        mQnsCarrierConfigManagers.get(slotIndex).close();
        mQnsEventDispatchers.get(slotIndex).close();
        mQnsTelephonyListeners.get(slotIndex).close();
        mImsStatusListeners.get(slotIndex).close();
        mQnsCarrierConfigManagers.remove(slotIndex);
        mQnsEventDispatchers.remove(slotIndex);
        mQnsTelephonyListeners.remove(slotIndex);
        mImsStatusListeners.remove(slotIndex);
        // AlternativeEventListener has no close(), so it is only dropped.
        mAlternativeEventListeners.remove(slotIndex);
    }

    Context getContext() {
        return mContext;
    }

    /**
     * The same timer is returned for every slot and is never closed here.
     */
    QnsTimer getQnsTimer() {
        return mQnsTimer;
    }

    synchronized QnsCarrierConfigManager getQnsCarrierConfigManager(int slotIndex) {
        return mQnsCarrierConfigManagers.get(slotIndex);
    }

    synchronized QnsEventDispatcher getQnsEventDispatcher(int slotIndex) {
        return mQnsEventDispatchers.get(slotIndex);
    }

    synchronized QnsTelephonyListener getQnsTelephonyListener(int slotIndex) {
        return mQnsTelephonyListeners.get(slotIndex);
    }

    synchronized ImsStatusListener getImsStatusListener(int slotIndex) {
        return mImsStatusListeners.get(slotIndex);
    }

    synchronized AlternativeEventListener getAlternativeEventListener(int slotIndex) {
        return mAlternativeEventListeners.get(slotIndex);
    }
}
