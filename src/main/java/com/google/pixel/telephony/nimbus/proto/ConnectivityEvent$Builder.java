package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of ConnectivityEvent; its extensions are set with setExtension.
 */
public final class ConnectivityEvent$Builder extends
    GeneratedMessageLite.ExtendableBuilder<ConnectivityEvent, ConnectivityEvent$Builder> implements
    MessageLiteOrBuilder {
  ConnectivityEvent$Builder() {
    super(ConnectivityEvent.DEFAULT_INSTANCE);
  }
}
