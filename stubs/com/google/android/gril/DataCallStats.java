/*
 * Stand-in for the modem's vendor interface (GRil), a device that no registry serves. Called
 * members only; a run plays the modem through it.
 */
package com.google.android.gril;

import java.util.List;

/** Stand-in for the packets the modem counted on one data call since its check started. */
public class DataCallStats {
    private final int mDlPacketNumToAp;
    private final int mDlPacketNumToModem;
    private final List<BearerStatsInfo> mBearerStatsList;

    public DataCallStats(int dlPacketNumToAp, int dlPacketNumToModem,
            List<BearerStatsInfo> bearerStatsList) {
        mDlPacketNumToAp = dlPacketNumToAp;
        mDlPacketNumToModem = dlPacketNumToModem;
        mBearerStatsList = bearerStatsList;
    }

    public int getDlPacketNumToAp() {
        return mDlPacketNumToAp;
    }

    public int getDlPacketNumToModem() {
        return mDlPacketNumToModem;
    }

    public List<BearerStatsInfo> getBearerStatsList() {
        return mBearerStatsList;
    }
}
