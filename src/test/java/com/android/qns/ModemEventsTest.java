/*
 * Feeds modem IMS and insight callbacks into a started host. It checks what the slot's alternative
 * event listener and ImsStatusListener receive, along with GoogleQnsManager's call type and call
 * state conversion tables. Every test idles the host after the callbacks and before reading
 * results. Call info for another slot, call info with an idle call type, and a ring that carries
 * only a release cause produce no call info. The ecbm flag of a call info moves EmcInfo into ECBM.
 */
package com.android.qns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telephony.AccessNetworkConstants;
import android.telephony.PreciseCallState;

import com.google.android.gril.ImsCallInfo;
import com.google.android.gril.ImsCallModification;
import com.google.android.gril.ImsCallRing;
import com.google.android.gril.MarginalCoverageInfo;
import com.google.android.gril.RadioLinkConditionInfo;
import com.google.android.gril.RegistrationStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The modem's call, registration and radio events reach the slot's listener. */
@RunWith(RobolectricTestRunner.class)
public class ModemEventsTest {
    /**
     * A fresh started host for each test, closed in tearDown.
     */
    private QnsHost mHost;

    @Before
    public void setUp() throws Exception {
        mHost = new QnsHost().start();
    }

    @After
    public void tearDown() throws Exception {
        mHost.close();
    }

    /**
     * Builds a modem call info; fields left unset, such as ecbm, keep their defaults.
     */
    private static ImsCallInfo callInfo(int slotId, int callId, int callType, int callState) {
        ImsCallInfo info = new ImsCallInfo();
        info.slotId = slotId;
        info.callId = callId;
        info.callType = callType;
        info.callState = callState;
        return info;
    }

    @Test
    public void callEventsReachTheListenerAsQnsCallInfo() {
        // Call type 3 with state 0 becomes an active video call, matching the conversion tables
        // tested below.
        mHost.modemIms().onImsCallInfo(callInfo(QnsHost.SLOT, 1, 3, 0));
        mHost.modemIms().onImsCallInfo(callInfo(QnsHost.SLOT, 2, 4, 0)); // no call type: idle
        mHost.modemIms().onImsCallInfo(callInfo(1, 3, 1, 0)); // another slot
        // A ring with call id 4 and call type 1 becomes an incoming voice call.
        ImsCallRing ring = new ImsCallRing();
        ring.callId = 4;
        ring.callType = 1;
        mHost.modemIms().onImsCallRing(ring);
        // A ring with a release cause and no call id yields no call info.
        ImsCallRing released = new ImsCallRing();
        released.callType = 1;
        released.mtCallReleaseCause = 5;
        mHost.modemIms().onImsCallRing(released);
        // A modification flagged as video becomes an active video call for id 5.
        ImsCallModification modification = new ImsCallModification();
        modification.callId = 5;
        modification.isVtCall = true;
        mHost.modemIms().onImsCallModification(modification);
        mHost.idle();

        // Six inputs give three call infos, in the order their inputs arrived.
        assertEquals(
                List.of(
                        new AlternativeEventListener.CallInfo(1, QnsConstants.CALL_TYPE_VIDEO,
                                PreciseCallState.PRECISE_CALL_STATE_ACTIVE),
                        new AlternativeEventListener.CallInfo(4, QnsConstants.CALL_TYPE_VOICE,
                                PreciseCallState.PRECISE_CALL_STATE_INCOMING),
                        new AlternativeEventListener.CallInfo(5, QnsConstants.CALL_TYPE_VIDEO,
                                PreciseCallState.PRECISE_CALL_STATE_ACTIVE)),
                mHost.received(AlternativeEventListener.EVENT_CALL_INFO_CHANGED));

        // The flag starts false, so the change checked below comes from the ecbm field of the call
        // info.
        assertFalse(mHost.provider.mGoogleQnsManager.mEmcInfo.isInEcbm());
        // Call type 9 with the ecbm flag set.
        ImsCallInfo emergency = callInfo(QnsHost.SLOT, 6, 9, 0);
        emergency.ecbm = true;
        mHost.modemIms().onImsCallInfo(emergency);
        mHost.idle();
        assertTrue(mHost.provider.mGoogleQnsManager.mEmcInfo.isInEcbm());
    }

