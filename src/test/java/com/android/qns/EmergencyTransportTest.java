/*
 * Checks when the emergency preferred transport is announced to the alternative event listener
 * under different carrier config values. The inputs are modem call fail causes, emergency callback
 * mode broadcasts, emergency PDN state changes and the emergency precise call state. It also
 * checks how the Wi-Fi calling try status broadcast is reported and timed out. Each scenario
 * builds its own host through start(), which writes the carrier config before starting, so config
 * must be chosen before start. The helpers that deliver modem and broadcast input idle the host,
 * so handling finishes before assertions read received events.
 */
package com.android.qns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.AccessNetworkConstants;
import android.telephony.PreciseCallState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.data.ApnSetting;

import com.google.android.gril.LastCallFailCause;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The emergency preferred transport, and the Wi-Fi calling connection attempt. */
@RunWith(RobolectricTestRunner.class)
public class EmergencyTransportTest {
    private static final int WWAN = AccessNetworkConstants.TRANSPORT_TYPE_WWAN;
    private static final int WLAN = AccessNetworkConstants.TRANSPORT_TYPE_WLAN;
    /**
     * Carrier config key formed from the supported-transport prefix and the emergency suffix; the
     * tests vary its int value.
     */
    private static final String SUPPORTED_TRANSPORT_TYPE =
            QnsCarrierConfigManager.KEY_QNS_SUPPORTED_TRANSPORT_TYPE_PREFIX + "emergency_int";

    /**
     * Assigned by start() in each test and closed in tearDown, so a test that replaces it must
     * close the previous host itself.
     */
    private QnsHost mHost;

    @After
    public void tearDown() throws Exception {
        mHost.close();
    }

    /**
     * Writes both config values before host.start(), so the provider sees them when it starts, and
     * returns the started host.
     */
    private QnsHost start(int supportedTransportType, boolean forceReconnection) throws Exception {
        QnsHost host = new QnsHost();
        host.config.putInt(SUPPORTED_TRANSPORT_TYPE, supportedTransportType);
        host.config.putBoolean(
                QnsCarrierConfigManager.KEY_FORCE_RECONNECTION_FOR_DOMAIN_SELECTION_ENABLED_BOOL,
                forceReconnection);
        return host.start();
    }

    private void lastCallFailCause(int cause) {
        LastCallFailCause failCause = new LastCallFailCause();
        failCause.cause = cause;
        // Delivered through the modem IMS callback, then idled so the handling runs before the
        // caller asserts.
        mHost.modemIms().onLastCallFailCause(failCause);
        mHost.idle();
    }

    private void ecbm(boolean inEcbm) {
        // The slot index extra names the host's slot; idling afterwards lets the broadcast
        // receivers run.
        mHost.context.sendBroadcast(
                new Intent(TelephonyManager.ACTION_EMERGENCY_CALLBACK_MODE_CHANGED)
                        .putExtra(TelephonyManager.EXTRA_PHONE_IN_ECM_STATE, inEcbm)
                        .putExtra(SubscriptionManager.EXTRA_SLOT_INDEX, QnsHost.SLOT));
        mHost.idle();
    }

    private void emergencyPdn(int state, int transportType) {
        // Reports a state change of emergency data connection 7, with no link properties.
        mHost.dataConnection(7, ApnSetting.TYPE_EMERGENCY, state, transportType, null);
    }

    private List<Object> preferred() {
        // Values received so far for the emergency preferred transport event, in arrival order.
        return mHost.received(
                AlternativeEventListener.EVENT_EMERGENCY_PREFERRED_TRANSPORT_TYPE_CHANGED);
    }

    @Test
    public void callFailCause3002PrefersWlanInDualMode() throws Exception {
        // Supported type 2 without forced reconnection: cause 3002 alone announces WLAN.
        mHost = start(2, false);
        lastCallFailCause(3002);
        assertEquals(List.of(WLAN), preferred());
    }

    @Test
    public void supportedTransportTypeDecidesThePreference() throws Exception {
        // Value 0: neither entering ECBM nor cause 3002 announces anything.
        mHost = start(0, false);
        ecbm(true);
        lastCallFailCause(3002);
        assertEquals(List.of(), preferred());
        // The config is read at start, so each value needs a fresh host; tearDown closes only the
        // last one.
        mHost.close();

        // Value 1: entering ECBM alone announces WLAN.
        mHost = start(1, false);
        ecbm(true);
        assertEquals(List.of(WLAN), preferred());
        mHost.close();

        // Value 5: cause 3002 announces WWAN instead of WLAN.
        mHost = start(5, false);
        lastCallFailCause(3002);
        assertEquals(List.of(WWAN), preferred());
    }

