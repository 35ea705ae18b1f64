/*
 * Checks that StatsLib turns a qualified RAT list info into one VendorAtom sent to the IStats
 * service served under its descriptor plus "/default", on a thread named StatsLibStorage rather
 * than the test's thread. A StatsLib built before the service is served gets the same info first.
 * After that, a second StatsLib gets a null and then the info, and only one atom may arrive in
 * all.
 */
package com.android.statslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.frameworks.stats.IStats;
import android.frameworks.stats.VendorAtom;
import android.os.Looper;

import com.android.qns.atoms.AtomsVendorQualifiedRatListChangedInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/** StatsLib reports a pushed atom to IStats on its own thread. */
@RunWith(RobolectricTestRunner.class)
public class StatsLibTest {
    /**
     * These are filled by the served IStats on the thread that reports, and read only after idle()
     * has run the queued work.
     */
    private final List<VendorAtom> mReported = new ArrayList<>();
    private final List<Thread> mReportingThreads = new ArrayList<>();

    @Test
    public void writePushedAtomsReportsTheRatListAtomToIStats() {
        AtomsVendorQualifiedRatListChangedInfo info = new AtomsVendorQualifiedRatListChangedInfo();
        // Each value is 100 plus the setter's position counting from zero, so the expected array
        // below can be derived by index; for example, setWfcMode is at position 5 and gets 105.
        info.setNetCapability(100);
        info.setFirstQualifiedRat(101);
        info.setSecondQualifiedRat(102);
        info.setCurrentTransportType(103);
        info.setWfcEnabled(true);
        info.setWfcMode(105);
        info.setCellularNetworkType(106);
        info.setIwlanNetworkType(107);
        info.setRestrictionsOnWwan(108);
        info.setRestrictionsOnWlan(109);
        info.setSignalStrength(110);
        info.setSignalQuality(111);
        info.setSignalNoise(112);
        info.setIwlanSignalStrength(113);
        info.setUpdateReason(114);
        info.setImsCallType(115);
        info.setImsCallQuality(116);
        info.setSlotIndex(117);
        info.setPreciseCallState(118);
        info.setWifiTxLinkSpeed(119);
        info.setWifiRxLinkSpeed(120);
        info.setWifiFrequency(121);
        info.setWifiTxBad(122);
        info.setWifiTxRetries(123);
        info.setWifiTxSuccess(124);
        info.setWifiRxSuccess(125);
        info.setMarginalCoverage(true);
        info.setMarginalCoverageTriggerEvent(127);
        info.setRadioLinkDegraded(true);
        info.setRadioLinkDegradationEvent(129);
        info.setDownlinkBlerStatus(130);
        info.setUplinkBlerStatus(131);

        // IStats not served: the atom is dropped, and the thread goes on.
        StatsLib unserved = new StatsLib();
        unserved.writePushedAtoms(info);
        idle();

        String name = IStats.DESCRIPTOR + "/default";
        ShadowServiceManager.addBinderService(name, IStats.class, new IStats.Stub() {
            @Override
            public void reportVendorAtom(VendorAtom atom) {
                mReported.add(atom);
                mReportingThreads.add(Thread.currentThread());
            }
        });
        ShadowServiceManager.setServiceDeclaredOrNot(name, true);
        StatsLib statsLib = new StatsLib();
        // A null info must send nothing: together with the unserved call above, this leaves
        // exactly one atom to reach the service.
        statsLib.writePushedAtoms(null);
        statsLib.writePushedAtoms(info);
        idle();

        assertEquals(1, mReported.size());
        VendorAtom atom = mReported.get(0);
        assertEquals(100124, atom.atomId);
        int[] values = new int[atom.values.length];
        int[] expected = new int[32];
        for (int i = 0; i < values.length; i++) {
            values[i] = atom.values[i].getIntValue();
        }
        for (int i = 0; i < expected.length; i++) {
            // Positions 4, 26 and 28 are the flags set true, which are sent as 1. Every other
            // position carries 100 plus its index, so 31 gives 131. The atom must also carry
            // exactly 32 values.
            expected[i] = i == 4 || i == 26 || i == 28 ? 1 : 100 + i;
        }
        assertArrayEquals(expected, values);
        assertNotSame(Thread.currentThread(), mReportingThreads.get(0));
        assertEquals("StatsLibStorage", mReportingThreads.get(0).getName());
    }

    /**
     * Makes a single pass over the loopers and skips any whose thread is no longer alive. Work
     * that one looper posts to a looper already passed waits for the next call.
     */
    private void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }
}
