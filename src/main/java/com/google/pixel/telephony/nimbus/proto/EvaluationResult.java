package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.util.Objects;

public final class EvaluationResult extends GeneratedMessageLite<EvaluationResult, EvaluationResult$Builder> implements MessageLiteOrBuilder {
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

    @Override // com.google.protobuf.GeneratedMessageLite
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new EvaluationResult();
            case NEW_BUILDER:
                return new EvaluationResult$Builder();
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
                throw null;
        }
        Object[] objects = {"bitField0_", "evaluationReason_", EvaluationResult$EvaluationReason.internalGetVerifier(), "apnType_", "wlanDisallowedReason_", EvaluationResult$WlanDisallowedReason.internalGetVerifier(), "wwanDisallowedReason_", EvaluationResult$WwanDisallowedReason.internalGetVerifier(), "wlanUnavailableReason_", EvaluationResult$UnavailableReason.internalGetVerifier(), "wwanUnavailableReason_", EvaluationResult$UnavailableReason.internalGetVerifier(), "restrictionBitmaskOnWlan_", "restrictionBitmaskOnWwan_", "handoverPolicyId_", "signalQuality_", SignalQuality.class};
        return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0001\n\u0000\u0001\u0001\n\n\u0000\u0001\u0000\u0001\u180c\u0000\u0002\u1004\u0001\u0003\u180c\u0002\u0004\u180c\u0003\u0005\u180c\u0004\u0006\u180c\u0005\u0007\u1004\u0006\b\u1004\u0007\t\u1004\b\n\u001b", objects);
    }

    private EvaluationResult() {
    }

    public static EvaluationResult$Builder newBuilder() {
        return (EvaluationResult$Builder) DEFAULT_INSTANCE.createBuilder();
    }

    final void setEvaluationReason(EvaluationResult$EvaluationReason reason) {
        this.evaluationReason_ = reason.getNumber();
        this.bitField0_ |= 1;
    }

    final void setApnType(int apnType) {
        this.bitField0_ |= 2;
        this.apnType_ = apnType;
    }

    final void setWlanDisallowedReason(EvaluationResult$WlanDisallowedReason reason) {
        this.wlanDisallowedReason_ = reason.getNumber();
        this.bitField0_ |= 4;
    }

    final void setWwanDisallowedReason(EvaluationResult$WwanDisallowedReason reason) {
        this.wwanDisallowedReason_ = reason.getNumber();
        this.bitField0_ |= 8;
    }

    final void setWlanUnavailableReason(EvaluationResult$UnavailableReason reason) {
        this.wlanUnavailableReason_ = reason.getNumber();
        this.bitField0_ |= 16;
    }

    final void setWwanUnavailableReason(EvaluationResult$UnavailableReason reason) {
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
}
