package com.android.qns;

import static android.telephony.AccessNetworkConstants.TRANSPORT_TYPE_WLAN;
import static android.telephony.AccessNetworkConstants.TRANSPORT_TYPE_WWAN;
import static android.telephony.ims.stub.ImsRegistrationImplBase.REGISTRATION_TECH_IWLAN;
import static android.telephony.ims.stub.ImsRegistrationImplBase.REGISTRATION_TECH_LTE;
import static com.android.qns.ImsRecoveryManager.ACTION_WFC_ISSUE_DETECTED_CONFIRMATION_IN_PROGRESS;
import static com.android.qns.ImsRecoveryManager.ACTION_WFC_ISSUE_DETECTED_CONFIRMED;
import static com.android.qns.QnsCarrierConfigManager.KEY_IWLAN_BARRING_SUPPORTED_BOOL;
import static com.android.qns.QnsCarrierConfigManager.KEY_MAXIMUM_ATTEMPT_FOR_WFC_RECOVERY_FAILURE_ON_WLAN_INT;
import static com.android.qns.QnsCarrierConfigManager.KEY_MAXIMUM_WFC_REGISTRATION_FAIL_DETECTION_TIME_INT;
import static com.android.qns.QnsCarrierConfigManager.KEY_REGISTRATION_FAIL_CAUSE_CODES_FOR_WFC_RECOVERY_INT_ARRAY;
import static com.android.qns.QnsCarrierConfigManager.KEY_WFC_RECOVERY_SUPPORTED_BOOL;
import static com.android.qns.QnsCarrierConfigManager.KEY_WFC_RECOVERY_TEMPORARY_BLOCK_TIME_INT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.frameworks.stats.IStats;
import android.frameworks.stats.VendorAtom;
import android.frameworks.stats.VendorAtomValue;
import android.net.InetAddresses;
import android.net.LinkProperties;
import android.telephony.AccessNetworkConstants.AccessNetworkType;
import android.telephony.PreciseDataConnectionState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.data.ApnSetting;
import android.telephony.ims.ImsMmTelManager;
import android.telephony.ims.ImsReasonInfo;
import android.telephony.ims.ImsRegistrationAttributes;
import android.telephony.ims.RegistrationManager;

import com.android.qns.AccessNetworkEvaluator.TransportTypeAvailabilityInfo;
import com.google.android.gril.RegistrationStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowImsMmTelManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** WFC recovery and its metrics, from the slot's provider; then the rules of both. */
@RunWith(RobolectricTestRunner.class)
public class ImsRecoveryManagerTest {
    private static final ImsReasonInfo REASON =
            new ImsReasonInfo(ImsReasonInfo.CODE_REGISTRATION_ERROR, 0, null);

    private final QnsHost host = new QnsHost();
    private final List<VendorAtom> atoms = new ArrayList<>();
    private ImsRecoveryManager recovery;
    private RegistrationManager.RegistrationCallback ims;

    @Before
    public void setUp() {
        host.config.putBoolean(KEY_WFC_RECOVERY_SUPPORTED_BOOL, true);
        host.config.putBoolean(KEY_IWLAN_BARRING_SUPPORTED_BOOL, true);
    }

    @After
    public void tearDown() throws Exception {
        if (host.provider != null) {
            host.close();
        }
    }

    /** Blocked for a while on a WLAN failure, then for good after the configured attempts. */
    @Test
    public void recoveryBlocksWlanTemporarilyThenPermanently() throws Exception {
        host.config.putInt(KEY_WFC_RECOVERY_TEMPORARY_BLOCK_TIME_INT, 100_000);
        host.config.putInt(KEY_MAXIMUM_ATTEMPT_FOR_WFC_RECOVERY_FAILURE_ON_WLAN_INT, 1);
        start(true);

        unregistered(3, REGISTRATION_TECH_IWLAN);
        assertEquals(1, broadcasts(ACTION_WFC_ISSUE_DETECTED_CONFIRMATION_IN_PROGRESS).size());
        assertEquals(Set.of(13), restrictions());
        handBackRestrictions();
        assertEquals(List.of(1), confirmedIssueTypes());

        // IMS moves to WWAN and registers there: one failed attempt on WLAN.
        imsPdn(TRANSPORT_TYPE_WWAN);
        registered(REGISTRATION_TECH_LTE);
        host.advance(Duration.ofSeconds(99));
        assertEquals(Set.of(13), restrictions());
        host.advance(Duration.ofSeconds(1));
        assertEquals(Set.of(), restrictions());
        handBackRestrictions();

        imsPdn(TRANSPORT_TYPE_WLAN);
        unregistered();
        assertEquals(2, broadcasts(ACTION_WFC_ISSUE_DETECTED_CONFIRMATION_IN_PROGRESS).size());
        host.advance(Duration.ofSeconds(60));
        assertEquals(Set.of(14), restrictions());
        handBackRestrictions();
        assertEquals(List.of(1, 2), confirmedIssueTypes());

        // The user changes the Wi-Fi calling mode: the permanent block is lifted.
        ShadowImsMmTelManager.setVoWiFiModeSetting(
                QnsHost.SUB_ID, ImsMmTelManager.WIFI_MODE_CELLULAR_PREFERRED);
        host.context.getContentResolver()
                .notifyChange(SubscriptionManager.WFC_MODE_CONTENT_URI, null);
        host.idle();
        assertEquals(Set.of(), restrictions());

        // A failure detected over WLAN is confirmed, and its detection ends, when IMS moves to
        // WWAN.
        unregistered();
        imsPdn(TRANSPORT_TYPE_WWAN);
        host.advance(Duration.ofSeconds(60));
        assertEquals(3, broadcasts(ACTION_WFC_ISSUE_DETECTED_CONFIRMATION_IN_PROGRESS).size());
        assertEquals(List.of(1, 2, 1), confirmedIssueTypes());
    }

