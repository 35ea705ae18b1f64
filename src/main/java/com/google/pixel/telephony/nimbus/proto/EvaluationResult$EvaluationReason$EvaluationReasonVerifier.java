package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

final class EvaluationResult$EvaluationReason$EvaluationReasonVerifier implements Internal.EnumVerifier {
    static final Internal.EnumVerifier INSTANCE = new EvaluationResult$EvaluationReason$EvaluationReasonVerifier();

    private EvaluationResult$EvaluationReason$EvaluationReasonVerifier() {
    }

    @Override // com.google.protobuf.Internal$EnumVerifier
    public final boolean isInRange(int number) {
        // Accepts exactly the numbers forNumber maps, 0 through 32; EvaluationResult passes this
        // verifier with evaluationReason_.
        return EvaluationResult$EvaluationReason.forNumber(number) != null;
    }
}