    @Test
    public void registrationStatusReachesTheListenerAndImsStatusListener() {
        // Collects what ImsStatusListener reports, to compare with the listener events.
        List<Object> imsEvents = new ArrayList<>();
        mHost.components()
                .getImsStatusListener(QnsHost.SLOT)
                .registerImsRegistrationStatusChanged(mHost.recorder(imsEvents), 1);
        // States 3, 2, 1, 0 in that order. Cause codes 13 down to 10 and the last octet of each
        // P-CSCF address show which state an event came from.
        for (int regState : new int[] {3, 2, 1, 0}) {
            RegistrationStatus status = new RegistrationStatus();
            status.regState = regState;
            status.causeCode = 10 + regState;
            status.selectedPcscfAddress = "10.0.0." + regState;
            mHost.modemIms().onRegistrationStatus(status);
        }
        mHost.idle();

        List<Object> received =
                mHost.received(AlternativeEventListener.EVENT_IMS_REGISTRATION_STATUS_CHANGED);
        // Only three of the four states reach each receiver.
        assertEquals(3, received.size());
        assertEquals(3, ((AlternativeEventListener.RegistrationStatus) received.get(0)).regState());
        assertEquals(3, imsEvents.size());
        ImsStatusListener.ImsRegistrationChangedEv registering =
                (ImsStatusListener.ImsRegistrationChangedEv) imsEvents.get(0);
        // regState 3 becomes EVENT_REGISTERING with no transport yet and its own P-CSCF address.
        assertEquals(ImsStatusListener.EVENT_REGISTERING, registering.event());
        assertEquals(AccessNetworkConstants.TRANSPORT_TYPE_INVALID, registering.transportType());
        assertEquals("10.0.0.3", registering.pcscfAddress());
        ImsStatusListener.ImsRegistrationChangedEv failed =
                (ImsStatusListener.ImsRegistrationChangedEv) imsEvents.get(2);
        // The third event carries cause 11, so it came from regState 1, and it is a registration
        // failure.
        assertEquals(ImsStatusListener.EVENT_REGISTRATION_FAILED, failed.event());
        assertEquals(11, failed.reason().getCode());
    }

    @Test
    public void radioLinkAndCoverageReachTheListener() {
        // Only the degradation part is set; the BLER part is left absent.
        RadioLinkConditionInfo info = new RadioLinkConditionInfo();
        info.radioLinkDegradation = new RadioLinkConditionInfo.RadioLinkDegradation();
        info.radioLinkDegradation.isDegraded = true;
        info.radioLinkDegradation.degradationEvent = 2;
        mHost.modemInsight().onRadioLinkConditionChanged(info);
        // A fresh info with only the BLER part set.
        info = new RadioLinkConditionInfo();
        info.blerInd = new RadioLinkConditionInfo.BlerInd();
        info.blerInd.uplinkBlerStatus = 3;
        info.blerInd.downlinkBlerStatus = 4;
        mHost.modemInsight().onRadioLinkConditionChanged(info);
        MarginalCoverageInfo coverage = new MarginalCoverageInfo();
        coverage.inMarginalCoverage = true;
        coverage.marginalCoverageTriggerEvent = 7;
        mHost.modemInsight().onMarginalCoverageInfoChanged(coverage);
        mHost.idle();

        // The first three fields come from the degradation part and the last three from the BLER
        // part; the absent part becomes false and zeros.
        assertEquals(
                List.of(
                        new AlternativeEventListener.RadioLinkConditionInfo(
                                true, true, 2, false, 0, 0),
                        new AlternativeEventListener.RadioLinkConditionInfo(
                                false, false, 0, true, 3, 4)),
                mHost.received(AlternativeEventListener.EVENT_RADIO_LINK_CONDITION_CHANGED));
        // The coverage flag and trigger event pass through unchanged.
        assertEquals(
                List.of(new AlternativeEventListener.MarginalCoverageInfo(true, 7)),
                mHost.received(AlternativeEventListener.EVENT_MARGINAL_COVERAGE_CHANGED));
    }

    @Test
    public void callTypeAndCallStateMapping() {
        GoogleQnsManager manager = mHost.provider.mGoogleQnsManager;
        // Call types 11, 3, 5 and 4 map to emergency, video, voice and idle.
        assertEquals(QnsConstants.CALL_TYPE_EMERGENCY, manager.convertCallTypeToQnsCallType(11));
        assertEquals(QnsConstants.CALL_TYPE_VIDEO, manager.convertCallTypeToQnsCallType(3));
        assertEquals(QnsConstants.CALL_TYPE_VOICE, manager.convertCallTypeToQnsCallType(5));
        assertEquals(QnsConstants.CALL_TYPE_IDLE, manager.convertCallTypeToQnsCallType(4));

        // Indexed by modem call state 0 to 9: states 1, 7 and 8 all map to holding, 6 to
        // disconnected and 9 to not valid.
        int[] expected = {
            PreciseCallState.PRECISE_CALL_STATE_ACTIVE,
            PreciseCallState.PRECISE_CALL_STATE_HOLDING,
            PreciseCallState.PRECISE_CALL_STATE_DIALING,
            PreciseCallState.PRECISE_CALL_STATE_ALERTING,
            PreciseCallState.PRECISE_CALL_STATE_INCOMING,
            PreciseCallState.PRECISE_CALL_STATE_WAITING,
            PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED,
            PreciseCallState.PRECISE_CALL_STATE_HOLDING,
            PreciseCallState.PRECISE_CALL_STATE_HOLDING,
            PreciseCallState.PRECISE_CALL_STATE_NOT_VALID
        };
        // The loop index is the modem call state itself.
        for (int callState = 0; callState < expected.length; callState++) {
            assertEquals(expected[callState],
                    manager.convertCallStateToPreciseCallState(callState));
        }
    }
}
