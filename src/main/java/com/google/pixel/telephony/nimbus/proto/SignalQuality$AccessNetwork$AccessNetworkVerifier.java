package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

/**
 * Single shared instance; a number is in range only if forNumber knows it.
 */
final class SignalQuality$AccessNetwork$AccessNetworkVerifier
implements Internal.EnumVerifier {
static final Internal.EnumVerifier
INSTANCE = new SignalQuality$AccessNetwork$AccessNetworkVerifier();

private SignalQuality$AccessNetwork$AccessNetworkVerifier() {
}


@Override
public boolean isInRange(int number) {
  // For example, 6 is accepted and 7 is rejected.
  return SignalQuality$AccessNetwork.forNumber(number) != null;
}
}