    /** IStats gets the atoms of a recovery that succeeds and of one that runs 15 minutes. */
    @Test
    public void recoveryMetricsReachIStats() throws Exception {
        ShadowImsMmTelManager.setVoWiFiModeSetting(
                QnsHost.SUB_ID, ImsMmTelManager.WIFI_MODE_CELLULAR_PREFERRED);
        serveIStats();
        start(true);
        registering("10.0.0.1");
        unregistered();
        // The detection timer starts the 15-minute window, and WLAN is blocked for a while.
        host.advance(Duration.ofSeconds(60));
        host.advance(Duration.ofSeconds(20));
        registered(REGISTRATION_TECH_IWLAN);
        assertArrayEquals(new int[] {1, 2, TRANSPORT_TYPE_WLAN, 1, 0, 1, 1, 0, 2, 1, 0, 2, 1, 0},
                atomValues(0));

        available(TRANSPORT_TYPE_WWAN, false);
        unregistered();
        host.advance(Duration.ofSeconds(60));
        // With no cellular, the P-CSCF timer confirms the failure at 2 minutes.
        host.advance(Duration.ofMinutes(15));
        assertArrayEquals(new int[] {0, 2, TRANSPORT_TYPE_WLAN, 1, 0, 0, 1, 1, 10, 0, 0, 0, 0, 1},
                atomValues(1));
        assertEquals(2, atoms.size());

        // No window is open now, so a registration reports nothing. A later failure opens a new
        // window, and its recovery is timed from that window's start.
        registered(REGISTRATION_TECH_IWLAN);
        assertEquals(2, atoms.size());
        unregistered();
        host.advance(Duration.ofSeconds(60));
        host.advance(Duration.ofSeconds(20));
        registered(REGISTRATION_TECH_IWLAN);
        assertEquals(3, atoms.size());
        assertEquals(1, atomValues(2)[0]);
        assertEquals(2, atomValues(2)[8]);
    }

    /** Only a new suggestion to block WLAN, over WLAN, with barring supported, blocks it. */
    @Test
    public void suggestedActionBlocksWlanOnce() throws Exception {
        host.config.putBoolean(KEY_IWLAN_BARRING_SUPPORTED_BOOL, false);
        host.config.putInt(KEY_WFC_RECOVERY_TEMPORARY_BLOCK_TIME_INT, 100_000);
        start(true);
        unregistered(3, REGISTRATION_TECH_IWLAN);
        assertEquals(Set.of(), restrictions());
        assertEquals(1, broadcasts(ACTION_WFC_ISSUE_DETECTED_CONFIRMATION_IN_PROGRESS).size());

        host.config.putBoolean(KEY_IWLAN_BARRING_SUPPORTED_BOOL, true);
        host.changeCarrierConfig();
        unregistered(3, REGISTRATION_TECH_LTE);
        assertEquals(Set.of(), restrictions());
        unregistered(3, REGISTRATION_TECH_IWLAN);
        assertEquals(Set.of(13), restrictions());
        // Neither lifting nor repeating the suggestion blocks WLAN again: released on time.
        host.advance(Duration.ofSeconds(50));
        unregistered(0, REGISTRATION_TECH_IWLAN);
        unregistered(3, REGISTRATION_TECH_IWLAN);
        host.advance(Duration.ofSeconds(50));
        assertEquals(Set.of(), restrictions());
    }

