/*
 * Stand-in for the modem's vendor interface (GRil), a device that no registry serves. Called
 * members only; a run plays the modem through it.
 */
package com.google.android.gril;

/** Stand-in event data: the public fields that the code reads. */
public class ImsCallRing {
    public int slotId;
    public int callId;
    public int callType;
    public int mtCallReleaseCause;
}
