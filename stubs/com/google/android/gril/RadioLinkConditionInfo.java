/*
 * Stand-in for the modem's vendor interface (GRil), a device that no registry serves. Called
 * members only; a run plays the modem through it.
 */
package com.google.android.gril;

/** Stand-in event data: either part may be null when the modem did not report it. */
public class RadioLinkConditionInfo {
    public int slotId;
    public RadioLinkDegradation radioLinkDegradation;
    public BlerInd blerInd;

    public static class RadioLinkDegradation {
        public boolean isDegraded;
        public int degradationEvent;
    }

    public static class BlerInd {
        public int uplinkBlerStatus;
        public int downlinkBlerStatus;
    }
}
