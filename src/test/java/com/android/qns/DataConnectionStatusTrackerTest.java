/*
 * Drives the IMS data connection (id 1, APN type IMS) through ten state changes over WLAN and
 * WWAN. It checks the exact list of DataConnectionChangedInfo objects the tracker hands to a
 * registered recorder. Every state change and every expected info share one LinkProperties
 * instance, so equality covers event, state, transport and link properties together. The two
 * expected entries with state 0 carry TRANSPORT_TYPE_INVALID, although every call names WLAN or
 * WWAN.
 */
package com.android.qns;

import static android.telephony.AccessNetworkConstants.TRANSPORT_TYPE_INVALID;
import static android.telephony.AccessNetworkConstants.TRANSPORT_TYPE_WLAN;
import static android.telephony.AccessNetworkConstants.TRANSPORT_TYPE_WWAN;
import static android.telephony.TelephonyManager.DATA_CONNECTED;
import static android.telephony.TelephonyManager.DATA_CONNECTING;
import static android.telephony.TelephonyManager.DATA_DISCONNECTED;
import static android.telephony.TelephonyManager.DATA_HANDOVER_IN_PROGRESS;

import static org.junit.Assert.assertEquals;

import android.net.LinkProperties;
import android.telephony.data.ApnSetting;

import com.android.qns.DataConnectionStatusTracker.DataConnectionChangedInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The IMS data connection's states become the tracker's events. */
@RunWith(RobolectricTestRunner.class)
public class DataConnectionStatusTrackerTest {
    /**
     * JUnit builds a new test instance, and so a new host, for each test; tearDown closes it.
     */
    private final QnsHost host = new QnsHost();
    /**
     * Passed with every state change and used in every expected info, so recorded and expected
     * infos carry the same link properties.
     */
    private final LinkProperties mLinkProperties = new LinkProperties();

    @After
    public void tearDown() throws Exception {
        // Runs even when an assertion fails, so the started host is always closed.
        host.close();
    }

    @Test
    public void statesBecomeEventsWithTheirTransports() throws Exception {
        // start() must come first, because the tracker is read from host.provider.
        host.start();
        List<Object> infos = new ArrayList<>();
        // Each reported info lands in infos, and the final assertion compares order as well as
        // content.
        host.provider.mImsDataConnectionStatusTracker.registerDataConnectionStatusChanged(
                host.recorder(infos), 1);

        // Repeated states are not interchangeable: HANDOVER_IN_PROGRESS appears three times and
        // CONNECTED four, yet the expected events differ, so the tracker's output depends on the
        // states before it.
        ims(DATA_HANDOVER_IN_PROGRESS, TRANSPORT_TYPE_WLAN);
        ims(DATA_CONNECTING, TRANSPORT_TYPE_WLAN);
        ims(DATA_CONNECTED, TRANSPORT_TYPE_WLAN);
        ims(DATA_HANDOVER_IN_PROGRESS, TRANSPORT_TYPE_WLAN);
        ims(DATA_CONNECTED, TRANSPORT_TYPE_WWAN);
        ims(DATA_HANDOVER_IN_PROGRESS, TRANSPORT_TYPE_WWAN);
        ims(DATA_CONNECTED, TRANSPORT_TYPE_WWAN);
        ims(DATA_DISCONNECTED, TRANSPORT_TYPE_WWAN);
        ims(DATA_CONNECTING, TRANSPORT_TYPE_WWAN);
        ims(DATA_DISCONNECTED, TRANSPORT_TYPE_WWAN);

        // Ten state changes yield nine infos, so at least one change produces no event.
        assertEquals(
                List.of(
                        info(1, 1, TRANSPORT_TYPE_WLAN),
                        info(2, 2, TRANSPORT_TYPE_WLAN),
                        info(4, 3, TRANSPORT_TYPE_WLAN),
                        info(5, 2, TRANSPORT_TYPE_WWAN),
                        info(4, 3, TRANSPORT_TYPE_WWAN),
                        info(6, 2, TRANSPORT_TYPE_WWAN),
                        info(0, 0, TRANSPORT_TYPE_INVALID),
                        info(1, 1, TRANSPORT_TYPE_WWAN),
                        info(3, 0, TRANSPORT_TYPE_INVALID)),
                infos);
    }

    /**
     * Arguments are event, state and transport type, in the order the DataConnectionChangedInfo
     * constructor takes them.
     */
    private DataConnectionChangedInfo info(int event, int state, int transportType) {
        return new DataConnectionChangedInfo(event, state, transportType, mLinkProperties);
    }

    /**
     * Reports a state change of data connection 1, APN type IMS, on the given transport.
     */
    private void ims(int state, int transportType) {
        host.dataConnection(1, ApnSetting.TYPE_IMS, state, transportType, mLinkProperties);
    }
}
