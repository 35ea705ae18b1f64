/*
 * Watches one SIM slot for emergency callback mode broadcasts and for changes of its Wi-Fi calling
 * mode and roaming mode, and forwards each one as an event number to the Handlers registered for
 * it. The constructor reads both modes and registers the receiver and the observer, so close must
 * be called to undo them. A mode change goes to onWfcModeChanged, which reads the setting again,
 * compares it with the stored value and notifies only on a real change. Registrants sit in a
 * concurrent map, so a Handler can register while events are being delivered.
 */
package com.android.qns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.telephony.ims.ImsMmTelManager;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns the host's signals for a slot into events for the Handlers that registered for them: the
 * emergency callback mode broadcast, and changes of the subscription's Wi-Fi calling mode and
 * roaming mode. Each registered Handler gets obtainMessage(event).
 */
class QnsEventDispatcher {
    /**
     * These numbers become the what of each Message sent to a registrant. RestrictManager's
     * handler treats any what other than its own timer event as a mode change, so they must not
     * clash with whats a registrant uses for itself.
     */
    static final int QNS_EVENT_EMERGENCY_CALLBACK_MODE_ON = 19;
    static final int QNS_EVENT_EMERGENCY_CALLBACK_MODE_OFF = 20;
    static final int QNS_EVENT_WFC_MODE_TO_WIFI_ONLY = 21;
    static final int QNS_EVENT_WFC_MODE_TO_CELLULAR_PREFERRED = 22;
    static final int QNS_EVENT_WFC_MODE_TO_WIFI_PREFERRED = 23;
    static final int QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_ONLY = 24;
    static final int QNS_EVENT_WFC_ROAMING_MODE_TO_CELLULAR_PREFERRED = 25;
    static final int QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_PREFERRED = 26;

    private final String TAG;
    private final Context mContext;
    private final int mSlotIndex;
    /**
     * Each Handler has one event list, so registering the same Handler again replaces its list
     * instead of adding to it.
     */
    private final Map<Handler, List<Integer>> mEventRegistrants = new ConcurrentHashMap<>();
    /**
     * These are the last modes read. onWfcModeChanged compares against them so that a repeated
     * notification with an unchanged value sends nothing.
     */
    private int mWfcMode;
    private int mWfcRoamingMode;

    private final BroadcastReceiver mEcbmReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The broadcast covers every slot, so an intent for another slot is ignored.
                    // So is an intent with no slot extra, which reads as INVALID_SIM_SLOT_INDEX.
                    if (intent.getIntExtra(SubscriptionManager.EXTRA_SLOT_INDEX,
                            SubscriptionManager.INVALID_SIM_SLOT_INDEX) != mSlotIndex) {
                        return;
                    }
                    // A missing ECM extra reads as false and is reported as MODE_OFF.
                    notifyEvent(
                            intent.getBooleanExtra(TelephonyManager.EXTRA_PHONE_IN_ECM_STATE, false)
                                    ? QNS_EVENT_EMERGENCY_CALLBACK_MODE_ON
                                    : QNS_EVENT_EMERGENCY_CALLBACK_MODE_OFF);
                }
            };

    /**
     * Because the observer has no Handler, onChange runs on whatever thread delivers the change.
     * That is why onWfcModeChanged is synchronized.
     */
    private final ContentObserver mWfcModeObserver =
            new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // One observer serves both URIs. A URI that starts with the roaming mode URI
                    // selects the roaming mode, and any other URI, including null, selects the
                    // home mode.
                    onWfcModeChanged(
                            uri != null
                                    && uri.toString().startsWith(
                                            SubscriptionManager.WFC_ROAMING_MODE_CONTENT_URI
                                                    .toString()));
                }
            };

    QnsEventDispatcher(Context context, int slotIndex) {
        mContext = context;
        mSlotIndex = slotIndex;
        TAG = QnsEventDispatcher.class.getSimpleName() + "[" + slotIndex + "]";
        // Both modes are read before the observers are registered, so the first change is compared
        // with the current setting.
        mWfcMode = QnsUtils.getWfcMode(context, slotIndex, false);
        mWfcRoamingMode = QnsUtils.getWfcMode(context, slotIndex, true);
        mContext.registerReceiver(
                mEcbmReceiver,
                new IntentFilter(TelephonyManager.ACTION_EMERGENCY_CALLBACK_MODE_CHANGED));
        // Passing true for descendants also reports changes to URIs below the base URI.
        mContext.getContentResolver()
                .registerContentObserver(
                        SubscriptionManager.WFC_MODE_CONTENT_URI, true, mWfcModeObserver);
        mContext.getContentResolver()
                .registerContentObserver(
                        SubscriptionManager.WFC_ROAMING_MODE_CONTENT_URI, true, mWfcModeObserver);
    }

    /** Sends h obtainMessage(event) for each of the events when it happens. */
    void registerEvent(List<Integer> events, Handler h) {
        // List.copyOf keeps an unmodifiable copy, so later edits to the caller's list have no
        // effect. A null element throws here.
        mEventRegistrants.put(h, List.copyOf(events));
    }

    void unregisterEvent(Handler h) {
        mEventRegistrants.remove(h);
    }

    void close() {
        mContext.unregisterReceiver(mEcbmReceiver);
        // A single unregister call removes the observer from both URIs it was registered on.
        mContext.getContentResolver().unregisterContentObserver(mWfcModeObserver);
        mEventRegistrants.clear();
    }

    /** Reads the mode again and tells its new value, if it changed. */
    private synchronized void onWfcModeChanged(boolean roaming) {
        int wfcMode = QnsUtils.getWfcMode(mContext, mSlotIndex, roaming);
        Log.d(TAG, "onWfcModeChanged roaming=" + roaming + ", mode=" + wfcMode);
        // For example, say the stored home mode is WIFI_PREFERRED and the setting now reads
        // CELLULAR_PREFERRED. The new value is stored and event 22 is sent. A second notification
        // with the same value stops here.
        if (wfcMode == (roaming ? mWfcRoamingMode : mWfcMode)) {
            return;
        }
        if (roaming) {
            mWfcRoamingMode = wfcMode;
        } else {
            mWfcMode = wfcMode;
        }
        switch (wfcMode) {
            case ImsMmTelManager.WIFI_MODE_WIFI_ONLY:
                notifyEvent(roaming
                        ? QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_ONLY
                        : QNS_EVENT_WFC_MODE_TO_WIFI_ONLY);
                break;
            case ImsMmTelManager.WIFI_MODE_CELLULAR_PREFERRED:
                notifyEvent(roaming
                        ? QNS_EVENT_WFC_ROAMING_MODE_TO_CELLULAR_PREFERRED
                        : QNS_EVENT_WFC_MODE_TO_CELLULAR_PREFERRED);
                break;
            case ImsMmTelManager.WIFI_MODE_WIFI_PREFERRED:
                notifyEvent(roaming
                        ? QNS_EVENT_WFC_ROAMING_MODE_TO_WIFI_PREFERRED
                        : QNS_EVENT_WFC_MODE_TO_WIFI_PREFERRED);
                break;
            // A mode outside the three known values is still stored, but no event is sent for it.
            default:
                break;
        }
    }

    private void notifyEvent(int event) {
        Log.d(TAG, "notifyEvent " + event);
        // Each Handler whose list contains the event gets its own Message, and the other Handlers
        // are skipped.
        mEventRegistrants.forEach(
                (h, events) -> {
                    if (events.contains(event)) {
                        h.obtainMessage(event).sendToTarget();
                    }
                });
    }
}
