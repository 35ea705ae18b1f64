package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.util.Objects;

public final class EvaluationResult extends GeneratedMessageLite<EvaluationResult, EvaluationResult.Builder> implements MessageLiteOrBuilder {
    public static final int APN_TYPE_FIELD_NUMBER = 2;
    private int apnType_;
    private int bitField0_;
    public static final int EVALUATION_REASON_FIELD_NUMBER = 1;
    private int evaluationReason_;
    public static final int HANDOVER_POLICY_ID_FIELD_NUMBER = 9;
    private int handoverPolicyId_;
    public static final int RESTRICTION_BITMASK_ON_WLAN_FIELD_NUMBER = 7;
    private int restrictionBitmaskOnWlan_;
    public static final int RESTRICTION_BITMASK_ON_WWAN_FIELD_NUMBER = 8;
    private int restrictionBitmaskOnWwan_;
    public static final int SIGNAL_QUALITY_FIELD_NUMBER = 10;
    private Internal.ProtobufList signalQuality_ = GeneratedMessageLite.emptyProtobufList();
    public static final int WLAN_DISALLOWED_REASON_FIELD_NUMBER = 3;
    private int wlanDisallowedReason_;
    public static final int WLAN_UNAVAILABLE_REASON_FIELD_NUMBER = 5;
    private int wlanUnavailableReason_;
    public static final int WWAN_DISALLOWED_REASON_FIELD_NUMBER = 4;
    private int wwanDisallowedReason_;
    public static final int WWAN_UNAVAILABLE_REASON_FIELD_NUMBER = 6;
    private int wwanUnavailableReason_;
    static final EvaluationResult DEFAULT_INSTANCE = new EvaluationResult();
    private static volatile Parser PARSER;

    static {
        GeneratedMessageLite.registerDefaultInstance(EvaluationResult.class, DEFAULT_INSTANCE);
    }

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new EvaluationResult();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                break;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser parser = PARSER;
                if (parser != null) {
                    return parser;
                }
                synchronized (EvaluationResult.class) {
                    parser = PARSER;
                    if (parser == null) {
                        parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                        PARSER = parser;
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            default:
                throw new NullPointerException();
        }
        Object[] objects = {"bitField0_", "evaluationReason_", EvaluationReason.internalGetVerifier(), "apnType_", "wlanDisallowedReason_", WlanDisallowedReason.internalGetVerifier(), "wwanDisallowedReason_", WwanDisallowedReason.internalGetVerifier(), "wlanUnavailableReason_", UnavailableReason.internalGetVerifier(), "wwanUnavailableReason_", UnavailableReason.internalGetVerifier(), "restrictionBitmaskOnWlan_", "restrictionBitmaskOnWwan_", "handoverPolicyId_", "signalQuality_", SignalQuality.class};
        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\n\u0000\u0001\u0001\n\n\u0000\u0001\u0000\u0001\u180c\u0000\u0002\u1004\u0001\u0003\u180c\u0002\u0004\u180c\u0003\u0005\u180c\u0004\u0006\u180c\u0005\u0007\u1004\u0006\b\u1004\u0007\t\u1004\b\n\u001b", objects);
    }

