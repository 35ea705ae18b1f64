/*
 * Holds the carrier config bundle of one slot. The bundle is loaded once at construction and again
 * on each ACTION_CARRIER_CONFIG_CHANGED broadcast for this slot. Only a load that finds a config
 * replaces the bundle and notifies the registrants, who then read fresh values through the
 * getters. The bundle is shared between the receiver and the getters, and every access to it takes
 * the instance lock. Until the first successful load the bundle is empty, so each getter returns
 * its default.
 */
package com.android.qns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.RegistrantList;
import android.telephony.AccessNetworkConstants;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.data.ApnSetting;
import android.util.Log;

/**
 * The slot's QNS carrier config. It is read when the host broadcasts that the carrier config
 * changed, and then the registrants are told. Each getter reads one key, with its default when the
 * carrier gives none.
 */
class QnsCarrierConfigManager {
    static final String KEY_FORCE_RECONNECTION_FOR_DOMAIN_SELECTION_ENABLED_BOOL =
            "qns.force_reconnection_for_domain_selection_enabled_bool";
    /** Followed by the APN type string and "_int": 0 WWAN, 1 WLAN, 2 both. */
    static final String KEY_QNS_SUPPORTED_TRANSPORT_TYPE_PREFIX = "qns.supported_transport_type_";
    /** Followed by "wwan_int" or "wlan_int", in milliseconds. */
    static final String KEY_NETWORK_VALIDATION_TIMER_PREFIX = "qns.network_validation_timer_";
    /** Followed by "wwan_int" or "wlan_int", in milliseconds; 0 turns the validation off. */
    static final String KEY_RESTRICTED_TIME_FOR_NETWORK_VALIDATION_FAIL_PREFIX =
            "qns.restricted_time_for_network_validation_fail_";
    static final String KEY_IWLAN_BARRING_SUPPORTED_BOOL = "qns.iwlan_barring_supported_bool";
    static final String KEY_REGISTRATION_FAIL_CAUSE_CODES_FOR_WFC_RECOVERY_INT_ARRAY =
            "qns.registration_fail_cause_codes_for_wfc_recovery_int_array";
    static final String KEY_MAXIMUM_ATTEMPT_FOR_WFC_RECOVERY_FAILURE_ON_WLAN_INT =
            "qns.maximum_attempt_for_wfc_recovery_failure_on_wlan_int";
    static final String KEY_WFC_RECOVERY_BASED_ON_WFC_PREFERENCE_BOOL =
            "qns.wfc_recovery_based_on_wfc_preference_bool";
    static final String KEY_MAXIMUM_WFC_REGISTRATION_FAIL_DETECTION_TIME_INT =
            "qns.maximum_wfc_registration_fail_detection_time_int";
    static final String KEY_MAXIMUM_PCSCF_RETRY_TIME_INT = "qns.maximum_pcscf_retry_time_int";
    static final String KEY_WFC_RECOVERY_SUPPORTED_BOOL = "qns.wfc_recovery_supported_bool";
    static final String KEY_WFC_RECOVERY_TEMPORARY_BLOCK_TIME_INT =
            "qns.wfc_recovery_temporary_block_time_int";

    private final String TAG;
    private final Context mContext;
    private final int mSlotIndex;
    private final RegistrantList mConfigurationLoadedRegistrants = new RegistrantList();
    /**
     * Starts empty so that the getters return their defaults before any config has been found.
     */
    private PersistableBundle mConfig = new PersistableBundle();
    /**
     * Never goes back to false. A later failed load keeps the previous bundle and this flag.
     */
    private boolean mIsConfigLoaded;

