package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of EvaluationResult; each setter copies the message on write, then sets the field.
 */
public final class EvaluationResult$Builder
        extends GeneratedMessageLite.Builder<EvaluationResult, EvaluationResult$Builder>
        implements MessageLiteOrBuilder {
    EvaluationResult$Builder() {
        super(EvaluationResult.DEFAULT_INSTANCE);
    }

    public EvaluationResult$Builder setEvaluationReason(EvaluationResult$EvaluationReason reason) {
        copyOnWrite();
        instance.setEvaluationReason(reason);
        return this;
    }

    public EvaluationResult$Builder setApnType(int apnType) {
        copyOnWrite();
        instance.setApnType(apnType);
        return this;
    }

    public EvaluationResult$Builder setWlanDisallowedReason(
            EvaluationResult$WlanDisallowedReason reason) {
        copyOnWrite();
        instance.setWlanDisallowedReason(reason);
        return this;
    }

    public EvaluationResult$Builder setWwanDisallowedReason(
            EvaluationResult$WwanDisallowedReason reason) {
        copyOnWrite();
        instance.setWwanDisallowedReason(reason);
        return this;
    }

    public EvaluationResult$Builder setWlanUnavailableReason(
            EvaluationResult$UnavailableReason reason) {
        copyOnWrite();
        instance.setWlanUnavailableReason(reason);
        return this;
    }

    public EvaluationResult$Builder setWwanUnavailableReason(
            EvaluationResult$UnavailableReason reason) {
        copyOnWrite();
        instance.setWwanUnavailableReason(reason);
        return this;
    }

    public EvaluationResult$Builder setRestrictionBitmaskOnWlan(int bitmask) {
        copyOnWrite();
        instance.setRestrictionBitmaskOnWlan(bitmask);
        return this;
    }

    public EvaluationResult$Builder setRestrictionBitmaskOnWwan(int bitmask) {
        copyOnWrite();
        instance.setRestrictionBitmaskOnWwan(bitmask);
        return this;
    }

    public EvaluationResult$Builder setHandoverPolicyId(int handoverPolicyId) {
        copyOnWrite();
        instance.setHandoverPolicyId(handoverPolicyId);
        return this;
    }

    public EvaluationResult$Builder addSignalQuality(SignalQuality signalQuality) {
        copyOnWrite();
        instance.addSignalQuality(signalQuality);
        return this;
    }
}
