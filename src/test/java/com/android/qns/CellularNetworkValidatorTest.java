/*
 * Robolectric tests of IMS network validation over cellular, run through GoogleQnsManager's event
 * provider on a QnsHost. setUp sets a 10-second validation timer and a 60-second fail restriction
 * for WWAN, starts the host, connects IMS on WWAN and records every validation status. Each test
 * requests validation, gives packet counts to the connected GRilManager and advances the host
 * clock one poll at a time to see which status arrives.
 */
package com.android.qns;

import static android.telephony.AccessNetworkConstants.TRANSPORT_TYPE_WLAN;
import static android.telephony.AccessNetworkConstants.TRANSPORT_TYPE_WWAN;
import static android.telephony.PreciseDataConnectionState.NETWORK_VALIDATION_FAILURE;
import static android.telephony.PreciseDataConnectionState.NETWORK_VALIDATION_IN_PROGRESS;
import static android.telephony.PreciseDataConnectionState.NETWORK_VALIDATION_NOT_REQUESTED;
import static android.telephony.PreciseDataConnectionState.NETWORK_VALIDATION_SUCCESS;
import static android.telephony.PreciseDataConnectionState.NETWORK_VALIDATION_UNSUPPORTED;

import static org.junit.Assert.assertEquals;

import android.net.InetAddresses;
import android.net.LinkProperties;
import android.telephony.TelephonyManager;
import android.telephony.data.ApnSetting;

import com.google.android.gril.BearerStatsInfo;
import com.google.android.gril.DataCallStats;
import com.google.android.gril.GRilManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The cellular IMS data connection is validated from the modem's packet counters. */
@RunWith(RobolectricTestRunner.class)
public class CellularNetworkValidatorTest {
    private static final int IMS = ApnSetting.TYPE_IMS;
    /** The ten polls share 90% of a 10-second validation timer. */
    private static final Duration POLL = Duration.ofMillis(900);