    private final BroadcastReceiver mCarrierConfigChangedReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without the slot extra reads as INVALID_SIM_SLOT_INDEX.
                    // Broadcasts for other slots are ignored.
                    int slotIndex =
                            intent.getIntExtra(
                                    CarrierConfigManager.EXTRA_SLOT_INDEX,
                                    SubscriptionManager.INVALID_SIM_SLOT_INDEX);
                    // && makes sure the load runs only for this slot, and notification happens
                    // only when a config was actually found. Registrants get no values and must
                    // call the getters.
                    if (slotIndex == mSlotIndex && loadCarrierConfig()) {
                        mConfigurationLoadedRegistrants.notifyRegistrants();
                    }
                }
            };

    QnsCarrierConfigManager(Context context, int slotIndex) {
        mContext = context;
        mSlotIndex = slotIndex;
        TAG = QnsCarrierConfigManager.class.getSimpleName() + "[" + slotIndex + "]";
        // This first load tells no registrants, since there are none yet. Later registrants learn
        // of it through registerForConfigurationLoaded.
        loadCarrierConfig();
        mContext.registerReceiver(
                mCarrierConfigChangedReceiver,
                new IntentFilter(CarrierConfigManager.ACTION_CARRIER_CONFIG_CHANGED));
    }

    /** Reads the config of the slot's subscription; false when the slot has none. */
    private synchronized boolean loadCarrierConfig() {
        int subId = QnsUtils.getSubId(mContext, mSlotIndex);
        PersistableBundle config =
                SubscriptionManager.isValidSubscriptionId(subId)
                        ? mContext.getSystemService(CarrierConfigManager.class)
                                .getConfigForSubId(subId)
                        : null;
        Log.d(TAG, "loadCarrierConfig for subId " + subId + ": " + (config != null));
        // Either there is no valid subscription, or CarrierConfigManager returned no bundle. The
        // old bundle and flag are kept in that case.
        if (config == null) {
            return false;
        }
        // The whole bundle is replaced, so a key the carrier drops falls back to its default.
        mConfig = config;
        mIsConfigLoaded = true;
        return true;
    }

    /** Tells h with what once the config is loaded, at once when it already is. */
    synchronized void registerForConfigurationLoaded(Handler h, int what) {
        // The check shares the lock with loadCarrierConfig. A Handler can still be told more than
        // once: once here, and again on every later successful load.
        mConfigurationLoadedRegistrants.addUnique(h, what, null);
        if (mIsConfigLoaded) {
            h.sendEmptyMessage(what);
        }
    }

    void unregisterForConfigurationLoaded(Handler h) {
        mConfigurationLoadedRegistrants.remove(h);
    }

    void close() {
        mContext.unregisterReceiver(mCarrierConfigChangedReceiver);
    }

    private static String transportKeySuffix(boolean isWwan) {
        // For example, true gives "qns.network_validation_timer_wwan_int" together with the timer
        // prefix.
        return isWwan ? "wwan_int" : "wlan_int";
    }

    private synchronized boolean getBoolean(String key, boolean defaultValue) {
        return mConfig.getBoolean(key, defaultValue);
    }

    private synchronized int getInt(String key, int defaultValue) {
        return mConfig.getInt(key, defaultValue);
    }

    boolean isForceReconnectionForDomainSelectionEnabled() {
        return getBoolean(KEY_FORCE_RECONNECTION_FOR_DOMAIN_SELECTION_ENABLED_BOOL, false);
    }

    /** 0 WWAN only (the default), 1 WLAN only, 2 both. */
    int getQnsSupportedTransportType(int apnType) {
        // For example, TYPE_IMS gives the key "qns.supported_transport_type_ims_int".
        return getInt(
                KEY_QNS_SUPPORTED_TRANSPORT_TYPE_PREFIX
                        + ApnSetting.getApnTypeString(apnType)
                        + "_int",
                0);
    }

    int getNetworkValidationTimer(boolean isWwan) {
        // If the carrier gives no value, the timer is 4000 ms for either transport.
        return getInt(KEY_NETWORK_VALIDATION_TIMER_PREFIX + transportKeySuffix(isWwan), 4000);
    }

    int getRestrictedTimeForNetworkValidationFail(int transportType) {
        // Every transport other than WWAN, including invalid, reads the wlan key. The default 0
        // turns the restriction off.
        return getInt(
                KEY_RESTRICTED_TIME_FOR_NETWORK_VALIDATION_FAIL_PREFIX
                        + transportKeySuffix(
                                transportType == AccessNetworkConstants.TRANSPORT_TYPE_WWAN),
                0);
    }

    boolean isIwlanBarringSupported() {
        return getBoolean(KEY_IWLAN_BARRING_SUPPORTED_BOOL, false);
    }

    /** Empty (the default) means every cause code. */
    synchronized int[] getRegistrationFailCauseCodesForWfcRecovery() {
        int[] causeCodes =
                mConfig.getIntArray(KEY_REGISTRATION_FAIL_CAUSE_CODES_FOR_WFC_RECOVERY_INT_ARRAY);
        // A missing key makes getIntArray return null, which is turned into an empty array that
        // callers read as every cause code.
        return causeCodes == null ? new int[0] : causeCodes;
    }

    int getMaximumAttemptForWfcRecoveryFailureOnWlan() {
        // Three attempts when the carrier gives no value.
        return getInt(KEY_MAXIMUM_ATTEMPT_FOR_WFC_RECOVERY_FAILURE_ON_WLAN_INT, 3);
    }

    boolean isWfcRecoveryBasedOnWfcPreference() {
        return getBoolean(KEY_WFC_RECOVERY_BASED_ON_WFC_PREFERENCE_BOOL, false);
    }

    int getMaximumWfcRegistrationFailDetectionTime() {
        // The default is 60000, and 664's default is 120000.
        return getInt(KEY_MAXIMUM_WFC_REGISTRATION_FAIL_DETECTION_TIME_INT, 60000);
    }

    int getMaximumPcscfRetryTime() {
        return getInt(KEY_MAXIMUM_PCSCF_RETRY_TIME_INT, 120000);
    }

    boolean isWfcRecoverySupported() {
        return getBoolean(KEY_WFC_RECOVERY_SUPPORTED_BOOL, false);
    }

    /** How long RestrictManager blocks WLAN temporarily, in milliseconds. */
    int getWfcRecoveryTemporaryBlockTime() {
        // Five minutes (300000 ms) when the carrier gives no value.
        return getInt(KEY_WFC_RECOVERY_TEMPORARY_BLOCK_TIME_INT, 300000);
    }
}
