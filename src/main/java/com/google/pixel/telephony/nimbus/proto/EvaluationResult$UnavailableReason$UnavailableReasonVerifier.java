package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

final class EvaluationResult$UnavailableReason$UnavailableReasonVerifier implements Internal.EnumVerifier {
    static final Internal.EnumVerifier INSTANCE = new EvaluationResult$UnavailableReason$UnavailableReasonVerifier();

    private EvaluationResult$UnavailableReason$UnavailableReasonVerifier() {
    }

    @Override // com.google.protobuf.Internal$EnumVerifier
    public final boolean isInRange(int number) {
        // Accepts 0 through 5 only; EvaluationResult uses this one verifier for both
        // wlanUnavailableReason_ and wwanUnavailableReason_.
        return EvaluationResult$UnavailableReason.forNumber(number) != null;
    }
}