    private final QnsHost host = new QnsHost();
    /**
     * The callback runs through Runnable::run, so statuses are added on whichever thread reports
     * them. A copy-on-write list lets the test read them safely.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private GoogleQnsManager.QnsEventProvider provider;

    @Before
    public void setUp() throws Exception {
        host.config.putInt(
                QnsCarrierConfigManager.KEY_RESTRICTED_TIME_FOR_NETWORK_VALIDATION_FAIL_PREFIX
                        + "wwan_int",
                60000);
        host.config.putInt(QnsCarrierConfigManager.KEY_NETWORK_VALIDATION_TIMER_PREFIX + "wwan_int", 10000);
        host.start();
        provider = host.provider.mGoogleQnsManager.mEventProvider;
        imsConnection(TelephonyManager.DATA_CONNECTED, TRANSPORT_TYPE_WWAN);
        // The listener is registered after the IMS connection exists, so statuses holds only what
        // each test causes.
        provider.registerCellularNetworkValidationStatusChanged(IMS, Runnable::run, statuses::add);
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void imsValidationSucceedsOnTheModemsCounters() {
        // A result of 0 means the request was accepted. One poll after the modem counts a packet,
        // IN_PROGRESS is followed by SUCCESS.
        assertEquals(0, provider.requestNetworkValidation(IMS));
        GRilManager.getConnected()
                .countPackets(QnsHost.SLOT, 1, new DataCallStats(1, 0, List.of()));
        host.advance(POLL);

        assertEquals(List.of(NETWORK_VALIDATION_IN_PROGRESS, NETWORK_VALIDATION_SUCCESS), statuses);
    }

    @Test
    public void firstPollSucceedsOnDownlinkOrAcknowledgedUplinkOfTheLastBearer() {
        // From these assertions: a nonzero counter with no bearers passes, and an all-zero count
        // fails. An ack-mode bearer with acknowledged packets passes, and one with none
        // acknowledged fails. An unacknowledged-only bearer fails on its own but does not undo an
        // earlier passing bearer. A later ack-mode bearer with nothing acknowledged does undo it.
        assertEquals(true, firstPollSucceeds(new DataCallStats(0, 1, List.of())));
        assertEquals(false, firstPollSucceeds(new DataCallStats(0, 0, List.of())));
        assertEquals(true, firstPollSucceeds(stats(bearer(5, 3, 0, 5))));
        assertEquals(false, firstPollSucceeds(stats(bearer(5, 0, 0, 5))));
        assertEquals(false, firstPollSucceeds(stats(bearer(0, 0, 4, 4))));
        assertEquals(true, firstPollSucceeds(stats(bearer(5, 3, 0, 5), bearer(0, 0, 4, 4))));
        assertEquals(false, firstPollSucceeds(stats(bearer(5, 3, 0, 5), bearer(5, 0, 0, 5))));
    }

    @Test
    public void tenthPollWithoutTrafficFailsWithinTheValidationTimer() {
        provider.requestNetworkValidation(IMS);
        // This loop runs every poll but the last with no traffic, and only IN_PROGRESS is
        // reported. The final poll, at 90% of the timer according to POLL, ends the validation
        // with FAILURE.
        for (int poll = 1; poll < CellularNetworkValidator.VALIDATION_MAX_RETRY_COUNT; poll++) {
            host.advance(POLL);
        }
        assertEquals(List.of(NETWORK_VALIDATION_IN_PROGRESS), statuses);

        host.advance(POLL);
        assertEquals(List.of(NETWORK_VALIDATION_IN_PROGRESS, NETWORK_VALIDATION_FAILURE), statuses);
    }

    @Test
    public void requestAnswersWhereValidationCannotRun() {
        // DEFAULT cannot be validated this way, so the request returns -1.
        assertEquals(-1, provider.requestNetworkValidation(ApnSetting.TYPE_DEFAULT));
        // The real manager is saved here and restored below, so the later steps use the normal
        // one.
        GRilManager gRilManager = GoogleQnsHelper.mGRilManager;
        GoogleQnsHelper.setGRilManager(
                new GRilManager(host.context) {
                    @Override
                    public int startDataCallStatsCheck(int slotId, int psiId) {
                        return 1;
                    }
                });
        assertEquals(1, provider.requestNetworkValidation(IMS));
        GoogleQnsHelper.setGRilManager(gRilManager);
        // Once IMS has moved to WLAN, cellular validation is refused with -1.
        imsConnection(TelephonyManager.DATA_CONNECTED, TRANSPORT_TYPE_WLAN);
        assertEquals(-1, provider.requestNetworkValidation(IMS));
        // A validation timer of 0 also makes the request return -1, once the config change has
        // been applied.
        host.config.putInt(QnsCarrierConfigManager.KEY_NETWORK_VALIDATION_TIMER_PREFIX + "wwan_int", 0);
        host.changeCarrierConfig();
        assertEquals(-1, provider.requestNetworkValidation(IMS));

        // With the timer key removed, the request on WWAN is accepted again with 0, so the value
        // the config falls back to allows validation.
        host.config.remove(QnsCarrierConfigManager.KEY_NETWORK_VALIDATION_TIMER_PREFIX + "wwan_int");
        host.changeCarrierConfig();
        imsConnection(TelephonyManager.DATA_CONNECTED, TRANSPORT_TYPE_WWAN);
        assertEquals(0, provider.requestNetworkValidation(IMS));
        // The connection starts disconnecting while the validation runs, and the counted packet
        // and the poll come after that.
        imsConnection(TelephonyManager.DATA_DISCONNECTING, TRANSPORT_TYPE_WWAN);
        GRilManager.getConnected()
                .countPackets(QnsHost.SLOT, 1, new DataCallStats(1, 0, List.of()));
        host.advance(POLL);
        // With a fail restriction of 0 and the connection still disconnecting, the next request is
        // refused with -1.
        host.config.putInt(
                QnsCarrierConfigManager.KEY_RESTRICTED_TIME_FOR_NETWORK_VALIDATION_FAIL_PREFIX
                        + "wwan_int",
                0);
        host.changeCarrierConfig();
        assertEquals(-1, provider.requestNetworkValidation(IMS));

        // This is the order of statuses that all the steps above report. It is not one status per
        // request.
        assertEquals(
                List.of(
                        NETWORK_VALIDATION_UNSUPPORTED,
                        NETWORK_VALIDATION_NOT_REQUESTED,
                        NETWORK_VALIDATION_UNSUPPORTED,
                        NETWORK_VALIDATION_IN_PROGRESS,
                        NETWORK_VALIDATION_NOT_REQUESTED,
                        NETWORK_VALIDATION_UNSUPPORTED),
                statuses);
    }

    /** Starts a validation, has the modem count stats, and finishes it with downlink traffic. */
    private boolean firstPollSucceeds(DataCallStats dataCallStats) {
        // The list is cleared so that only this call's statuses are checked.
        statuses.clear();
        provider.requestNetworkValidation(IMS);
        GRilManager.getConnected().countPackets(QnsHost.SLOT, 1, dataCallStats);
        host.advance(POLL);
        boolean succeeded = statuses.contains(NETWORK_VALIDATION_SUCCESS);
        // A second poll with traffic ends any validation the first poll left running, so the next
        // call starts fresh.
        GRilManager.getConnected()
                .countPackets(QnsHost.SLOT, 1, new DataCallStats(1, 0, List.of()));
        host.advance(POLL);
        return succeeded;
    }

    private static DataCallStats stats(BearerStatsInfo... bearers) {
        return new DataCallStats(0, 0, List.of(bearers));
    }

    private static BearerStatsInfo bearer(int ackMode, int acknowledged, int unAckMode, int total) {
        return new BearerStatsInfo(ackMode, acknowledged, unAckMode, total);
    }

    /**
     * Reports the IMS connection through the host in the given state and transport, with link
     * properties that carry one DNS server.
     */
    private void imsConnection(int state, int transportType) {
        LinkProperties linkProperties = new LinkProperties();
        linkProperties.addDnsServer(InetAddresses.parseNumericAddress("192.0.2.53"));
        host.dataConnection(1, IMS, state, transportType, linkProperties);
    }
}
