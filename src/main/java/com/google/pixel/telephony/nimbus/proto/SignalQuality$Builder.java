package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of SignalQuality; each setter copies the message on write, then sets the field.
 */
public final class SignalQuality$Builder extends
    GeneratedMessageLite.Builder<SignalQuality, SignalQuality$Builder> implements
    MessageLiteOrBuilder {
  SignalQuality$Builder() {
    super(SignalQuality.DEFAULT_INSTANCE);
  }

  public SignalQuality$Builder setAccessNetwork(SignalQuality$AccessNetwork value) {
    copyOnWrite();
    instance.setAccessNetwork(value);
    return this;
  }

  public SignalQuality$Builder setMeasurementType(SignalQuality$MeasurementType value) {
    copyOnWrite();
    instance.setMeasurementType(value);
    return this;
  }

  public SignalQuality$Builder setCurrentSignalQuality(int value) {
    copyOnWrite();
    instance.setCurrentSignalQuality(value);
    return this;
  }
}
