/*
 * Telephony binds this service, and it creates one QnsNetworkAvailabilityProvider for each slot it
 * is asked about. onCreate builds the shared QnsComponents before any provider exists. Each
 * provider then has QnsComponents create the slot's shared parts and builds its own managers on
 * them, with the managers' handler work on the main looper. Closing a provider closes its managers
 * first and the slot's shared parts last.
 */
package com.android.qns;

import android.content.Context;
import android.os.Looper;
import android.telephony.data.ApnSetting;
import android.telephony.data.QualifiedNetworksService;
import android.util.Log;

/**
 * The service that telephony binds. For each slot it asks for, it creates that slot's parts and
 * joins them; closing the slot's provider closes them all.
 */
public class QualifiedNetworksServiceImpl extends QualifiedNetworksService {
    private static final String TAG = QualifiedNetworksServiceImpl.class.getSimpleName();

    /**
     * This is set in onCreate, which runs before the platform asks for any provider, and each
     * provider's constructor reads it.
     */
    private QnsComponents mQnsComponents;

    @Override
    public void onCreate() {
        super.onCreate();
        mQnsComponents = new QnsComponents(this);
    }

    @Override
    public NetworkAvailabilityProvider onCreateNetworkAvailabilityProvider(int slotIndex) {
        Log.d(TAG, "onCreateNetworkAvailabilityProvider for slot " + slotIndex);
        return new QnsNetworkAvailabilityProvider(slotIndex);
    }

    /** The parts of one slot. Their handler work runs on the main looper. */
    class QnsNetworkAvailabilityProvider extends NetworkAvailabilityProvider {
        final AlternativeEventListener mAlternativeEventListener;
        final GoogleQnsManager mGoogleQnsManager;
        final DataConnectionStatusTracker mImsDataConnectionStatusTracker;
        final QnsConnectivityStatusTracker mQnsConnectivityStatusTracker;
        final RestrictManager mRestrictManager;
        final ImsRecoveryManager mImsRecoveryManager;

        QnsNetworkAvailabilityProvider(int slotIndex) {
            super(slotIndex);
            Context context = QualifiedNetworksServiceImpl.this;
            Looper looper = getMainLooper();
            // This must run before the getters below, which return this slot's parts from
            // QnsComponents.
            mQnsComponents.createQnsComponents(slotIndex);
            QnsTelephonyListener qnsTelephonyListener =
                    mQnsComponents.getQnsTelephonyListener(slotIndex);
            mAlternativeEventListener = mQnsComponents.getAlternativeEventListener(slotIndex);
            mGoogleQnsManager =
                    new GoogleQnsManager(
                            context,
                            mAlternativeEventListener,
                            mQnsComponents.getQnsCarrierConfigManager(slotIndex),
                            qnsTelephonyListener,
                            mQnsComponents.getQnsEventDispatcher(slotIndex),
                            slotIndex);
            // This tracker follows only the IMS APN type's data connection.
            mImsDataConnectionStatusTracker =
                    new DataConnectionStatusTracker(
                            context, qnsTelephonyListener, looper, slotIndex, ApnSetting.TYPE_IMS);
            mQnsConnectivityStatusTracker =
                    new QnsConnectivityStatusTracker(qnsTelephonyListener, looper);
            mRestrictManager = new RestrictManager(mQnsComponents, looper, slotIndex);
            // The recovery manager is built last because it takes the two trackers and the
            // restrict manager created above.
            mImsRecoveryManager =
                    new ImsRecoveryManager(
                            slotIndex,
                            looper,
                            mQnsComponents,
                            mImsDataConnectionStatusTracker,
                            mQnsConnectivityStatusTracker,
                            mRestrictManager);
        }

        @Override
        public void close() {
            Log.d(TAG, "close provider for slot " + getSlotIndex());
            // The managers close before closeComponents, so they can still unregister from the
            // shared parts they were built on.
            mGoogleQnsManager.close();
            mImsRecoveryManager.close();
            mRestrictManager.close();
            mQnsConnectivityStatusTracker.close();
            mImsDataConnectionStatusTracker.close();
            mQnsComponents.closeComponents(getSlotIndex());
        }
    }
}
