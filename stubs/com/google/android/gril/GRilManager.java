/*
 * Stand-in for the modem's vendor interface (GRil), a device that no registry serves. Called
 * members only; a run plays the modem through it.
 */
package com.google.android.gril;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connection to the modem. The modem itself is played by a run: it reaches the connected
 * manager through {@link #getConnected()}, delivers events to the registered listener and counts
 * the packets of each data call with {@link #countPackets}.
 */
public class GRilManager {
    private static volatile GRilManager sConnected;

    private GRilConnectionListener mConnectionListener;
    private volatile GRilUnsolListener mUnsolListener;
    /** The packets counted per data call ("slot/psiId") since its check started. */
    private final Map<String, DataCallStats> mDataCallStats = new ConcurrentHashMap<>();

    public GRilManager(Context context) {}

    public void connect(GRilConnectionListener listener) {
        mConnectionListener = listener;
        sConnected = this;
        listener.onConnected();
    }

    public void disconnect() {
        if (sConnected == this) {
            sConnected = null;
        }
        mUnsolListener = null;
        mConnectionListener.onDisconnected();
    }

    public void registerForUnsol(GRilUnsolListener listener) {
        mUnsolListener = listener;
    }

    /** Starts counting the packets of the data call from zero; 0 means started. */
    public int startDataCallStatsCheck(int slotId, int psiId) {
        mDataCallStats.put(slotId + "/" + psiId, new DataCallStats(0, 0, List.of()));
        return 0;
    }

    /** The packets counted since the check started, or null when no check was started. */
    public DataCallStats getDataCallStats(int slotId, int psiId) {
        return mDataCallStats.get(slotId + "/" + psiId);
    }

    /** The modem's side: the packets counted so far on a data call whose check was started. */
    public void countPackets(int slotId, int psiId, DataCallStats stats) {
        mDataCallStats.computeIfPresent(slotId + "/" + psiId, (key, old) -> stats);
    }

    /** The modem's side: the manager that is connected now, or null. */
    public static GRilManager getConnected() {
        return sConnected;
    }

    /** The modem's side: the listener its unsolicited events go to, or null. */
    public GRilUnsolListener getUnsolListener() {
        return mUnsolListener;
    }
}
