package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.util.Objects;

/**
 * Protobuf message with QNS metrics, registered as an extension of ConnectivityEvent.
 */
public final class QnsMetrics extends
    GeneratedMessageLite<QnsMetrics, QnsMetrics.Builder> implements
    MessageLiteOrBuilder {
  private QnsMetrics() {
  }
  private int bitField0_;
  public static final int EVALUATION_RESULT_FIELD_NUMBER = 1;
  private EvaluationResult evaluationResult_;
  /**
   * Sets the evaluation_result field (field number 1).
   */
  final void setEvaluationResult(EvaluationResult value) {
    Objects.requireNonNull(value);
    evaluationResult_ = value;
    bitField0_ |= 0x00000001;
  }

  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.createBuilder();
  }

  public static final int QNS_METRICS_FIELD_NUMBER = 1033;

  /** Dispatches requests from the protobuf-lite runtime. */
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new QnsMetrics();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "bitField0_",
            "evaluationResult_",
          };
          String info =
              "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1009\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser parser = PARSER;
        if (parser == null) {
          synchronized (QnsMetrics.class) {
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
  public static QnsMetrics getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  static final QnsMetrics DEFAULT_INSTANCE;
  /**
   * Extension of ConnectivityEvent holding these metrics.
   */
  public static final
    GeneratedMessageLite.GeneratedExtension qnsMetrics;
  static {
    DEFAULT_INSTANCE = new QnsMetrics();
    GeneratedMessageLite.registerDefaultInstance(QnsMetrics.class, DEFAULT_INSTANCE);
    qnsMetrics = GeneratedMessageLite.newSingularGeneratedExtension(
        ConnectivityEvent.getDefaultInstance(),
        QnsMetrics.getDefaultInstance(), QnsMetrics.getDefaultInstance(),
        null,
        1033,
        WireFormat.FieldType.MESSAGE,
        QnsMetrics.class);
  }

  private static volatile Parser PARSER;

  /**
   * Builder of QnsMetrics; the setter copies the message on write, then sets the field.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<QnsMetrics, QnsMetrics.Builder> implements
      MessageLiteOrBuilder {
    Builder() {
      super(QnsMetrics.DEFAULT_INSTANCE);
    }

    public Builder setEvaluationResult(EvaluationResult value) {
      copyOnWrite();
      instance.setEvaluationResult(value);
      return this;
    }
  }
}
