/*
 * Stand-in for the modem's vendor interface (GRil), a device that no registry serves. Called
 * members only; a run plays the modem through it.
 */
package com.google.android.gril;

/** Stand-in for the modem's uplink counters of one bearer. */
public class BearerStatsInfo {
    private final int mUlPacketNumTransmittedOnAckMode;
    private final int mUlPacketNumAcknowledged;
    private final int mUlPacketNumTransmittedOnUnAckMode;
    private final int mUlPacketNumTotal;

    public BearerStatsInfo(int ulPacketNumTransmittedOnAckMode, int ulPacketNumAcknowledged,
            int ulPacketNumTransmittedOnUnAckMode, int ulPacketNumTotal) {
        mUlPacketNumTransmittedOnAckMode = ulPacketNumTransmittedOnAckMode;
        mUlPacketNumAcknowledged = ulPacketNumAcknowledged;
        mUlPacketNumTransmittedOnUnAckMode = ulPacketNumTransmittedOnUnAckMode;
        mUlPacketNumTotal = ulPacketNumTotal;
    }

    public int getUlPacketNumTransmittedOnAckMode() {
        return mUlPacketNumTransmittedOnAckMode;
    }

    public int getUlPacketNumAcknowledged() {
        return mUlPacketNumAcknowledged;
    }

    public int getUlPacketNumTransmittedOnUnAckMode() {
        return mUlPacketNumTransmittedOnUnAckMode;
    }

    public int getUlPacketNumTotal() {
        return mUlPacketNumTotal;
    }
}
