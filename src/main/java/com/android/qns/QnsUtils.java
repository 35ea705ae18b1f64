package com.android.qns;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.ims.ImsMmTelManager;
import android.util.Log;

/** Lookups of the slot's subscription and its settings through the host. */
class QnsUtils {
    private static final String TAG = QnsUtils.class.getSimpleName();

    /** The subscription on the slot, or INVALID_SUBSCRIPTION_ID when there is none. */
    static int getSubId(Context context, int slotIndex) {
        SubscriptionInfo info =
                context.getSystemService(SubscriptionManager.class)
                        .getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
        return info == null
                ? SubscriptionManager.INVALID_SUBSCRIPTION_ID
                : info.getSubscriptionId();
    }

    /**
     * The slot's Wi-Fi calling mode, or its roaming mode. A slot with no subscription, or a host
     * that cannot answer, gives Wi-Fi preferred.
     */
    @QnsConstants.WfcModePreference
    static int getWfcMode(Context context, int slotIndex, boolean roaming) {
        int subId = getSubId(context, slotIndex);
        if (!SubscriptionManager.isValidSubscriptionId(subId)) {
            return ImsMmTelManager.WIFI_MODE_WIFI_PREFERRED;
        }
        try {
            ImsMmTelManager imsMmTelManager = ImsMmTelManager.createForSubscriptionId(subId);
            return roaming
                    ? imsMmTelManager.getVoWiFiRoamingModeSetting()
                    : imsMmTelManager.getVoWiFiModeSetting();
        } catch (RuntimeException e) {
            Log.d(TAG, "getWfcMode failed: " + e);
            return ImsMmTelManager.WIFI_MODE_WIFI_PREFERRED;
        }
    }
}
