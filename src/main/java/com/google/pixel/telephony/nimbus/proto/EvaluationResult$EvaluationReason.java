package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

/**
 * Why an evaluation ran, kept in EvaluationResult's evaluationReason_ as its number. Numbers run
 * without gaps from 0 to 32, and 0 (NONE) is what an unset field reads as, since evaluationReason_
 * starts at 0.
 */
public enum EvaluationResult$EvaluationReason implements Internal.EnumLite {
    EVALUATE_SPECIFIC_REASON_NONE(0),
    EVALUATE_SPECIFIC_REASON_IWLAN_DISABLE(1),
    EVALUATE_SPECIFIC_REASON_DATA_DISCONNECTED(2),
    EVALUATE_SPECIFIC_REASON_DATA_FAILED(3),
    EVALUATE_SPECIFIC_REASON_DATA_CONNECTED(4),
    EVALUATE_SPECIFIC_REASON_IWLAN_AVAILABILITY_CHANGED(5),
    EVALUATE_SPECIFIC_REASON_CELLULAR_AVAILABILITY_CHANGED(6),
    EVALUATE_SPECIFIC_REASON_CELLULAR_COVERAGE_CHANGED(7),
    EVALUATE_SPECIFIC_REASON_CELLULAR_NETWORK_TYPE_CHANGED(8),
    EVALUATE_SPECIFIC_REASON_CELLULAR_EMERGENCY_STATE_CHANGED(9),
    EVALUATE_SPECIFIC_REASON_RESTRICT_INFO_CHANGED(10),
    EVALUATE_SPECIFIC_REASON_CALL_TYPE_CHANGED(11),
    EVALUATE_SPECIFIC_REASON_EMERGENCY_PREFERRED_TRANSPORT_TYPE_CHANGED(12),
    EVALUATE_SPECIFIC_REASON_SIGNAL_THRESHOLD_CHANGED(13),
    EVALUATE_SPECIFIC_REASON_HYSTERESIS_TIMER_CHANGED(14),
    EVALUATE_SPECIFIC_REASON_WIFI_ENTITLEMENT_ID_CHANGED(15),
    EVALUATE_SPECIFIC_REASON_TRY_WFC_STATE_CHANGED(16),
    EVALUATE_SPECIFIC_REASON_IMS_REGISTRATION_STATE_CHANGED(17),
    EVALUATE_SPECIFIC_REASON_RTT_STATUS_CHANGED(18),
    EVALUATE_SPECIFIC_REASON_WFC_ENABLED(19),
    EVALUATE_SPECIFIC_REASON_WFC_DISABLED(20),
    EVALUATE_SPECIFIC_REASON_WFC_MODE_CHANGED(21),
    EVALUATE_SPECIFIC_REASON_WFC_PLATFORM_ENABLED(22),
    EVALUATE_SPECIFIC_REASON_WFC_PLATFORM_DISABLED(23),
    EVALUATE_SPECIFIC_REASON_CELLULAR_QUALITY_CHANGED(24),
    EVALUATE_SPECIFIC_REASON_WIFI_QUALITY_CHANGED(25),
    EVALUATE_SPECIFIC_REASON_APM_ENABLED(26),
    EVALUATE_SPECIFIC_REASON_APM_DISABLED(27),
    EVALUATE_SPECIFIC_REASON_HANDOVER_FAILED(28),
    EVALUATE_SPECIFIC_REASON_HANDOVER_SUCCESS(29),
    EVALUATE_SPECIFIC_REASON_SIM_AVAILABLE(30),
    EVALUATE_SPECIFIC_REASON_OTHER_SLOT_CALL_ACTIVE(31),
    EVALUATE_SPECIFIC_REASON_LOW_RTP_QUALITY(32);

    /**
     * setEvaluationReason stores this number rather than the constant, so a constant's number must
     * not change once results have been written.
     */
    private final int value;
    /**
     * Delegates to forNumber, so map lookups and the verifier agree on which numbers are known.
     */
    private static final Internal.EnumLiteMap internalValueMap = new Internal.EnumLiteMap() {
        @Override // com.google.protobuf.Internal.EnumLiteMap
        public EvaluationResult$EvaluationReason findValueByNumber(int number) {
            return EvaluationResult$EvaluationReason.forNumber(number);
        }
    };

    @Override // com.google.protobuf.Internal$EnumLite
    public final int getNumber() {
        return this.value;
    }