    /** A listed cause code starts recovery; an unlisted one cancels the detection timer. */
    @Test
    public void onlyListedCauseCodesRecover() throws Exception {
        host.config.putIntArray(KEY_REGISTRATION_FAIL_CAUSE_CODES_FOR_WFC_RECOVERY_INT_ARRAY,
                new int[] {ImsReasonInfo.CODE_REGISTRATION_ERROR});
        start(true);
        unregistered(ImsReasonInfo.CODE_LOCAL_NETWORK_NO_SERVICE);
        host.advance(Duration.ofSeconds(60));
        assertEquals(0, broadcasts(ACTION_WFC_ISSUE_DETECTED_CONFIRMATION_IN_PROGRESS).size());
        assertEquals(Set.of(), restrictions());

        unregistered(ImsReasonInfo.CODE_REGISTRATION_ERROR);
        assertEquals(1, broadcasts(ACTION_WFC_ISSUE_DETECTED_CONFIRMATION_IN_PROGRESS).size());
        host.advance(Duration.ofSeconds(60));
        assertEquals(Set.of(13), restrictions());
    }

    /** A failure once every known P-CSCF was tried, or the P-CSCF timer, ends the retries. */
    @Test
    public void pcscfRetriesEndWhenAllAddressesTriedOrTimerExpires() throws Exception {
        host.config.putInt(KEY_MAXIMUM_WFC_REGISTRATION_FAIL_DETECTION_TIME_INT, 0);
        host.config.putInt(KEY_WFC_RECOVERY_TEMPORARY_BLOCK_TIME_INT, 1000);
        start(true);
        registering("10.0.0.1");
        unregistered(); // one of the two tried: only detected
        assertEquals(Set.of(), restrictions());
        reconnectImsPdn();
        registering("10.0.0.1");
        registering("10.0.0.2");
        unregistered();
        assertEquals(Set.of(13), restrictions());
        assertEquals(1, broadcasts(ACTION_WFC_ISSUE_DETECTED_CONFIRMATION_IN_PROGRESS).size());
        host.advance(Duration.ofSeconds(1));

        // With no cellular, the P-CSCF timer (2 minutes after detection) confirms the failure.
        host.config.remove(KEY_MAXIMUM_WFC_REGISTRATION_FAIL_DETECTION_TIME_INT);
        host.changeCarrierConfig();
        available(TRANSPORT_TYPE_WWAN, false);
        reconnectImsPdn();
        unregistered();
        host.advance(Duration.ofSeconds(60));
        host.advance(Duration.ofSeconds(119));
        assertEquals(List.of(), confirmedIssueTypes());
        host.advance(Duration.ofSeconds(1));
        assertEquals(List.of(1), confirmedIssueTypes());
        // Cellular comes back: the exhausted retries block WLAN.
        available(TRANSPORT_TYPE_WWAN, true);
        assertEquals(Set.of(13), restrictions());
    }

    /** A failed validation of the WLAN IMS network holds the block until it succeeds. */
    @Test
    public void wlanValidationFailureHoldsTheBlock() throws Exception {
        start(true);
        imsPdn(TRANSPORT_TYPE_WLAN, PreciseDataConnectionState.NETWORK_VALIDATION_FAILURE);
        unregistered();
        host.advance(Duration.ofSeconds(60));
        assertEquals(Set.of(), restrictions());

        imsPdn(TRANSPORT_TYPE_WLAN, PreciseDataConnectionState.NETWORK_VALIDATION_SUCCESS);
        assertEquals(Set.of(13), restrictions());
    }

    /** Registering over WLAN clears the failed attempts; a maximum of 0 never blocks for good. */
    @Test
    public void permanentBlockCountsFailedAttempts() throws Exception {
        host.config.putInt(KEY_MAXIMUM_ATTEMPT_FOR_WFC_RECOVERY_FAILURE_ON_WLAN_INT, 1);
        start(true);
        // One failed attempt on WLAN, as in the blocking test, then IMS registers over WLAN.
        unregistered(3, REGISTRATION_TECH_IWLAN);
        imsPdn(TRANSPORT_TYPE_WWAN);
        registered(REGISTRATION_TECH_LTE);
        imsPdn(TRANSPORT_TYPE_WLAN);
        registered(REGISTRATION_TECH_IWLAN);
        unregistered();
        host.advance(Duration.ofSeconds(60));
        assertEquals(Set.of(13), restrictions());

        host.config.putInt(KEY_MAXIMUM_ATTEMPT_FOR_WFC_RECOVERY_FAILURE_ON_WLAN_INT, 0);
        host.changeCarrierConfig();
        unregistered();
        assertEquals(Set.of(13), restrictions());
    }

