/*
 * Routes unsolicited radio events from a GRilManager connection to per-slot Android Handlers.
 * startGRilService creates the manager and an unsolicited listener, then connects. When the
 * connect callback fires, the IMS and modem-insight listeners are attached and registered. Each
 * event callback looks up the Handler for the event's slotId and posts a message whose what code
 * names the event kind; if that slot has no Handler, the event is dropped. All state is static and
 * shared by every caller, and removing the last slot's Handler stops the service.
 */
package com.android.qns;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gril.CallKpi;
import com.google.android.gril.CongestionStatus;
import com.google.android.gril.DataCallStats;
import com.google.android.gril.GRilConnectionListener;
import com.google.android.gril.GRilManager;
import com.google.android.gril.GRilUnsolListener;
import com.google.android.gril.ImsCallInfo;
import com.google.android.gril.ImsCallModification;
import com.google.android.gril.ImsCallRing;
import com.google.android.gril.LastCallFailCause;
import com.google.android.gril.MarginalCoverageInfo;
import com.google.android.gril.RadioLinkConditionInfo;
import com.google.android.gril.RegistrationStatus;
import com.google.android.gril.RtpQualityEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class GoogleQnsHelper {
    static final String TAG = GoogleQnsHelper.class.getSimpleName();

    /**
     * Null means the service is not running. startDataCallStatsCheck and getDataCallStats use it
     * directly, so startGRilService or setGRilManager must run before them.
     */
    static GRilManager mGRilManager;
    private static GRilConnectionListener mGRilConnListener;
    static GRilUnsolListener mGRilUnsolListener;
    /**
     * Holds one Handler per slot, and a later add for the same slot replaces the earlier one. A
     * concurrent map is used because the event callbacks read it without taking the class lock
     * that the mutating methods hold.
     */
    static Map<Integer, Handler> mUnsolCommandListener = new ConcurrentHashMap<>();
    private static Map mHandoverSignalReportState = new ConcurrentHashMap();

    /**
     * Posts marginal coverage as what 6 and radio link condition as what 7, with the result object
     * attached. Congestion and call KPI events are received but discarded.
     */
    static GRilUnsolListener.ModemInsightListener mModemInsightListener =
            new GRilUnsolListener.ModemInsightListener() {
                @Override
                public void onMarginalCoverageInfoChanged(MarginalCoverageInfo result) {
                    int slotId = result.slotId;
                    Handler handler = mUnsolCommandListener.get(slotId);
                    if (handler != null) {
                        handler.obtainMessage(6, result).sendToTarget();
                    }
                }

                @Override
                public void onRadioLinkConditionChanged(RadioLinkConditionInfo result) {
                    int slotId = result.slotId;
                    Handler handler = mUnsolCommandListener.get(slotId);
                    if (handler != null) {
                        handler.obtainMessage(7, result).sendToTarget();
                    }
                }

                @Override
                public void onCongestionStatusChanged(CongestionStatus result) {}

                @Override
                public void onLastCallKpiStatus(CallKpi result) {}
            };

    /**
     * Message codes: registration 8, call info 2, fail cause 1, ring 5, modification 4. RTP
     * quality events are discarded.
     */
    static GRilUnsolListener.ImsCommandListener mImsCommandListener =
            new GRilUnsolListener.ImsCommandListener() {
                @Override
                public void onRegistrationStatus(RegistrationStatus result) {
                    int slotId = result.slotId;
                    Handler handler = mUnsolCommandListener.get(slotId);
                    if (handler != null) {
                        handler.obtainMessage(8, result).sendToTarget();
                    }
                }

                @Override
                public void onImsCallInfo(ImsCallInfo result) {
                    int slotId = result.slotId;
                    Handler handler = mUnsolCommandListener.get(slotId);
                    if (handler != null) {
                        handler.obtainMessage(2, result).sendToTarget();
                    }
                }

                @Override
                public void onLastCallFailCause(LastCallFailCause result) {
                    int slotId = result.slotId;
                    Handler handler = mUnsolCommandListener.get(slotId);
                    if (handler != null) {
                        // Only the integer cause is sent, in arg1, with arg2 set to -1 and no
                        // object. For a cause of 16 the receiver reads msg.arg1 == 16.
                        handler.obtainMessage(1, result.cause, -1).sendToTarget();
                    }
                }

                @Override
                public void onRtpQualityEvent(RtpQualityEvent result) {}

                @Override
                public void onImsCallRing(ImsCallRing result) {
                    int slotId = result.slotId;
                    Handler handler = mUnsolCommandListener.get(slotId);
                    if (handler != null) {
                        handler.obtainMessage(5, result).sendToTarget();
                    }
                }

                @Override
                public void onImsCallModification(ImsCallModification result) {
                    int slotId = result.slotId;
                    Handler handler = mUnsolCommandListener.get(slotId);
                    if (handler != null) {
                        handler.obtainMessage(4, result).sendToTarget();
                    }
                }
            };

    static {
        // Listeners are attached and registered only inside onConnected, so events that arrive
        // before the connection completes are not delivered.
        mGRilConnListener =
                new GRilConnectionListener() {
                    @Override
                    public void onConnected() {
                        Log.d(GoogleQnsHelper.TAG, "GRilConnectionListener onConnected");
                        // The connect callback can arrive after stopGRilService has cleared the
                        // manager, so nothing is registered then. One read, so a stop on another
                        // thread can't clear it between the check and the use.
                        GRilManager gRilManager = GoogleQnsHelper.mGRilManager;
                        if (gRilManager == null) {
                            Log.e(
                                    GoogleQnsHelper.TAG,
                                    "GRilManager is not initiated!");
                        } else {
                            // mGRilUnsolListener is used without a null check because
                            // startGRilService assigns it before calling connect.
                            mGRilUnsolListener.setImsCommandListener(
                                    mImsCommandListener);
                            mGRilUnsolListener.setModemInsightListener(
                                    mModemInsightListener);

                            gRilManager.registerForUnsol(mGRilUnsolListener);
                        }
                    }

                    @Override
                    public void onDisconnected() {
                        Log.d(
                                GoogleQnsHelper.TAG,
                                "GRilConnectionListener onDisconnected");
                    }
                };
    }

    /**
     * Does nothing if a manager already exists, so repeated calls are harmless. If the constructor
     * or connect throws SecurityException, the manager is reset to null so that a later call
     * retries. mGRilUnsolListener keeps whatever value was assigned.
     */
    public static synchronized void startGRilService(Context context) {
        if (mGRilManager == null) {
            try {
                mGRilManager = new GRilManager(context);
                mGRilUnsolListener = new GRilUnsolListener();
                mGRilManager.connect(mGRilConnListener);
            } catch (SecurityException e) {
                mGRilManager = null;
                Log.d(
                        TAG,
                        "Could not instantiate GRilManager " + e.toString());
            }
        }
    }

    /**
     * Disconnects before dropping the reference. Registered Handlers stay in the map.
     */
    public static synchronized void stopGRilService() {
        if (mGRilManager != null) {
            mGRilManager.disconnect();
            mGRilManager = null;
        }
    }

    /**
     * Passes through the manager's status code unchanged.
     */
    public static int startDataCallStatsCheck(int slotId, int psiId) {
        int ret = mGRilManager.startDataCallStatsCheck(slotId, psiId);
        Log.d(TAG, "startDataCallStatsCheck done: " + ret);
        return ret;
    }

    /**
     * Returns the manager's result as is, including null if the manager returns null.
     */
    public static DataCallStats getDataCallStats(int slotId, int psiId) {
        DataCallStats result = mGRilManager.getDataCallStats(slotId, psiId);
        Log.d(TAG, "getDataCallStats result: " + result);
        return result;
    }

    /**
     * A null handler is ignored. Adding a handler does not start the service; startGRilService
     * must be called separately.
     */
    public static synchronized void addUnsolCommandListener(int slotId, Handler handler) {
        if (handler != null) {
            mUnsolCommandListener.put(slotId, handler);
        }
    }

    /**
     * Stops the service whenever the map ends up empty. This includes removing a slot that was
     * never registered while no other slot is registered.
     */
    public static synchronized void removeUnsolCommandListener(int slotId) {
        mUnsolCommandListener.remove(slotId);
        if (mUnsolCommandListener.isEmpty()) {
            stopGRilService();
        }
    }

    /**
     * Unlike stopGRilService, this drops the manager reference without calling disconnect.
     */
    static synchronized void clearUnsolCommandListeners() {
        mUnsolCommandListener.clear();
        mGRilManager = null;
    }

    /**
     * Replaces the manager without connecting, so onConnected never runs for it and no listeners
     * are registered. This method is not synchronized with the lifecycle methods.
     */
    static void setGRilManager(GRilManager mockGRilManager) {
        mGRilManager = mockGRilManager;
    }
}