    /**
     * Maps a number to its constant, or to null for anything outside 0..32, negatives included;
     * forNumber(33) returns null. A constant added above without a case here fails the verifier,
     * so both places must change together.
     */
    public static EvaluationResult$EvaluationReason forNumber(int number) {
        switch (number) {
            case 0:
                return EVALUATE_SPECIFIC_REASON_NONE;
            case 1:
                return EVALUATE_SPECIFIC_REASON_IWLAN_DISABLE;
            case 2:
                return EVALUATE_SPECIFIC_REASON_DATA_DISCONNECTED;
            case 3:
                return EVALUATE_SPECIFIC_REASON_DATA_FAILED;
            case 4:
                return EVALUATE_SPECIFIC_REASON_DATA_CONNECTED;
            case 5:
                return EVALUATE_SPECIFIC_REASON_IWLAN_AVAILABILITY_CHANGED;
            case 6:
                return EVALUATE_SPECIFIC_REASON_CELLULAR_AVAILABILITY_CHANGED;
            case 7:
                return EVALUATE_SPECIFIC_REASON_CELLULAR_COVERAGE_CHANGED;
            case 8:
                return EVALUATE_SPECIFIC_REASON_CELLULAR_NETWORK_TYPE_CHANGED;
            case 9:
                return EVALUATE_SPECIFIC_REASON_CELLULAR_EMERGENCY_STATE_CHANGED;
            case 10:
                return EVALUATE_SPECIFIC_REASON_RESTRICT_INFO_CHANGED;
            case 11:
                return EVALUATE_SPECIFIC_REASON_CALL_TYPE_CHANGED;
            case 12:
                return EVALUATE_SPECIFIC_REASON_EMERGENCY_PREFERRED_TRANSPORT_TYPE_CHANGED;
            case 13:
                return EVALUATE_SPECIFIC_REASON_SIGNAL_THRESHOLD_CHANGED;
            case 14:
                return EVALUATE_SPECIFIC_REASON_HYSTERESIS_TIMER_CHANGED;
            case 15:
                return EVALUATE_SPECIFIC_REASON_WIFI_ENTITLEMENT_ID_CHANGED;
            case 16:
                return EVALUATE_SPECIFIC_REASON_TRY_WFC_STATE_CHANGED;
            case 17:
                return EVALUATE_SPECIFIC_REASON_IMS_REGISTRATION_STATE_CHANGED;
            case 18:
                return EVALUATE_SPECIFIC_REASON_RTT_STATUS_CHANGED;
            case 19:
                return EVALUATE_SPECIFIC_REASON_WFC_ENABLED;
            case 20:
                return EVALUATE_SPECIFIC_REASON_WFC_DISABLED;
            case 21:
                return EVALUATE_SPECIFIC_REASON_WFC_MODE_CHANGED;
            case 22:
                return EVALUATE_SPECIFIC_REASON_WFC_PLATFORM_ENABLED;
            case 23:
                return EVALUATE_SPECIFIC_REASON_WFC_PLATFORM_DISABLED;
            case 24:
                return EVALUATE_SPECIFIC_REASON_CELLULAR_QUALITY_CHANGED;
            case 25:
                return EVALUATE_SPECIFIC_REASON_WIFI_QUALITY_CHANGED;
            case 26:
                return EVALUATE_SPECIFIC_REASON_APM_ENABLED;
            case 27:
                return EVALUATE_SPECIFIC_REASON_APM_DISABLED;
            case 28:
                return EVALUATE_SPECIFIC_REASON_HANDOVER_FAILED;
            case 29:
                return EVALUATE_SPECIFIC_REASON_HANDOVER_SUCCESS;
            case 30:
                return EVALUATE_SPECIFIC_REASON_SIM_AVAILABLE;
            case 31:
                return EVALUATE_SPECIFIC_REASON_OTHER_SLOT_CALL_ACTIVE;
            case 32:
                return EVALUATE_SPECIFIC_REASON_LOW_RTP_QUALITY;
            // Unknown numbers give null rather than an exception, so callers must check before
            // use.
            default:
                return null;
        }
    }

    /**
     * Shared stateless singleton that EvaluationResult hands to its message info next to
     * evaluationReason_.
     */
    public static Internal.EnumVerifier internalGetVerifier() {
        return EvaluationResult$EvaluationReason$EvaluationReasonVerifier.INSTANCE;
    }

    /**
     * Each constant's number is fixed at declaration and must match its case in forNumber.
     */
    EvaluationResult$EvaluationReason(int value) {
        this.value = value;
    }
}
