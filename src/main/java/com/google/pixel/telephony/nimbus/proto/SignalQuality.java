package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Protobuf message describing a signal quality measurement.
 */
public final class SignalQuality extends
    GeneratedMessageLite<SignalQuality, SignalQuality$Builder> implements
    MessageLiteOrBuilder {
  private SignalQuality() {
  }

  private int bitField0_;
  public static final int ACCESS_NETWORK_FIELD_NUMBER = 1;
  private int accessNetwork_;
  /**
   * Sets the access_network field (field number 1).
   */
  final void setAccessNetwork(SignalQuality$AccessNetwork value) {
    accessNetwork_ = value.getNumber();
    bitField0_ |= 0x00000001;
  }

  public static final int MEASUREMENT_TYPE_FIELD_NUMBER = 2;
  private int measurementType_;
  /**
   * Sets the measurement_type field (field number 2).
   */
  final void setMeasurementType(SignalQuality$MeasurementType value) {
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

  public static SignalQuality$Builder newBuilder() {
    return (SignalQuality$Builder) DEFAULT_INSTANCE.createBuilder();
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
        return new SignalQuality$Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "accessNetwork_",
            SignalQuality$AccessNetwork.internalGetVerifier(),
            "measurementType_",
            SignalQuality$MeasurementType.internalGetVerifier(),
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

}