    private EvaluationResult() {
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    final void setEvaluationReason(EvaluationReason reason) {
        this.evaluationReason_ = reason.getNumber();
        this.bitField0_ |= 1;
    }

    final void setApnType(int apnType) {
        this.bitField0_ |= 2;
        this.apnType_ = apnType;
    }

    final void setWlanDisallowedReason(WlanDisallowedReason reason) {
        this.wlanDisallowedReason_ = reason.getNumber();
        this.bitField0_ |= 4;
    }

    final void setWwanDisallowedReason(WwanDisallowedReason reason) {
        this.wwanDisallowedReason_ = reason.getNumber();
        this.bitField0_ |= 8;
    }

    final void setWlanUnavailableReason(UnavailableReason reason) {
        this.wlanUnavailableReason_ = reason.getNumber();
        this.bitField0_ |= 16;
    }

    final void setWwanUnavailableReason(UnavailableReason reason) {
        this.wwanUnavailableReason_ = reason.getNumber();
        this.bitField0_ |= 32;
    }

    final void setRestrictionBitmaskOnWlan(int bitmask) {
        this.bitField0_ |= 64;
        this.restrictionBitmaskOnWlan_ = bitmask;
    }

    final void setRestrictionBitmaskOnWwan(int bitmask) {
        this.bitField0_ |= 128;
        this.restrictionBitmaskOnWwan_ = bitmask;
    }

    final void setHandoverPolicyId(int handoverPolicyId) {
        this.bitField0_ |= 256;
        this.handoverPolicyId_ = handoverPolicyId;
    }

    private final void ensureSignalQualityIsMutable() {
        Internal.ProtobufList list = this.signalQuality_;
        if (list.isModifiable()) {
            return;
        }
        this.signalQuality_ = GeneratedMessageLite.mutableCopy(list);
    }

    final void addSignalQuality(SignalQuality signalQuality) {
        Objects.requireNonNull(signalQuality);
        ensureSignalQualityIsMutable();
        this.signalQuality_.add(signalQuality);
    }

    /**
     * Builder of EvaluationResult; each setter copies the message on write, then sets the field.
     */
    public static final class Builder
            extends GeneratedMessageLite.Builder<EvaluationResult, EvaluationResult.Builder>
            implements MessageLiteOrBuilder {
        Builder() {
            super(EvaluationResult.DEFAULT_INSTANCE);
        }

        public Builder setEvaluationReason(EvaluationReason reason) {
            copyOnWrite();
            instance.setEvaluationReason(reason);
            return this;
        }

        public Builder setApnType(int apnType) {
            copyOnWrite();
            instance.setApnType(apnType);
            return this;
        }

        public Builder setWlanDisallowedReason(
                WlanDisallowedReason reason) {
            copyOnWrite();
            instance.setWlanDisallowedReason(reason);
            return this;
        }

        public Builder setWwanDisallowedReason(
                WwanDisallowedReason reason) {
            copyOnWrite();
            instance.setWwanDisallowedReason(reason);
            return this;
        }

        public Builder setWlanUnavailableReason(
                UnavailableReason reason) {
            copyOnWrite();
            instance.setWlanUnavailableReason(reason);
            return this;
        }

        public Builder setWwanUnavailableReason(
                UnavailableReason reason) {
            copyOnWrite();
            instance.setWwanUnavailableReason(reason);
            return this;
        }

        public Builder setRestrictionBitmaskOnWlan(int bitmask) {
            copyOnWrite();
            instance.setRestrictionBitmaskOnWlan(bitmask);
            return this;
        }

        public Builder setRestrictionBitmaskOnWwan(int bitmask) {
            copyOnWrite();
            instance.setRestrictionBitmaskOnWwan(bitmask);
            return this;
        }

        public Builder setHandoverPolicyId(int handoverPolicyId) {
            copyOnWrite();
            instance.setHandoverPolicyId(handoverPolicyId);
            return this;
        }

        public Builder addSignalQuality(SignalQuality signalQuality) {
            copyOnWrite();
            instance.addSignalQuality(signalQuality);
            return this;
        }
    }

    /**
     * Why an evaluation ran, kept in EvaluationResult's evaluationReason_ as its number. Numbers
     * run without gaps from 0 to 32, and 0 (NONE) is what an unset field reads as, since
     * evaluationReason_ starts at 0.
     */
    public enum EvaluationReason implements Internal.EnumLite {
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
         * setEvaluationReason stores this number rather than the constant, so a constant's number
         * must not change once results have been written.
         */
        private final int value;
        /**
         * Delegates to forNumber, so map lookups and the verifier agree on which numbers are known.
         */
        private static final Internal.EnumLiteMap internalValueMap = new Internal.EnumLiteMap() {
            @Override
            public EvaluationReason findValueByNumber(int number) {
                return EvaluationReason.forNumber(number);
            }
        };

        @Override
        public final int getNumber() {
            return this.value;
        }

        /**
         * Maps a number to its constant, or to null for anything outside 0..32, negatives included;
         * forNumber(33) returns null. A constant added above without a case here fails the
         * verifier, so both places must change together.
         */
        public static EvaluationReason forNumber(int number) {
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
            return EvaluationReasonVerifier.INSTANCE;
        }

        /**
         * Each constant's number is fixed at declaration and must match its case in forNumber.
         */
        EvaluationReason(int value) {
            this.value = value;
        }

        static final class EvaluationReasonVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new EvaluationReasonVerifier();

            private EvaluationReasonVerifier() {
            }

            @Override
            public final boolean isInRange(int number) {
                // Accepts exactly the numbers forNumber maps, 0 through 32; EvaluationResult passes
                // this verifier with evaluationReason_.
                return EvaluationReason.forNumber(number) != null;
            }
        }
    }

    /**
     * Stored as its number in wlanDisallowedReason_ by setWlanDisallowedReason, which also ORs 4
     * into bitField0_; 0 (NONE) is the unset default.
     */
    public enum WlanDisallowedReason implements Internal.EnumLite {
        WLAN_DISALLOWED_REASON_NONE(0),
        WLAN_DISALLOWED_REASON_BLOCKED_IN_ROAM_WITHOUT_WWAN(1),
        WLAN_DISALLOWED_REASON_NOT_ALLOWED_IN_APM(2),
        WLAN_DISALLOWED_REASON_NOT_SUPPORTED_IN_ROAM(3),
        WLAN_DISALLOWED_REASON_WFC_NOT_ENABLED(4);

