package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

/**
 * Single shared instance; a number is in range only if forNumber knows it.
 */
final class SignalQuality$MeasurementType$MeasurementTypeVerifier
implements Internal.EnumVerifier {
static final Internal.EnumVerifier
INSTANCE = new SignalQuality$MeasurementType$MeasurementTypeVerifier();

private SignalQuality$MeasurementType$MeasurementTypeVerifier() {
}


@Override
public boolean isInRange(int number) {
  // For example, 9 is accepted and 10 is rejected.
  return SignalQuality$MeasurementType.forNumber(number) != null;
}
}
