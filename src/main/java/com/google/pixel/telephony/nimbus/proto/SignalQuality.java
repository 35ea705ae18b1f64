package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Protobuf message describing a signal quality measurement.
 */
public final class SignalQuality extends
    GeneratedMessageLite<SignalQuality, SignalQuality.Builder> implements
    MessageLiteOrBuilder {
  private SignalQuality() {
  }

  private int bitField0_;
  public static final int ACCESS_NETWORK_FIELD_NUMBER = 1;
  private int accessNetwork_;
  /**
   * Sets the access_network field (field number 1).
   */
  final void setAccessNetwork(AccessNetwork value) {
    accessNetwork_ = value.getNumber();
    bitField0_ |= 0x00000001;
  }

  public static final int MEASUREMENT_TYPE_FIELD_NUMBER = 2;
  private int measurementType_;
  /**
   * Sets the measurement_type field (field number 2).
   */
  final void setMeasurementType(MeasurementType value) {
    measurementType_ = value.getNumber();
    bitField0_ |= 0x00000002;
  }

  public static final int CURRENT_SIGNAL_QUALITY_FIELD_NUMBER = 3;
  private int currentSignalQuality_;
  /**
   * Sets the current_signal_quality field (field number 3).
   */
  final void setCurrentSignalQuality(int value) {
    bitField0_ |= 0x00000004;
    currentSignalQuality_ = value;
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }

  /** Dispatches requests from the protobuf-lite runtime. */
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new SignalQuality();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "accessNetwork_",
            AccessNetwork.internalGetVerifier(),
            "measurementType_",
            MeasurementType.internalGetVerifier(),
            "currentSignalQuality_",
          };
          String info =
              "\u0001\u0003\u0000\u0001\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u180c\u0000\u0002" +
              "\u180c\u0001\u0003\u1004\u0002";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (SignalQuality.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
    }
    throw new NullPointerException();
  }


  static final SignalQuality DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new SignalQuality();
    GeneratedMessageLite.registerDefaultInstance(SignalQuality.class, DEFAULT_INSTANCE);
  }

  private static volatile Parser PARSER;

  /**
   * Builder of SignalQuality; each setter copies the message on write, then sets the field.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<SignalQuality, SignalQuality.Builder> implements
      MessageLiteOrBuilder {
    Builder() {
      super(SignalQuality.DEFAULT_INSTANCE);
    }

    public Builder setAccessNetwork(AccessNetwork value) {
      copyOnWrite();
      instance.setAccessNetwork(value);
      return this;
    }

    public Builder setMeasurementType(MeasurementType value) {
      copyOnWrite();
      instance.setMeasurementType(value);
      return this;
    }

    public Builder setCurrentSignalQuality(int value) {
      copyOnWrite();
      instance.setCurrentSignalQuality(value);
      return this;
    }
  }

  /**
   * Each constant's number is its wire value; renumbering would change how stored or sent values
   * are read.
   */
  public enum AccessNetwork implements Internal.EnumLite {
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

    /**
     * Maps wire numbers to constants through forNumber; unknown numbers map to null.
     */
    private static final Internal.EnumLiteMap<AccessNetwork> accessNetworkValueMap =
        new Internal.EnumLiteMap<AccessNetwork>() {
          @Override
          public AccessNetwork findValueByNumber(int number) {
            return AccessNetwork.forNumber(number);
          }
        };

    AccessNetwork(int value) {
      this.value = value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number, or null if there is none.
     */
    public static AccessNetwork forNumber(int value) {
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
      return AccessNetworkVerifier.INSTANCE;
    }

    /**
     * Single shared instance; a number is in range only if forNumber knows it.
     */
    static final class AccessNetworkVerifier
        implements Internal.EnumVerifier {
      static final Internal.EnumVerifier
          INSTANCE = new AccessNetworkVerifier();

      private AccessNetworkVerifier() {
      }


      @Override
      public boolean isInRange(int number) {
        // For example, 6 is accepted and 7 is rejected.
        return AccessNetwork.forNumber(number) != null;
      }
    }
  }

  /**
   * Each constant's number is its wire value; renumbering would change how stored or sent values
   * are read.
   */
  public enum MeasurementType implements Internal.EnumLite {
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

    /**
     * Maps wire numbers to constants through forNumber; unknown numbers map to null.
     */
    private static final Internal.EnumLiteMap<MeasurementType> measurementTypeValueMap =
        new Internal.EnumLiteMap<MeasurementType>() {
          @Override
          public MeasurementType findValueByNumber(int number) {
            return MeasurementType.forNumber(number);
          }
        };

    MeasurementType(int value) {
      this.value = value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number, or null if there is none.
     */
    public static MeasurementType forNumber(int value) {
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
      return MeasurementTypeVerifier.INSTANCE;
    }

    /**
     * Single shared instance; a number is in range only if forNumber knows it.
     */
    static final class MeasurementTypeVerifier
        implements Internal.EnumVerifier {
      static final Internal.EnumVerifier
          INSTANCE = new MeasurementTypeVerifier();

      private MeasurementTypeVerifier() {
      }


      @Override
      public boolean isInRange(int number) {
        // For example, 9 is accepted and 10 is rejected.
        return MeasurementType.forNumber(number) != null;
      }
    }
  }
}