        private final int value;
        private static final Internal.EnumLiteMap internalValueMap = new Internal.EnumLiteMap() {
            @Override
            public WlanDisallowedReason findValueByNumber(int number) {
                return WlanDisallowedReason.forNumber(number);
            }
        };

        @Override
        public final int getNumber() {
            return this.value;
        }

        /**
         * Returns null outside 0..4, for example forNumber(5). Keep the cases in step with the
         * constants, since the verifier relies on this switch.
         */
        public static WlanDisallowedReason forNumber(int number) {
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
            return WlanDisallowedReasonVerifier.INSTANCE;
        }

        WlanDisallowedReason(int value) {
            this.value = value;
        }

        static final class WlanDisallowedReasonVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new WlanDisallowedReasonVerifier();

            private WlanDisallowedReasonVerifier() {
            }

            @Override
            public final boolean isInRange(int number) {
                // Accepts 0 through 4 only, the range forNumber maps; EvaluationResult passes this
                // verifier with wlanDisallowedReason_.
                return WlanDisallowedReason.forNumber(number) != null;
            }
        }
    }

    /**
     * Stored as its number in wwanDisallowedReason_; setWwanDisallowedReason also ORs 8 into
     * bitField0_. 0 (NONE) is the unset default.
     */
    public enum WwanDisallowedReason implements Internal.EnumLite {
        WWAN_DISALLOWED_REASON_NONE(0),
        WWAN_DISALLOWED_REASON_APM_ON(1),
        WWAN_DISALLOWED_REASON_PREFERRED_MODE_WIFI_ONLY(2);

        private final int value;
        private static final Internal.EnumLiteMap internalValueMap = new Internal.EnumLiteMap() {
            @Override
            public WwanDisallowedReason findValueByNumber(int number) {
                return WwanDisallowedReason.forNumber(number);
            }
        };

        @Override
        public final int getNumber() {
            return this.value;
        }

        /**
         * Returns null for anything but 0, 1 or 2, and the verifier treats null as out of range.
         */
        public static WwanDisallowedReason forNumber(int number) {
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
            return WwanDisallowedReasonVerifier.INSTANCE;
        }

        WwanDisallowedReason(int value) {
            this.value = value;
        }

        static final class WwanDisallowedReasonVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new WwanDisallowedReasonVerifier();

            private WwanDisallowedReasonVerifier() {
            }

            @Override
            public final boolean isInRange(int number) {
                // Accepts only 0, 1 and 2; EvaluationResult passes this verifier with
                // wwanDisallowedReason_, so any other number fails the check.
                return WwanDisallowedReason.forNumber(number) != null;
            }
        }
    }

    /**
     * Shared by the WLAN and WWAN unavailable-reason fields of EvaluationResult. Numbers run 0 to
     * 5, and 0 (NONE) is what an unset field reads as.
     */
    public enum UnavailableReason implements Internal.EnumLite {
        UNAVAILABLE_REASON_NONE(0),
        UNAVAILABLE_REASON_CROSS_WFC_NOT_ALLOWED(1),
        UNAVAILABLE_REASON_NOT_ALLOWED_SINGLE_TRANSPORT_ON_RESTRICTION(2),
        UNAVAILABLE_REASON_NOT_AVAILABLE(3),
        UNAVAILABLE_REASON_NOT_ALLOWED(4),
        UNAVAILABLE_REASON_NO_AVAILABLE_ALTERNATIVE_NETWORK(5);

        private final int value;
        private static final Internal.EnumLiteMap internalValueMap = new Internal.EnumLiteMap() {
            @Override
            public UnavailableReason findValueByNumber(int number) {
                return UnavailableReason.forNumber(number);
            }
        };

        @Override
        public final int getNumber() {
            return this.value;
        }

        /**
         * Returns null for any number outside 0..5, such as 6 or -1. A new constant needs a
         * matching case here, or the verifier rejects its number.
         */
        public static UnavailableReason forNumber(int number) {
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
            return UnavailableReasonVerifier.INSTANCE;
        }

        UnavailableReason(int value) {
            this.value = value;
        }

        static final class UnavailableReasonVerifier implements Internal.EnumVerifier {
            static final Internal.EnumVerifier INSTANCE = new UnavailableReasonVerifier();

            private UnavailableReasonVerifier() {
            }

            @Override
            public final boolean isInRange(int number) {
                // Accepts 0 through 5 only; EvaluationResult uses this one verifier for both
                // wlanUnavailableReason_ and wwanUnavailableReason_.
                return UnavailableReason.forNumber(number) != null;
            }
        }
    }
}
