/*
 * Stand-in for the modem's vendor interface (GRil), a device that no registry serves. Called
 * members only; a run plays the modem through it.
 */
package com.google.android.gril;

/** Stand-in event data: the cause of the last failed call. */
public class LastCallFailCause {
    public int slotId;
    public int cause;

    /** The modem's causes are logged by number. */
    public static String lastCallFailCauseToString(int cause) {
        return "LAST_CALL_FAIL_CAUSE(" + cause + ")";
    }
}
