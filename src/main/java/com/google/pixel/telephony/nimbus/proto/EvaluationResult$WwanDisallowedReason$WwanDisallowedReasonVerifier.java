package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

final class EvaluationResult$WwanDisallowedReason$WwanDisallowedReasonVerifier implements Internal.EnumVerifier {
    static final Internal.EnumVerifier INSTANCE = new EvaluationResult$WwanDisallowedReason$WwanDisallowedReasonVerifier();

    private EvaluationResult$WwanDisallowedReason$WwanDisallowedReasonVerifier() {
    }

    @Override // com.google.protobuf.Internal$EnumVerifier
    public final boolean isInRange(int number) {
        // Accepts only 0, 1 and 2; EvaluationResult passes this verifier with
        // wwanDisallowedReason_, so any other number fails the check.
        return EvaluationResult$WwanDisallowedReason.forNumber(number) != null;
    }
}
