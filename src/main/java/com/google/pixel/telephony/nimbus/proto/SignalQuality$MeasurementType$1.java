package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

/**
 * Maps wire numbers to constants through forNumber; unknown numbers map to null.
 */
class SignalQuality$MeasurementType$1
implements Internal.EnumLiteMap<SignalQuality$MeasurementType> {
@Override
public SignalQuality$MeasurementType findValueByNumber(int number) {
  return SignalQuality$MeasurementType.forNumber(number);
}
}