    /** The recovery time gap buckets end at 10 s, 30 s, 1, 3, 5, 7, 9, 11 and 13 min, inclusive. */
    @Test
    public void recoveryTimeGapBuckets() throws Exception {
        serveIStats();
        start(false);
        int[] bounds = {10, 30, 60, 180, 300, 420, 540, 660, 780};
        for (int i = 0; i < bounds.length; i++) {
            assertEquals(i + 1, recoveryTimeGapAfter(bounds[i] * 1000));
            assertEquals(i + 2, recoveryTimeGapAfter(bounds[i] * 1000 + 1));
        }
    }

    private void start(boolean cellularAvailable) throws Exception {
        host.start();
        recovery = host.provider.mImsRecoveryManager;
        ims = host.components().getImsStatusListener(QnsHost.SLOT).mImsRegistrationCallback;
        available(TRANSPORT_TYPE_WWAN, cellularAvailable);
        available(TRANSPORT_TYPE_WLAN, true);
        imsPdn(TRANSPORT_TYPE_WLAN);
    }

    private void available(int transportType, boolean available) {
        recovery.updateTransportTypeAvailability(
                new TransportTypeAvailabilityInfo(transportType, available, 0, false));
        host.idle();
    }

    /** The IMS data network connects on transportType, with P-CSCFs 10.0.0.1 and 10.0.0.2. */
    private void imsPdn(int transportType) {
        imsPdn(transportType, PreciseDataConnectionState.NETWORK_VALIDATION_UNSUPPORTED);
    }

    private void imsPdn(int transportType, int networkValidationStatus) {
        LinkProperties linkProperties = new LinkProperties();
        linkProperties.addPcscfServer(InetAddresses.parseNumericAddress("10.0.0.1"));
        linkProperties.addPcscfServer(InetAddresses.parseNumericAddress("10.0.0.2"));
        host.dataConnection(
                1, ApnSetting.TYPE_IMS, TelephonyManager.DATA_CONNECTED, transportType,
                linkProperties, networkValidationStatus);
    }

    private void unregistered(int suggestedAction, int imsRadioTech) {
        ims.onUnregistered(REASON, suggestedAction, imsRadioTech);
        host.idle();
    }

    private void unregistered() {
        unregistered(REASON.getCode());
    }

    private void unregistered(int code) {
        ims.onUnregistered(new ImsReasonInfo(code, 0, null));
        host.idle();
    }

    /** The modem tries to register through the P-CSCF at address. */
    private void registering(String address) {
        RegistrationStatus status = new RegistrationStatus();
        status.slotId = QnsHost.SLOT;
        status.regState = 3;
        status.selectedPcscfAddress = address;
        host.modemIms().onRegistrationStatus(status);
        host.idle();
    }

    private void reconnectImsPdn() {
        host.dataConnection(1, ApnSetting.TYPE_IMS, TelephonyManager.DATA_DISCONNECTED,
                TRANSPORT_TYPE_WLAN, new LinkProperties());
        imsPdn(TRANSPORT_TYPE_WLAN);
    }

    /** IStats is served and keeps the atoms reported to it. */
    private void serveIStats() {
        String name = IStats.DESCRIPTOR + "/default";
        ShadowServiceManager.addBinderService(name, IStats.class, new IStats.Stub() {
            @Override
            public void reportVendorAtom(VendorAtom atom) {
                atoms.add(atom);
            }
        });
        ShadowServiceManager.setServiceDeclaredOrNot(name, true);
    }

    private int[] atomValues(int index) {
        assertEquals(100174, atoms.get(index).atomId);
        return Arrays.stream(atoms.get(index).values)
                .mapToInt(VendorAtomValue::getIntValue)
                .toArray();
    }

    /** A failure over WLAN whose detection timer expires, then IMS registers after delayMs. */
    private int recoveryTimeGapAfter(int delayMs) {
        unregistered();
        host.advance(Duration.ofSeconds(60));
        host.advance(Duration.ofMillis(delayMs));
        registered(REGISTRATION_TECH_IWLAN);
        return atomValues(atoms.size() - 1)[8];
    }

    private void registered(int imsRadioTech) {
        ims.onRegistered(new ImsRegistrationAttributes.Builder(imsRadioTech).build());
        host.idle();
    }

    private Set<Integer> restrictions() {
        return host.provider.mRestrictManager.getRestrictions(TRANSPORT_TYPE_WLAN);
    }

    /** The evaluator hands the WLAN restrictions back with its qualified networks. */
    private void handBackRestrictions() {
        recovery.updateQualifiedNetworks(List.of(AccessNetworkType.IWLAN), restrictions());
        host.idle();
    }

    private List<Intent> broadcasts(String action) {
        return shadowOf(host.context).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction()))
                .toList();
    }

    private List<Integer> confirmedIssueTypes() {
        return broadcasts(ACTION_WFC_ISSUE_DETECTED_CONFIRMED).stream()
                .map(intent -> intent.getIntExtra("wfc_issue_type", -1))
                .toList();
    }
}
