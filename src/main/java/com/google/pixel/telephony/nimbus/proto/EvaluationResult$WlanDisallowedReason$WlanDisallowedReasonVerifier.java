package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

final class EvaluationResult$WlanDisallowedReason$WlanDisallowedReasonVerifier implements Internal.EnumVerifier {
    static final Internal.EnumVerifier INSTANCE = new EvaluationResult$WlanDisallowedReason$WlanDisallowedReasonVerifier();

    private EvaluationResult$WlanDisallowedReason$WlanDisallowedReasonVerifier() {
    }

    @Override // com.google.protobuf.Internal$EnumVerifier
    public final boolean isInRange(int number) {
        // Accepts 0 through 4 only, the range forNumber maps; EvaluationResult passes this
        // verifier with wlanDisallowedReason_.
        return EvaluationResult$WlanDisallowedReason.forNumber(number) != null;
    }
}