    @Test
    public void endOfEmergencySessionResetsToWwan() throws Exception {
        mHost = start(2, false);
        lastCallFailCause(3002);
        emergencyPdn(TelephonyManager.DATA_CONNECTED, WLAN);
        ecbm(true); // an active PDN is left to the evaluator: nothing notified
        emergencyPdn(TelephonyManager.DATA_DISCONNECTED, WLAN);
        ecbm(false);
        // Five inputs give three WLAN announcements, because entering ECBM with the PDN connected
        // adds none.
        assertEquals(List.of(WLAN, WLAN, WLAN), preferred());

        // Setting the emergency call state to idle ends the session: WWAN is announced and the
        // stored last call fail cause drops to 0.
        mHost.provider.mGoogleQnsManager.mEventProvider.setEmergencyPreciseCallState(
                PreciseCallState.PRECISE_CALL_STATE_IDLE);
        mHost.idle();
        assertEquals(List.of(WLAN, WLAN, WLAN, WWAN), preferred());
        assertEquals(0, mHost.provider.mGoogleQnsManager.mEmcInfo.getLastCallFailCause());
    }

    @Test
    public void forceReconnectionNotifiesOnlyOnCallFailureOrDisconnect() throws Exception {
        // Forced reconnection is on, and the emergency PDN is connected on WWAN before the cause
        // arrives.
        mHost = start(2, true);
        emergencyPdn(TelephonyManager.DATA_CONNECTED, WWAN);
        lastCallFailCause(3002);
        GoogleQnsManager.EmcInfo emcInfo = mHost.provider.mGoogleQnsManager.mEmcInfo;
        // The cause starts a reconnection instead of announcing WLAN at once.
        assertTrue(emcInfo.isReconnectionInProgress());
        emergencyPdn(TelephonyManager.DATA_DISCONNECTED, WWAN);
        ecbm(true);
        // WLAN is announced once, only after the PDN has disconnected, and the
        // connected-to-disconnected flag is set.
        assertEquals(List.of(WLAN), preferred());
        assertTrue(emcInfo.isDataConnectedToDisconnected());

        // Connecting and then connecting fully on WLAN clears both flags without a further
        // announcement.
        emergencyPdn(TelephonyManager.DATA_CONNECTING, WLAN);
        emergencyPdn(TelephonyManager.DATA_CONNECTED, WLAN);
        assertFalse(emcInfo.isReconnectionInProgress());
        assertFalse(emcInfo.isDataConnectedToDisconnected());
        assertEquals(List.of(WLAN), preferred());
    }

    @Test
    public void tryWfcConnectionState() throws Exception {
        mHost = start(0, false);
        // Template intent: each broadcast sends a copy, so extras set for one send don't carry
        // into the next.
        Intent intent = new Intent("com.google.android.wfcactivation.TRY_WFC_CONNECTION");
        mHost.context.sendBroadcast(
                new Intent(intent).putExtra("SUB_ID", QnsHost.SUB_ID).putExtra("TRY_STATUS", 1));
        mHost.idle();
        mHost.context.sendBroadcast(
                new Intent(intent).putExtra("SUB_ID", QnsHost.SUB_ID).putExtra("TRY_STATUS", 0));
        // Sub id 9 is not the host's subscription; its status is not reported.
        mHost.context.sendBroadcast(
                new Intent(intent).putExtra("SUB_ID", 9).putExtra("TRY_STATUS", 1));
        mHost.idle();
        // Advancing 125 s adds nothing, because the reported state is already false.
        mHost.advance(Duration.ofSeconds(125));
        List<Object> states =
                mHost.received(AlternativeEventListener.EVENT_TRY_WFC_CONNECTION_STATE_CHANGED);
        assertEquals(List.of(true, false), states);

        mHost.context.sendBroadcast(
                new Intent(intent).putExtra("SUB_ID", QnsHost.SUB_ID).putExtra("TRY_STATUS", 1));
        mHost.idle();
        // A status of 1 left alone is reported false after 125 s: nothing at 124 s, false at 125
        // s.
        mHost.advance(Duration.ofSeconds(124));
        assertEquals(List.of(true, false, true), states);
        mHost.advance(Duration.ofSeconds(1));
        assertEquals(List.of(true, false, true, false), states);
    }
}
