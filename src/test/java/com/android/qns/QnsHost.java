package com.android.qns;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.LinkProperties;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;
import android.telephony.PreciseDataConnectionState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.data.ApnSetting;
import android.telephony.data.IQualifiedNetworksService;
import android.telephony.data.IQualifiedNetworksServiceCallback;
import android.telephony.data.QualifiedNetworksService;
import android.util.SparseArray;

import com.android.internal.telephony.IIntegerConsumer;
import com.google.android.gril.GRilManager;
import com.google.android.gril.GRilUnsolListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays telephony and the modem around the service for slot 0, with subscription 1 on it: binds
 * the service, asks it for the slot's provider and records what the slot's listener receives.
 */
final class QnsHost {
    static final int SLOT = 0;
    static final int SUB_ID = 1;

    final Application context = RuntimeEnvironment.getApplication();
    final PersistableBundle config = new PersistableBundle();
    /** What the slot's AlternativeEventListener passed on, by its event, in order. */
    final SparseArray<List<Object>> received = new SparseArray<>();
    ServiceController<QualifiedNetworksServiceImpl> serviceController;
    IQualifiedNetworksService qualifiedNetworksService;
    QualifiedNetworksServiceImpl.QnsNetworkAvailabilityProvider provider;
    /** The recorders' Handlers, held here: a Registrant keeps its Handler only weakly. */
    private final List<Handler> mRecorders = new ArrayList<>();

    QnsHost() {
        // The senders of the broadcasts that the service's receivers require a permission for.
        shadowOf(context).grantPermissions(Manifest.permission.MODIFY_PHONE_STATE);
        shadowOf(context.getSystemService(SubscriptionManager.class))
                .setActiveSubscriptionInfos(
                        SubscriptionInfoBuilder.newBuilder()
                                .setId(SUB_ID)
                                .setSimSlotIndex(SLOT)
                                .buildSubscriptionInfo());
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        shadowOf(telephonyManager).setTelephonyManagerForSubscriptionId(SUB_ID, telephonyManager);
        shadowOf(context.getSystemService(CarrierConfigManager.class))
                .setConfigForSubId(SUB_ID, config);
    }

    /** Binds the service and creates the slot's provider, as telephony does. */
    QnsHost start() throws Exception {
        serviceController = Robolectric.buildService(QualifiedNetworksServiceImpl.class).create();
        qualifiedNetworksService =
                IQualifiedNetworksService.Stub.asInterface(
                        serviceController
                                .get()
                                .onBind(new Intent(
                                        QualifiedNetworksService
                                                .QUALIFIED_NETWORKS_SERVICE_INTERFACE)));
        qualifiedNetworksService.createNetworkAvailabilityProvider(
                SLOT,
                new IQualifiedNetworksServiceCallback.Stub() {
                    @Override
                    public void onQualifiedNetworkTypesChanged(int apnTypes, int[] types) {}

                    @Override
                    public void onNetworkValidationRequested(
                            int networkCapability, IIntegerConsumer resultCodeCallback) {}

                    @Override
                    public void onReconnectQualifiedNetworkType(int apnTypes, int type) {}
                });
        idle();
        SparseArray<?> providers = ReflectionHelpers.getField(serviceController.get(), "mProviders");
        provider = (QualifiedNetworksServiceImpl.QnsNetworkAvailabilityProvider) providers.get(SLOT);
        for (int event = 1; event <= 6; event++) {
            provider.mAlternativeEventListener.registerForEvent(event, recorder(received(event)), 0);
        }
        return this;
    }

    /** A Handler that adds the result of each AsyncResult it gets to results. */
    Handler recorder(List<Object> results) {
        Handler handler =
                new Handler(
                        Looper.getMainLooper(),
                        msg -> results.add(((AsyncResult) msg.obj).result));
        mRecorders.add(handler);
        return handler;
    }

    List<Object> received(int event) {
        if (received.get(event) == null) {
            received.put(event, new ArrayList<>());
        }
        return received.get(event);
    }

    /** Telephony removes the slot's provider. */
    void close() throws Exception {
        qualifiedNetworksService.removeNetworkAvailabilityProvider(SLOT);
        // The service closes the provider on its own thread, and that close quits the slot
        // manager's looper: let it finish before any other looper is idled.
        HandlerThread serviceThread =
                ReflectionHelpers.getField(serviceController.get(), "mHandlerThread");
        shadowOf(serviceThread.getLooper()).idle();
        idle();
    }

    /**
     * Runs every looper that has not quit until none has work that is due. Garbage is collected
     * first, so that a Handler held by nothing but a Registrant's weak reference is lost here as
     * on a phone.
     */
    void idle() {
        System.gc();
        for (int round = 0; round < 10; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Lets time pass, running what falls due. */
    void advance(Duration duration) {
        ShadowSystemClock.advanceBy(duration);
        idle();
    }

    /** The carrier config of the slot changes, and telephony says so. */
    void changeCarrierConfig() {
        shadowOf(context.getSystemService(CarrierConfigManager.class))
                .setConfigForSubId(SUB_ID, config);
        context.sendBroadcast(
                new Intent(CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED)
                        .putExtra(CarrierConfigManager.EXTRA_SLOT_INDEX, SLOT));
        idle();
    }

    /** The modem's IMS events. */
    GRilUnsolListener.ImsCommandListener modemIms() {
        return GRilManager.getConnected().getUnsolListener().getImsCommandListener();
    }

    /** The modem's radio insight events. */
    GRilUnsolListener.ModemInsightListener modemInsight() {
        return GRilManager.getConnected().getUnsolListener().getModemInsightListener();
    }

    /** Telephony reports the state of a data connection of apnType. */
    void dataConnection(int id, int apnType, int state, int transportType, LinkProperties lp) {
        dataConnection(id, apnType, state, transportType, lp,
                PreciseDataConnectionState.NETWORK_VALIDATION_UNSUPPORTED);
    }

    /** The same, with the network validation status of the data connection. */
    void dataConnection(int id, int apnType, int state, int transportType, LinkProperties lp,
            int networkValidationStatus) {
        components()
                .getQnsTelephonyListener(SLOT)
                .mTelephonyCallback
                .onPreciseDataConnectionStateChanged(
                        new PreciseDataConnectionState.Builder()
                                .setId(id)
                                .setApnSetting(
                                        new ApnSetting.Builder()
                                                .setApnName("apn")
                                                .setEntryName("apn")
                                                .setApnTypeBitmask(apnType)
                                                .build())
                                .setState(state)
                                .setTransportType(transportType)
                                .setLinkProperties(lp)
                                .setNetworkValidationStatus(networkValidationStatus)
                                .build());
        idle();
    }

    /** The service's components, which the slot's parts share. */
    QnsComponents components() {
        return ReflectionHelpers.getField(serviceController.get(), "mQnsComponents");
    }
}
