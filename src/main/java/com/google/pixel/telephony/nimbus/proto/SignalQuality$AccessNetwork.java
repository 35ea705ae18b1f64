package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.Internal;

/**
 * Each constant's number is its wire value; renumbering would change how stored or sent values are
 * read.
 */
public enum SignalQuality$AccessNetwork implements Internal.EnumLite {
ACCESS_NETWORK_UNKNOWN(0),
ACCESS_NETWORK_GERAN(1),
ACCESS_NETWORK_UTRAN(2),
ACCESS_NETWORK_EUTRAN(3),
ACCESS_NETWORK_CDMA2000(4),
ACCESS_NETWORK_IWLAN(5),
ACCESS_NETWORK_NGRAN(6),
;


/**
 * Returns the declared number, not the ordinal; here the two happen to match.
 */
@Override
public final int getNumber() {
  return value;
}

private final int value;

private static final Internal.EnumLiteMap<SignalQuality$AccessNetwork> accessNetworkValueMap =
  new SignalQuality$AccessNetwork$1();

SignalQuality$AccessNetwork(int value) {
  this.value = value;
}

/**
 * @param value The number of the enum to look for.
 * @return The enum associated with the given number, or null if there is none.
 */
public static SignalQuality$AccessNetwork forNumber(int value) {
  // Numbers outside 0 to 6 give null, which the verifier treats as out of range.
  return switch (value) {
    case 0 -> ACCESS_NETWORK_UNKNOWN;
    case 1 -> ACCESS_NETWORK_GERAN;
    case 2 -> ACCESS_NETWORK_UTRAN;
    case 3 -> ACCESS_NETWORK_EUTRAN;
    case 4 -> ACCESS_NETWORK_CDMA2000;
    case 5 -> ACCESS_NETWORK_IWLAN;
    case 6 -> ACCESS_NETWORK_NGRAN;
    default -> null;
  };
}

/**
 * SignalQuality passes this verifier so parsed access_network numbers are checked.
 */
public static Internal.EnumVerifier internalGetVerifier() {
  return SignalQuality$AccessNetwork$AccessNetworkVerifier.INSTANCE;
}
}
