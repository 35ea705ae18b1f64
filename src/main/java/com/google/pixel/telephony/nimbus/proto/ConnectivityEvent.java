package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Protobuf message with no fields of its own, extended by QnsMetrics (field 1033).
 */
public final class ConnectivityEvent extends
    GeneratedMessageLite.ExtendableMessage<ConnectivityEvent, ConnectivityEvent.Builder> implements
    MessageLiteOrBuilder {
  private ConnectivityEvent() {
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }

  /** Dispatches requests from the protobuf-lite runtime. */
  @Override
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ConnectivityEvent();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          // Flags 1 (proto2, so extensions are read and written) and no fields.
          Object[] objects = null;
          String info = "\u0001\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<ConnectivityEvent> parser = PARSER;
        if (parser == null) {
          synchronized (ConnectivityEvent.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new GeneratedMessageLite.DefaultInstanceBasedParser<ConnectivityEvent>(
                  DEFAULT_INSTANCE);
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

  public static ConnectivityEvent getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static final ConnectivityEvent DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new ConnectivityEvent();
    GeneratedMessageLite.registerDefaultInstance(ConnectivityEvent.class, DEFAULT_INSTANCE);
  }

  private static volatile Parser<ConnectivityEvent> PARSER;

  /**
   * Builder of ConnectivityEvent; its extensions are set with setExtension.
   */
  public static final class Builder extends
      GeneratedMessageLite.ExtendableBuilder<ConnectivityEvent, ConnectivityEvent.Builder>
      implements MessageLiteOrBuilder {
    Builder() {
      super(ConnectivityEvent.DEFAULT_INSTANCE);
    }
  }
}
