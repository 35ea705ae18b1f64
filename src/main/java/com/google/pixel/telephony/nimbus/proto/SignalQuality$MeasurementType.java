package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

/**
 * Each constant's number is its wire value; renumbering would change how stored or sent values are
 * read.
 */
public enum SignalQuality$MeasurementType implements Internal.EnumLite {
MEASUREMENT_TYPE_UNKNOWN(0),
MEASUREMENT_TYPE_RSSI(1),
MEASUREMENT_TYPE_RSCP(2),
MEASUREMENT_TYPE_RSRP(3),
MEASUREMENT_TYPE_RSRQ(4),
MEASUREMENT_TYPE_RSSNR(5),
MEASUREMENT_TYPE_SSRSRP(6),
MEASUREMENT_TYPE_SSRSRQ(7),
MEASUREMENT_TYPE_SSSINR(8),
MEASUREMENT_TYPE_ECNO(9),
;


/**
 * Returns the declared number, not the ordinal; here the two happen to match.
 */
@Override
public final int getNumber() {
  return value;
}

private final int value;

private static final Internal.EnumLiteMap<SignalQuality$MeasurementType> measurementTypeValueMap =
  new SignalQuality$MeasurementType$1();

SignalQuality$MeasurementType(int value) {
  this.value = value;
}

/**
 * @param value The number of the enum to look for.
 * @return The enum associated with the given number, or null if there is none.
 */
public static SignalQuality$MeasurementType forNumber(int value) {
  // Numbers outside 0 to 9 give null, which the verifier treats as out of range.
  return switch (value) {
    case 0 -> MEASUREMENT_TYPE_UNKNOWN;
    case 1 -> MEASUREMENT_TYPE_RSSI;
    case 2 -> MEASUREMENT_TYPE_RSCP;
    case 3 -> MEASUREMENT_TYPE_RSRP;
    case 4 -> MEASUREMENT_TYPE_RSRQ;
    case 5 -> MEASUREMENT_TYPE_RSSNR;
    case 6 -> MEASUREMENT_TYPE_SSRSRP;
    case 7 -> MEASUREMENT_TYPE_SSRSRQ;
    case 8 -> MEASUREMENT_TYPE_SSSINR;
    case 9 -> MEASUREMENT_TYPE_ECNO;
    default -> null;
  };
}

/**
 * SignalQuality passes this verifier so parsed measurement_type numbers are checked.
 */
public static Internal.EnumVerifier internalGetVerifier() {
  return SignalQuality$MeasurementType$MeasurementTypeVerifier.INSTANCE;
}
}
