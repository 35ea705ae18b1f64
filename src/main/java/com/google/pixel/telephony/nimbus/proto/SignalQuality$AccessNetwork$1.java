package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

/**
 * Maps wire numbers to constants through forNumber; unknown numbers map to null.
 */
class SignalQuality$AccessNetwork$1
implements Internal.EnumLiteMap<SignalQuality$AccessNetwork> {
@Override
public SignalQuality$AccessNetwork findValueByNumber(int number) {
  return SignalQuality$AccessNetwork.forNumber(number);
}
}
