package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

/**
 * Stored as its number in wwanDisallowedReason_; setWwanDisallowedReason also ORs 8 into
 * bitField0_. 0 (NONE) is the unset default.
 */
public enum EvaluationResult$WwanDisallowedReason implements Internal.EnumLite {
    WWAN_DISALLOWED_REASON_NONE(0),
    WWAN_DISALLOWED_REASON_APM_ON(1),
    WWAN_DISALLOWED_REASON_PREFERRED_MODE_WIFI_ONLY(2);

    private final int value;
    private static final Internal.EnumLiteMap internalValueMap = new Internal.EnumLiteMap() {
        @Override // com.google.protobuf.Internal.EnumLiteMap
        public EvaluationResult$WwanDisallowedReason findValueByNumber(int number) {
            return EvaluationResult$WwanDisallowedReason.forNumber(number);
        }
    };

    @Override // com.google.protobuf.Internal$EnumLite
    public final int getNumber() {
        return this.value;
    }

    /**
     * Returns null for anything but 0, 1 or 2, and the verifier treats null as out of range.
     */
    public static EvaluationResult$WwanDisallowedReason forNumber(int number) {
        switch (number) {
            case 0:
                return WWAN_DISALLOWED_REASON_NONE;
            case 1:
                return WWAN_DISALLOWED_REASON_APM_ON;
            case 2:
                return WWAN_DISALLOWED_REASON_PREFERRED_MODE_WIFI_ONLY;
            default:
                return null;
        }
    }

    public static Internal.EnumVerifier internalGetVerifier() {
        return EvaluationResult$WwanDisallowedReason$WwanDisallowedReasonVerifier.INSTANCE;
    }

    EvaluationResult$WwanDisallowedReason(int value) {
        this.value = value;
    }
}
