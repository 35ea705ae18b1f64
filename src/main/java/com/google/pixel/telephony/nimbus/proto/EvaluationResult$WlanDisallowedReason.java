package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

/**
 * Stored as its number in wlanDisallowedReason_ by setWlanDisallowedReason, which also ORs 4 into
 * bitField0_; 0 (NONE) is the unset default.
 */
public enum EvaluationResult$WlanDisallowedReason implements Internal.EnumLite {
    WLAN_DISALLOWED_REASON_NONE(0),
    WLAN_DISALLOWED_REASON_BLOCKED_IN_ROAM_WITHOUT_WWAN(1),
    WLAN_DISALLOWED_REASON_NOT_ALLOWED_IN_APM(2),
    WLAN_DISALLOWED_REASON_NOT_SUPPORTED_IN_ROAM(3),
    WLAN_DISALLOWED_REASON_WFC_NOT_ENABLED(4);

    private final int value;
    private static final Internal.EnumLiteMap internalValueMap = new Internal.EnumLiteMap() {
        @Override // com.google.protobuf.Internal.EnumLiteMap
        public EvaluationResult$WlanDisallowedReason findValueByNumber(int number) {
            return EvaluationResult$WlanDisallowedReason.forNumber(number);
        }
    };

    @Override // com.google.protobuf.Internal$EnumLite
    public final int getNumber() {
        return this.value;
    }

    /**
     * Returns null outside 0..4, for example forNumber(5). Keep the cases in step with the
     * constants, since the verifier relies on this switch.
     */
    public static EvaluationResult$WlanDisallowedReason forNumber(int number) {
        switch (number) {
            case 0:
                return WLAN_DISALLOWED_REASON_NONE;
            case 1:
                return WLAN_DISALLOWED_REASON_BLOCKED_IN_ROAM_WITHOUT_WWAN;
            case 2:
                return WLAN_DISALLOWED_REASON_NOT_ALLOWED_IN_APM;
            case 3:
                return WLAN_DISALLOWED_REASON_NOT_SUPPORTED_IN_ROAM;
            case 4:
                return WLAN_DISALLOWED_REASON_WFC_NOT_ENABLED;
            default:
                return null;
        }
    }

    public static Internal.EnumVerifier internalGetVerifier() {
        return EvaluationResult$WlanDisallowedReason$WlanDisallowedReasonVerifier.INSTANCE;
    }

    EvaluationResult$WlanDisallowedReason(int value) {
        this.value = value;
    }
}
