package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

/**
 * Shared by the WLAN and WWAN unavailable-reason fields of EvaluationResult. Numbers run 0 to 5,
 * and 0 (NONE) is what an unset field reads as.
 */
public enum EvaluationResult$UnavailableReason implements Internal.EnumLite {
    UNAVAILABLE_REASON_NONE(0),
    UNAVAILABLE_REASON_CROSS_WFC_NOT_ALLOWED(1),
    UNAVAILABLE_REASON_NOT_ALLOWED_SINGLE_TRANSPORT_ON_RESTRICTION(2),
    UNAVAILABLE_REASON_NOT_AVAILABLE(3),
    UNAVAILABLE_REASON_NOT_ALLOWED(4),
    UNAVAILABLE_REASON_NO_AVAILABLE_ALTERNATIVE_NETWORK(5);

    private final int value;
    private static final Internal.EnumLiteMap internalValueMap = new Internal.EnumLiteMap() {
        @Override // com.google.protobuf.Internal.EnumLiteMap
        public EvaluationResult$UnavailableReason findValueByNumber(int number) {
            return EvaluationResult$UnavailableReason.forNumber(number);
        }
    };

    @Override // com.google.protobuf.Internal$EnumLite
    public final int getNumber() {
        return this.value;
    }

    /**
     * Returns null for any number outside 0..5, such as 6 or -1. A new constant needs a matching
     * case here, or the verifier rejects its number.
     */
    public static EvaluationResult$UnavailableReason forNumber(int number) {
        switch (number) {
            case 0:
                return UNAVAILABLE_REASON_NONE;
            case 1:
                return UNAVAILABLE_REASON_CROSS_WFC_NOT_ALLOWED;
            case 2:
                return UNAVAILABLE_REASON_NOT_ALLOWED_SINGLE_TRANSPORT_ON_RESTRICTION;
            case 3:
                return UNAVAILABLE_REASON_NOT_AVAILABLE;
            case 4:
                return UNAVAILABLE_REASON_NOT_ALLOWED;
            case 5:
                return UNAVAILABLE_REASON_NO_AVAILABLE_ALTERNATIVE_NETWORK;
            default:
                return null;
        }
    }

    public static Internal.EnumVerifier internalGetVerifier() {
        return EvaluationResult$UnavailableReason$UnavailableReasonVerifier.INSTANCE;
    }

    EvaluationResult$UnavailableReason(int value) {
        this.value = value;
    }
}
