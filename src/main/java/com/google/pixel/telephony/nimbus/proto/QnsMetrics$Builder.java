package com.google.pixel.telephony.nimbus.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Builder of QnsMetrics; the setter copies the message on write, then sets the field.
 */
public final class QnsMetrics$Builder extends
    GeneratedMessageLite.Builder<QnsMetrics, QnsMetrics$Builder> implements
    MessageLiteOrBuilder {
  QnsMetrics$Builder() {
    super(QnsMetrics.DEFAULT_INSTANCE);
  }

  public QnsMetrics$Builder setEvaluationResult(EvaluationResult value) {
    copyOnWrite();
    instance.setEvaluationResult(value);
    return this;
  }
}
