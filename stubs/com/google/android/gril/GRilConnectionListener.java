/*
 * Stand-in for the modem's vendor interface (GRil), a device that no registry serves. Called
 * members only; a run plays the modem through it.
 */
package com.google.android.gril;

/** Told when the connection to the modem's service is made or lost. */
public interface GRilConnectionListener {
    void onConnected();

    void onDisconnected();
}
