/*
 * Checks that creating slot 0's provider connects the modem's listeners, registers receivers for
 * the Wi-Fi calling try action and for carrier config changes, and sets a telephony callback. It
 * then checks that removing the provider disconnects the modem and leaves the application context
 * with no receiver at all.
 */
package com.android.qns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.CarrierConfigManager;
import android.telephony.TelephonyManager;

import com.google.android.gril.GRilManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service starts a slot's parts and closes them. */
@RunWith(RobolectricTestRunner.class)
public class QnsServiceTest {
    @Test
    public void providerStartsAndClosesTheSlotsParts() throws Exception {
        // start() already idles every looper after creating the provider, so the assertions below
        // see the slot's parts in place.
        QnsHost host = new QnsHost().start();
        Intent tryWfc = new Intent("com.google.android.wfcactivation.TRY_WFC_CONNECTION");
        Intent configChanged = new Intent(CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED);
        TelephonyManager telephonyManager = host.context.getSystemService(TelephonyManager.class);

        assertNotNull(GRilManager.getConnected());
        assertNotNull(host.modemIms());
        assertNotNull(host.modemInsight());
        assertTrue(shadowOf(host.context).hasReceiverForIntent(tryWfc));
        assertTrue(shadowOf(host.context).hasReceiverForIntent(configChanged));
        assertNotNull(shadowOf(telephonyManager).getLastTelephonyCallback());

        host.close();

        assertNull(GRilManager.getConnected());
        assertFalse(shadowOf(host.context).hasReceiverForIntent(tryWfc));
        assertFalse(shadowOf(host.context).hasReceiverForIntent(configChanged));
        // This counts every receiver on the application context, not only the two actions above,
        // so any receiver that the slot's parts leave registered fails here.
        assertEquals(0, shadowOf(host.context).getRegisteredReceivers().size());
    }
}
